/*
 * Reads a binary tile-map format from bundled resources into byte grids, one per layer. load
 * builds tiles and sets the width and height fields from one file. loadRegion copies another
 * file's layers into those grids at an offset, so load must run first with large enough layers.
 * loadLevelFiles scans numbered level files for header metadata only. getTile and setTile walk
 * rows stored in run-length form, where a byte with the high bit set skips that many empty
 * columns.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap extends GameBase
{
    public byte[][][] tiles;

    public short width, height;

    public final void loadRegion(int x, int y, String path) throws Exception
    {
        InputStream is;
        if (( is = getClass().getResourceAsStream(path) ) == null) throw new Exception(path);

        DataInputStream dis;
        // These local width and height values shadow the fields; the region's size comes from its
        // own file.
        short           version = (dis = new DataInputStream(is)).readShort(),
                        width = dis.readShort(),
                        height = dis.readShort(),
                        numLayers = dis.readShort();

        byte numLayerNames = dis.readByte();
             dis.readByte();

        // Header fields grow by version: one more short from version 4 and four more bytes from
        // version 5.
        if (version >= 4) dis.readShort();
        if (version >= 5)
        {
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
        }

        for (int i = 0; i < numLayerNames; i++) dis.readUTF();

        for (int layer = 0; layer < numLayers; layer++)
        {
            // From version 7, each layer has a byte and a packed flag; older versions have a
            // single short instead.
            if (version >= 7)
            {
                dis.readByte();
                dis.readBoolean();
            }
            else dis.readShort();

            for (int row = 0; row < height; row++)
            {
                for (int col = 0; col < width; col++)
                {
                    // Writes at offset (x, y); a region that reaches past the loaded grid throws
                    // ArrayIndexOutOfBoundsException.
                    tiles[layer][y + row][x + col] = dis.readByte();
                }
            }
        }

        dis.close();
    }

    public final void loadLevelFiles() throws Exception
    {
        int l;
        int count = 0;
        int[] counts = new int[10];

        // kept across files, so a file without these fields reuses the previous values
        byte type = 0,
             subtype = 0;

        // Indexes with no file are skipped, so count can fall below levelCount and levelIds maps
        // each position to its file index.
        for (int i = 0; i < levelCount; i++)
        {
            String path = new StringBuffer().append("/L_").append(i).append(".ctm").toString();
            InputStream is;

            if (( is = getClass().getResourceAsStream(path) ) == null) continue;

            levelIds[count] = (byte) i;

            DataInputStream dis;

            // Only the header is read; the three shorts are width, height and layer count, as in
            // load.
            short version = ( dis = new DataInputStream(is) ).readShort();
            dis.readShort();
            dis.readShort();
            dis.readShort();

            dis.readByte();
            dis.readByte();

            if (version >= 4) dis.readShort();

            if (version >= 5)
            {
                // The theme is written only for version 5 files and later; older files leave
                // levelThemes[count] as it was.
                type = dis.readByte();
                levelThemes[count] = dis.readByte();
                subtype = dis.readByte();
                dis.readByte();
            }

            dis.close();

            // Sets the type only when it is 0 to 3; otherwise levelTypes keeps its old entry.
            for (int a = 0; a < 4; a++) if (type == a) levelTypes[count] = type;

            for (l = 0; l < 10; l++)
            {
                if (subtype == l)
                {
                    levelSubtypes[count] = subtype;

                    counts[l]++;

                    // Index within its subtype, starting at 1; the second level with subtype 2
                    // gets 2.
                    groupIndexes[count] = (byte) counts[l];
                }
            }

            count++;

        }

        // Groups pair adjacent subtypes, 0 and 1, 2 and 3, 4 and 5; subtypes 6 to 9 are counted
        // but join no group.
        groupCounts[0] = counts[0] + counts[1];
        groupCounts[1] = counts[2] + counts[3];
        groupCounts[2] = counts[4] + counts[5];

        availableLevels = loadedLevels = (byte) count;
    }

    public final void load(String path) throws Exception
    {
        InputStream is;

        if (( is = getClass().getResourceAsStream(path) ) == null ) throw new Exception(path);

        DataInputStream dis;

        short version = ( dis = new DataInputStream(is) ).readShort(),

        width = this.width = dis.readShort(),
        height = this.height = dis.readShort(),

        numLayers = dis.readShort();

        byte numLayerNames = dis.readByte();
             dis.readByte();

        if (version >= 4) dis.readShort();

        if (version >= 5)
        {
            dis.readByte();
            dis.readByte();
            dis.readByte();
            dis.readByte();
        }

        tiles = new byte[numLayers][][];

        for (int i = 0; i < numLayerNames; i++) dis.readUTF();

        for (int layer = 0; layer < numLayers; layer++)
        {
            boolean packed = false;

            if (version >= 7)
            {
                      dis.readByte();
                // Packed rows hold a length and then that many run-length bytes, so row lengths
                // vary.
                packed = dis.readBoolean();
            }
            else dis.readShort();

            if (packed)
            {
                tiles[layer] = new byte[height][];

                for (int row = 0; row < height; row++)
                {
                    short length = dis.readShort();

                    tiles[layer][row] = new byte[length];

                    for (int l = 0; l < length; l++) tiles[layer][row][l] = dis.readByte();
                }
            }

            else
            {
                // Unpacked layers keep full-width rows, one byte per column.
                tiles[layer] = new byte[height][width];

                for (int row = 0; row < height; row++)
                {
                    for (int col = 0; col < width; col++)
                    {
                        tiles[layer][row][col] = dis.readByte();
                    }
                }
            }
        }

        dis.close();
    }

    public final int getTile(int layer, int col, int row)
    {
        // Layers past the last one read as tile 0.
        if (layer >= tiles.length) return 0;

        byte[] data = tiles[layer][row];

        int x = 0;
        byte b;

        // Walks the row, keeping x as the column of the next byte; for the row bytes 0x83, 5, 6,
        // columns 0 to 2 give 0, column 3 gives 5, column 4 gives 6, and any column past the row's
        // end gives 0.
        for (int c = 0; c < data.length; c++)
        {
            if (((b = data[c]) & 0x80) != 0)
            {
                x += (b & 0x7f);

                // A skip that carries x past col means col lies inside the gap.
                if (col < x) return 0;
            }
            else
            {
                if (col == x) return b;
                x++;
            }
        }

        return 0;
    }

    public final void setTile(byte layer, int col, int row, byte type)
    {
        // Only a column stored as a literal byte can change; a column inside a skipped run, or
        // past the row's end, is left as it is.
        if (layer >= tiles.length) return;

        byte[] data = tiles[layer][row];

        int x = 0;
        byte b;

        for (int c = 0; c < data.length; c++)
        {
            if (((b = data[c]) & 0x80) != 0) x += (b & 0x7f);
            else
            {
                if (col == x)
                {
                    // Masking to 7 bits keeps the byte a literal, so it is never read back as a
                    // skip.
                    data[c] = (byte) (type & 0x7f);

                    return;
                }
                x++;
            }
        }
    }
}
