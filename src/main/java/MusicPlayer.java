/*
 * Plays MIDI tracks from bundled resources through the mobile media API. play reuses the player
 * when asked for the track already loaded; otherwise it stops, closes and rebuilds it. stop
 * releases the player's resources, setMusicLevel(0) stops playback, and a DEVICE_AVAILABLE event
 * replays the current track once.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer extends GameBase implements PlayerListener
{
    /**
     * 0 makes play return at once; any other value allows playback.
     */
    public int musicLevel = 0;

    private boolean unavailable = false;

    /**
     * Indexed by play's track argument, which must be 0 to 3.
     */
    private String[] tracks = {"/0.mid","/1.mid","/2.mid","/3.mid"};

    private int volume = 50;

    private Player player;

    private VolumeControl volumeControl;

    /**
     * Track last loaded, -1 before the first; play compares against it to decide whether to reuse
     * the player.
     */
    public int currentTrack = -1;

    /**
     * Only blocks later play calls; unlike setMusicLevel, it does not stop a track that is already
     * playing.
     */
    public final void disable() { musicLevel = 0; }

    public final void play(int track, int loops)
    {
        if (volume <= 0|| unavailable) return;
        if (musicLevel == 0) return;

        try
        {
            collectGarbage();

            // Same track: resumes it without reloading if it is not already started.
            if (player != null && currentTrack == track)
            {
                if (player.getState() != Player.STARTED) player.start();

                return;
            }

            stop();

            if (player != null) player.close();

            player = createPlayer(tracks[track]);

            if (player != null)
            {
                player.addPlayerListener(this);
                currentTrack = track;

                // realize and prefetch run before the volume control is fetched and playback
                // starts.
                player.realize();
                player.prefetch();

                volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");

                if (volumeControl != null)
                {
                        volumeControl.setLevel(volume);
                }

                player.setLoopCount(loops);
                player.start();
            }

        }
        catch (Exception err)
        {
            // Failures are swallowed, so the caller gets no sign that playback did not start.
            collectGarbage();

            try {Thread.sleep(10);} catch (Exception err2) {}
        }
    }

    public final void stop()
    {
        if (player != null)
        {
            try { player.stop(); } catch(Exception ex) {}

            // deallocate follows stop even when stop threw.
            player.deallocate();
        }
    }

    private Player createPlayer(String name)
    {
        InputStream in;

        if ((in = getClass().getResourceAsStream(name)) != null)
        {
            try
            {
                return Manager.createPlayer(in, "audio/midi");
            }

            catch (Exception ex)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    public final void setMusicLevel(int level)
    {
        this.musicLevel = level;

        if (musicLevel == 0) stop();
    }

    public final void playerUpdate(Player player, String event, Object eventData)
    {
        if (event == PlayerListener.END_OF_MEDIA) return;

        else if (event == PlayerListener.STOPPED) return;

        else if (event == PlayerListener.DEVICE_AVAILABLE) play(currentTrack, 1);
    }
}
