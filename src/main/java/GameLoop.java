/*
 * Runs the game on its own thread: start launches run, which loads a splash image and data, shows
 * four full-screen splash images for 2200 ms each, then opens the menu. After that, each pass
 * updates and paints the current screen and sleeps out the rest of a 31 ms frame, tracking any
 * overrun in lagMs. setScreen and openMenu swap between a play screen and a menu, releasing the
 * one they replace. setPaused and shutdown are called from outside, and the loop reads their
 * effect through the paused and running flags.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameLoop extends GameBase implements Runnable
{
    /**
     * Menu screen while the menu is open; setScreen releases it and sets it back to null.
     */
    private GameScreen menu;

    /**
     * Play screen built by setScreen; openMenu releases it and sets it back to null.
     */
    private GameScreen2 activeScreen;

    private boolean running, paused;

    /**
     * errorCount counts exceptions that escape the loop; with maxErrors at 0, the first one
     * already reaches onFatalError.
     */
    private int errorCount = 0, maxErrors = 0;

    /**
     * Target frame length in milliseconds. lagMs starts at minus one frame, is reset to 0 on each
     * pass that has a screen, and grows by any overrun; a 45 ms pass in normalMode adds 14.
     */
    public static int frameDelay = 31, lagMs = -frameDelay;

    /**
     * When set, the next pass updates but neither paints nor sleeps, and the flag clears itself.
     */
    private static boolean skipFrame;

    private boolean showingSplash = true;

    private long lastTime, now;

    /**
     * Index of the splash image on show, 0 to 3; each stage waits 2200 ms, then loads the next
     * image and advances.
     */
    private byte splashStage;

    public GameLoop()
    {
        instance = this;
    }

    /**
     * running is set before the thread starts so that run's loop does not end on its first check.
     */
    public final void start() throws Exception { running = true; new Thread(this).start(); }

    public final void shutdown()
    {
        releaseAll();

        OptionStore.save();
        // Cleared last; the loop sees it at its next check, at the top of a pass or right after
        // update.
        running = false;
    }

    public final void run()
    {
        // Load failures are swallowed here, leaving splashImage and data as they were.
        try {
            splashImage = Image.createImage("/tt.png");
            data = loadData("/m", 2);
        } catch(Exception ex) {}

        lastTime = now = System.currentTimeMillis();

        try
        {
            while(running)
            {
                // Polls every 300 ms while paused, so resuming takes effect within one poll.
                while (paused)
                {
                    try { Thread.sleep(300); }
                    catch(InterruptedException ex) {}
                }

                if(showingSplash)
                {
                    now = System.currentTimeMillis();

                    // display full screen images
                    switch(splashStage)
                    {
                        case 0:
                            canvas.beginFrame();
                            canvas.g.setColor(0x000000);
                            canvas.g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                            canvas.g.drawImage(splashImage, canvas.getWidth()/2, canvas.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                            canvas.flushGraphics();

                            // Advances once 2200 ms have passed since lastTime; resetting lastTime
                            // restarts the timer for the next image.
                            if(lastTime <= now-2200)
                            {
                                lastTime = now;
                                splashImage = Image.createImage("/splash.png");

                                splashStage++;
                                System.gc();
                            }
                            break;

                        case 1:
                            canvas.beginFrame();
                            canvas.g.setColor(0x000000);
                            canvas.g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                            canvas.g.drawImage(splashImage, canvas.getWidth()/2, canvas.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                            canvas.flushGraphics();

                            if(lastTime <= now-2200)
                            {
                                lastTime = now;
                                splashImage = Image.createImage("/thq.png");

                                splashStage++;
                                System.gc();
                            }
                            break;

                        case 2:
                            canvas.beginFrame();
                            canvas.g.setColor(0x000000);
                            canvas.g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                            canvas.g.drawImage(splashImage, canvas.getWidth()/2, canvas.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                            canvas.flushGraphics();

                            if(lastTime <= now-2200)
                            {
                                lastTime = now;
                                splashImage = Image.createImage("/cs.png");

                                splashStage++;
                                System.gc();
                            }
                            break;

                        case 3:
                            canvas.beginFrame();
                            // The last stage fills the screen with a non-black background colour.
                            canvas.g.setColor(0x402207);
                            canvas.g.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());
                            canvas.g.drawImage(splashImage, canvas.getWidth()/2, canvas.getHeight()/2, Graphics.VCENTER|Graphics.HCENTER);
                            canvas.flushGraphics();

                            if(lastTime <= now-2200)
                            {
                                // Leaving the splash makes this same pass open the menu with state
                                // -1 and fall through to the first update.
                                showingSplash = false;
                                // open main menu
                            }
                            break;
                    }

                    if (showingSplash) continue;

                    else { openMenu((byte) -1); }
                }

                long time = System.currentTimeMillis();

                if (screen != null)
                {
                    lagMs = 0;

                    update();

                    updates++;

                    // If update led to shutdown, the thread stops before painting.
                    if (!running) return;

                    //
                    // skip drawing once when flagged
                    //
                    if (skipFrame)
                    {
                        skipFrame = false;
                        // continue also skips the frame-delay sleep, so a skipped pass costs only
                        // the update.
                        continue;
                    }
                    else
                    {
                        screen.paint(canvas.g);
                        canvas.flushGraphics();
                    }
                }

                long elapsed;

                // Sleeps only for the remainder of frameDelay; a 20 ms pass sleeps 11 ms.
                if ((elapsed = (System.currentTimeMillis() - time)) < frameDelay)
                {
                    Thread.sleep(frameDelay - elapsed);
                }

                else if(mode == normalMode)
                {
                    // Overrun is added only in normalMode; in other modes a slow pass leaves lagMs
                    // unchanged.
                    lagMs += (elapsed - frameDelay);
                }
            }
        }

        //
        // give up after too many errors
        //
        catch (Exception ex)
        {
            // The catch sits outside the while loop, so the thread ends after either branch runs.
            if ((++errorCount) < maxErrors)
            {
                try {Thread.sleep(100);}

                catch (Exception ex2) {}
            }
            else errorHandler.onFatalError();
        }
    }

    private void update()
    {
        // The body runs once per call, because i starts at 1.
        int i = 1;

        while (--i >= 0 && running)
        {
            frames++;

            prepareUpdate();

            screen.update();
        }
    }

    public final void setPaused(boolean paused)
    {
        // The screen is hidden before the flag is set; unpausing calls no matching hook.
        if (paused) if (screen != null) screen.hide();

        this.paused = paused;
    }

    public final void setScreen(int screenId)
    {
        // A menu being replaced is released and detached before the play screen is built.
        if (this.menu != null)
        {
            this.menu.release();
            this.menu = null;
            attachScreen(null);
        }

        this.screenId = (byte) screenId;
        this.activeScreen = new PlayScreen();

        attachScreen(activeScreen);

        collectGarbage();

        // onEnter runs only after attachScreen, so it reaches the new PlayScreen through screen.
        screen.onEnter();

        collectGarbage();
    }

    public final void openMenu(byte s)
    {
        OptionStore.save();
        // Hands attachScreen the current menu, which is null when coming from play, before the
        // play screen is released.
        attachScreen(menu);

        if (activeScreen != null)
        {
            activeScreen.release();
            activeScreen = null;
        }

        collectGarbage();

        menu = new GameScreen();

        attachScreen(menu);

        menu.onEnter();
        // changeState runs after onEnter; the splash path passes -1.
        menu.changeState(s);

        collectGarbage();
    }
}
