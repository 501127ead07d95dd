/*
 * Checks TileMap against the level and region resources. The tests cover reading a plain layer and
 * a run-packed layer, writing into a packed layer and copying a region file at an offset. The last
 * test scans the level files into GameBase's shared metadata.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class TileMapTest extends GameBase
{
    @Test
    public void loadReadsAnUnpackedAndAPackedLayer() throws Exception
    {
        TileMap map = new TileMap();
        map.load("/L_0.ctm");

        assertEquals(16, map.width);
        assertEquals(12, map.height);
        assertEquals(1, map.getTile(0, 0, 0));
        assertEquals(0, map.getTile(0, 1, 1));

        // Packed row 1 is: run of 2, 2, 3, run of 3, 4.
        assertEquals(0, map.getTile(1, 1, 1));
        // The runs trace as follows: columns 0 to 1 are the first run, 2 and 3 are literals, 4 to
        // 6 are the run of 3, and 7 holds 4.
        assertEquals(3, map.getTile(1, 3, 1));
        assertEquals(0, map.getTile(1, 6, 1));
        assertEquals(4, map.getTile(1, 7, 1));
        assertEquals(0, map.getTile(2, 0, 0));
    }

    @Test
    public void setTileChangesOnlyLiterals() throws Exception
    {
        TileMap map = new TileMap();
        map.load("/L_0.ctm");

        // Column 3 is a literal, and 0x85 written there reads back as 5.
        map.setTile((byte) 1, 3, 1, (byte) 0x85);
        // Column 5 lies inside the run of 3, so this write leaves it 0, and column 7 still holds
        // 4.
        map.setTile((byte) 1, 5, 1, (byte) 9);

        assertEquals(5, map.getTile(1, 3, 1));
        assertEquals(0, map.getTile(1, 5, 1));
        assertEquals(4, map.getTile(1, 7, 1));
    }

    @Test
    public void loadRegionCopiesAtAnOffset() throws Exception
    {
        TileMap map = new TileMap();
        map.tiles = new byte[1][4][4];
        // With arguments 1 and 2, the region's values land in columns 1 to 2 of rows 2 and 3 of
        // the 4 by 4 layer.
        map.loadRegion(1, 2, "/region.ctm");

        assertArrayEquals(new byte[] { 0, 5, 6, 0 }, map.tiles[0][2]);
        assertArrayEquals(new byte[] { 0, 7, 8, 0 }, map.tiles[0][3]);
    }

    @Test
    public void loadLevelFilesFillsTheMetadataDensely() throws Exception
    {
        // This writes the shared statics, so the assertions read the scan's results.
        new TileMap().loadLevelFiles();

        assertEquals(3, availableLevels);
        assertArrayEquals(new byte[] { 1, 2, 3 }, new byte[] { levelTypes[0], levelTypes[1], levelTypes[2] });
        assertArrayEquals(new byte[] { 1, 2, 1 }, new byte[] { groupIndexes[0], groupIndexes[1], groupIndexes[2] });
        assertArrayEquals(new int[] { 2, 1, 0 }, groupCounts);
    }
}
