/*
 * Runs the menu with two lists: a main list holding data[0] and the music label from data[1], and
 * a level list built from the level metadata arrays. update reads keysPressed from GameBase. UP
 * and DOWN move the selection within the list, LEFT goes back from the level list, and FIRE opens
 * a level, opens the level list or toggles the music. paint draws the current items on black, with
 * the selected item in yellow.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The menu: the two main items from data, and the list of available levels.
 */
public final class GameScreen extends GameScreen2
{
    public static final byte MAIN = 0, LEVELS = 1;

    private byte state;

    private int selected;

    private String[] items;

    /**
     * State -1 is the first opening after the splash: the levels are scanned once, then the main
     * items are shown.
     */
    public final void changeState(byte s)
    {
        // The scan runs only on this first opening, and a failing scan is swallowed, so the menu
        // still opens with whatever availableLevels then holds.
        if (s == -1)
        {
            try { new TileMap().loadLevelFiles(); } catch (Exception ex) {}

            s = MAIN;
        }

        state = s;
        // Every state change resets the selection, so a caller that wants another item must set it
        // afterwards.
        selected = 0;

        if (state == MAIN)
        {
            // Any nonzero musicLevel gives ": on", and 0 gives ": off".
            items = new String[] { data[0], data[1] + (music.musicLevel != 0 ? ": on" : ": off") };
        }
        else
        {
            // Item i is built from index i of each metadata array, so the selected index is also
            // the level's slot in those arrays.
            items = new String[availableLevels];

            for (int i = 0; i < availableLevels; i++)
            {
                items[i] = new StringBuffer().append("Level ").append(levelIds[i]).append(" type ")
                    .append(levelTypes[i]).append(" theme ").append(levelThemes[i]).toString();
            }
        }
    }

    public final void update()
    {
        if ((keysPressed & GameCanvas.UP_PRESSED) != 0 && selected > 0) selected--;
        // The bounds keep selected between 0 and items.length - 1; with no available levels the
        // limit is -1, so DOWN never moves.
        if ((keysPressed & GameCanvas.DOWN_PRESSED) != 0 && selected < items.length - 1) selected++;

        // This runs before the FIRE check, so a FIRE in the same frame acts on the main list with
        // selected 0.
        if (state == LEVELS && (keysPressed & GameCanvas.LEFT_PRESSED) != 0) changeState(MAIN);

        if ((keysPressed & GameCanvas.FIRE_PRESSED) == 0) return;

        if (state == LEVELS) instance.setScreen(selected);

        else if (selected == 0) changeState(LEVELS);

        else
        {
            // The music item switches the music and stays selected.
            music.setMusicLevel(music.musicLevel == 0 ? 1 : 0);
            // The menu's track 0 restarts under the new level.
            music.play(0, -1);
            changeState(MAIN);
            // changeState has just reset the selection to 0, so this puts it back on the music
            // item.
            selected = 1;
        }
    }

    public final void paint(Graphics g)
    {
        g.setColor(0x000000);
        g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

        for (int i = 0; i < items.length; i++)
        {
            g.setColor(i == selected ? 0xffff00 : 0xffffff);
            g.drawString(items[i], 8, 8 + i * 20, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void hide() { music.stop(); }

    public final void onEnter() { music.play(0, -1); }

    public final void release() { items = null; }
}
