/*
 * Declares the update, paint, hide, onEnter and release hooks each screen implements.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen2 extends GameBase
{
    public boolean needsRedraw = false;

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void hide();

    public abstract void onEnter();

    public abstract void release();
}
