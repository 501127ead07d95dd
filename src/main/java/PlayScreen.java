/*
 * Loads the map of level screenId when the screen is entered, plays the track numbered by the
 * level's type, and returns to the level list on FIRE. paint clears to black and draws the layers
 * in order, so later layers cover earlier ones. Each nonzero tile is an 8-pixel square.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Shows the level screenId: every layer of its map, one filled square a tile.
 */
public final class PlayScreen extends GameScreen2
{
    private static final int TILE_SIZE = 8;

    public TileMap map;

    public final void onEnter()
    {
        map = new TileMap();

        try
        {
            // For example, a level id of 3 gives "/L_3.ctm".
            map.load(new StringBuffer().append("/L_").append(levelIds[screenId]).append(".ctm").toString());
        }
        catch (Exception ex)
        {
            instance.openMenu(GameScreen.LEVELS);
            // Returning here skips the music, so a level that fails to load plays nothing.
            return;
        }

        music.play(levelTypes[screenId], -1);
    }

    public final void update()
    {
        if ((keysPressed & GameCanvas.FIRE_PRESSED) != 0) instance.openMenu(GameScreen.LEVELS);
    }

    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        for (int layer = 0; layer < map.tiles.length; layer++)
        {
            for (int row = 0; row < map.height; row++)
            {
                for (int col = 0; col < map.width; col++)
                {
                    int type = map.getTile(layer, col, row);

                    // Type 0 is empty, so lower layers and the black background show through.
                    if (type == 0) continue;

                    // No tile art: the type picks the colour.
                    g.setColor(type * 0x3f6b2d & 0xffffff);
                    // There is no scroll offset, so parts of a map larger than the canvas are
                    // drawn off screen.
                    g.fillRect(col * TILE_SIZE, row * TILE_SIZE, TILE_SIZE, TILE_SIZE);
                }
            }
        }
    }

    public final void hide() { music.stop(); }

    public final void release() { map = null; }
}
