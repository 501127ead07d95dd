import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The game's shared state, held as statics by every part of the game.
 */
public class GameBase
{
    public static GameLoop instance;

    public static GameCanvas2 canvas;

    public static GameMIDlet errorHandler;

    public static MusicPlayer music;

    public static GameScreen2 screen;

    public static byte screenId;

    public static Image splashImage;

    /** UTF strings read by loadData; /m holds the menu's two item labels. */
    public static String[] data;

    public static byte normalMode = 0, mode = normalMode;

    public static int updates, frames;

    /** Keys held this frame, and keys newly pressed since the last frame. */
    public static int keysHeld, keysPressed;

    /** Level metadata, filled by TileMap.loadLevelFiles over slots /L_0.ctm to /L_(levelCount-1).ctm. */
    public static int levelCount = 4;

    /**
     * Sized from levelCount once, at class load; a later change to levelCount does not resize
     * them.
     */
    public static byte[] levelIds = new byte[levelCount], levelThemes = new byte[levelCount],
                         levelTypes = new byte[levelCount], levelSubtypes = new byte[levelCount],
                         groupIndexes = new byte[levelCount];

    public static int[] groupCounts = new int[3];

    public static byte availableLevels, loadedLevels;

    public static final void attachScreen(GameScreen2 s) { screen = s; }

    public final String[] loadData(String path, int count) throws Exception
    {
        InputStream is;
        // The path becomes the message, so a missing resource names itself.
        if (( is = getClass().getResourceAsStream(path) ) == null) throw new Exception(path);

        DataInputStream dis = new DataInputStream(is);
        String[] strings = new String[count];

        // count must not exceed the strings in the file, or readUTF throws before any array is
        // returned.
        for (int i = 0; i < count; i++) strings[i] = dis.readUTF();

        dis.close();
        return strings;
    }

    /**
     * Takes this frame's key state from the canvas, so screens read input in update.
     */
    public static final void prepareUpdate()
    {
        int keys = canvas.getKeyStates();

        // A key counts as pressed only on the frame it goes down. Held 0b0100, now 0b0110: pressed
        // is 0b0010.
        keysPressed = keys & ~keysHeld;
        keysHeld = keys;
    }

    public static final void collectGarbage() { System.gc(); }

    public static final void releaseAll()
    {
        music.stop();
        splashImage = null;
        data = null;
    }
}
