import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: builds the canvas and music, loads the options and starts GameLoop.
 */
public final class GameMIDlet extends MIDlet implements CommandListener
{
    private boolean started;

    protected final void startApp()
    {
        // A later startApp resumes; the same track is restarted if stopped.
        if (started)
        {
            GameBase.instance.setPaused(false);
            GameBase.music.play(GameBase.music.currentTrack, -1);

            return;
        }

        started = true;
        GameBase.errorHandler = this;

        GameBase.canvas = new GameCanvas2();
        GameBase.canvas.addCommand(new Command("Exit", Command.EXIT, 1));
        GameBase.canvas.setCommandListener(this);

        GameBase.music = new MusicPlayer();
        // Must follow the MusicPlayer's creation, since load writes music.musicLevel.
        OptionStore.load();

        Display.getDisplay(this).setCurrent(GameBase.canvas);

        // A failure to start the loop ends the MIDlet at once.
        try { new GameLoop().start(); }
        catch (Exception ex) { onFatalError(); }
    }

    protected final void pauseApp()
    {
        GameBase.instance.setPaused(true);
    }

    protected final void destroyApp(boolean unconditional)
    {
        GameBase.instance.shutdown();
    }

    /**
     * Every command ends the game; Exit is the only one added.
     */
    public final void commandAction(Command c, Displayable d)
    {
        onFatalError();
    }

    /**
     * Ends the game; also the Exit command's action.
     */
    public final void onFatalError()
    {
        // notifyDestroyed does not call destroyApp, so shutdown has to be run here first.
        destroyApp(true);
        notifyDestroyed();
    }
}
