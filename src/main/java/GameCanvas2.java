import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's canvas; GameLoop draws each frame on g and then flushes it.
 */
public final class GameCanvas2 extends GameCanvas
{
    public Graphics g;

    public GameCanvas2()
    {
        // true suppresses key events for the game keys, so input arrives only by polling
        // getKeyStates in prepareUpdate.
        super(true);
    }

    /**
     * Readies g for a frame that covers the whole canvas.
     */
    public final void beginFrame()
    {
        g = getGraphics();
    }
}
