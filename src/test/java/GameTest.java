/*
 * Starts GameMIDlet once in MicroEmulator's headless host, then drives it through emulated key
 * events and checks the shared statics. The tests run in name order and share one running game, so
 * each depends on the state the earlier ones leave. t2 ends on the level list, t5 starts with LEFT
 * from that list, and t5 switches the music on for t6 to save.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as GameMIDlet starts it in MicroEmulator's headless host; the tests that end it come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends GameBase
{
    @BeforeClass
    public static void start() throws Exception
    {
        // Only the game's own scan may fill the level metadata here.
        availableLevels = 0;
        // The memory option keeps the record store in memory, so t6 and t7 see only records
        // written during this run.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMIDlet" });
        waitFor(GameScreen.class);
    }

    static void waitFor(Class type) throws Exception
    {
        // Polls up to 300 times at 50 ms, about 15 seconds, and then asserts.
        for (int i = 0; i < 300 && !type.isInstance(screen); i++) Thread.sleep(50);
        assertTrue(type.isInstance(screen));
    }

    static void press(int gameAction) throws Exception
    {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int key = canvas.getKeyCode(gameAction);

        display.keyPressed(key);
        // The press is held long enough for a frame to see it as newly pressed, then released so
        // the next press of the same key is new again.
        Thread.sleep(150);
        display.keyReleased(key);
        Thread.sleep(150);
    }

    static Player player() throws Exception
    {
        java.lang.reflect.Field f = MusicPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        return (Player) f.get(music);
    }

    @Test
    public void t1_startEndsOnTheMenuWithTheShippedLevels()
    {
        // Three of the four slots hold levels; the ids 0, 1 and 3 show slot 2 is skipped and the
        // rest are packed together.
        assertEquals(3, availableLevels);
        assertArrayEquals(new byte[] { 0, 1, 3 }, new byte[] { levelIds[0], levelIds[1], levelIds[2] });
    }

    @Test
    public void t2_menuToLevelAndBack() throws Exception
    {
        // FIRE on main item 0 opens the level list, and two DOWNs select index 2, the level with
        // id 3.
        press(Canvas.FIRE);
        press(Canvas.DOWN);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitFor(PlayScreen.class);

        TileMap map = ((PlayScreen) screen).map;
        assertEquals(16, map.width);
        assertEquals(12, map.height);
        assertEquals(2, map.getTile(1, 5, 1));

        // FIRE in a level returns to the menu on its level list.
        press(Canvas.FIRE);
        waitFor(GameScreen.class);
    }

    @Test
    public void t3_pauseHidesTheScreenAndResumeGoesOn() throws Exception
    {
        music.setMusicLevel(1);
        music.play(0, -1);

        errorHandler.pauseApp();
        Thread.sleep(100);
        // An unchanged frame count 400 ms later shows the loop stopped while paused.
        int paused = frames;
        Thread.sleep(400);
        assertEquals(paused, frames);
        assertTrue(player().getState() != Player.STARTED);

        // The second startApp takes the resume path.
        errorHandler.startApp();
        Thread.sleep(200);
        assertTrue(frames > paused);
        assertEquals(Player.STARTED, player().getState());
    }

    @Test
    public void t4_musicPlaysRestartsAndStops() throws Exception
    {
        music.setMusicLevel(1);
        music.play(2, -1);
        Player p = player();
        assertEquals(2, music.currentTrack);
        assertEquals(Player.STARTED, p.getState());

        // The track loops as asked.
        java.lang.reflect.Field loops = p.getClass().getDeclaredField("iLoopCount");
        loops.setAccessible(true);
        assertEquals(-1, loops.getInt(p));

        music.stop();
        music.play(2, -1);
        // Restarting the same track reuses the same Player object.
        assertSame(p, player());
        assertEquals(Player.STARTED, p.getState());

        music.setMusicLevel(0);
        assertTrue(p.getState() != Player.STARTED);
        music.play(3, -1);
        // With music off, playing another track leaves the Player unchanged.
        assertSame(p, player());
    }

    @Test
    public void t5_menuSwitchesTheMusicOn() throws Exception
    {
        // From the level list left by t2, LEFT goes to main and DOWN selects the music item; FIRE
        // switches the music from the 0 left by t4 to 1.
        press(Canvas.LEFT);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        assertEquals(1, music.musicLevel);
    }

    @Test
    public void t6_savedMusicLevelIsLoadedBack()
    {
        OptionStore.save();
        // Clearing the field means the assertion only passes if load reads the saved record.
        music.musicLevel = 0;
        OptionStore.load();
        assertEquals(1, music.musicLevel);
    }

    @Test
    public void t7_exitSavesTheOptionsAndStopsTheLoop() throws Exception
    {
        music.musicLevel = 2;
        // The Exit command goes through onFatalError, and the test expects the record to hold 2
        // afterwards.
        errorHandler.commandAction(null, canvas);
        Thread.sleep(200);
        int last = frames;
        Thread.sleep(300);
        assertEquals(last, frames);

        RecordStore rs = RecordStore.openRecordStore("options", false);
        assertEquals(2, rs.getRecord(1)[0]);
        rs.closeRecordStore();
    }

    @Test
    public void t8_fatalErrorEndsTheGame() throws Exception
    {
        // Detaching the screen makes start's waitFor wait for the new game's menu.
        attachScreen(null);
        start();
        GameMIDlet midlet = errorHandler;

        // The menu's next paint fails.
        canvas.g = null;
        Thread.sleep(300);
        int last = frames;
        Thread.sleep(300);
        assertEquals(last, frames);
        // Another current MIDlet shows the game was destroyed.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
