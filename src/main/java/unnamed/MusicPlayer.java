/*
 * Wraps a Mobile Media API Player that plays a bundled resource, as MIDI by default, looping
 * without end. The player is realized and prefetched at construction, started by play, and
 * released for good by stop.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    private Player player;

    public MusicPlayer(String resource) {
        this(resource, "audio/midi", -1);
    }

    private MusicPlayer(String resource, String mime, int dummy) {
        try {
            InputStream in;
            // A missing resource leaves player null, and play then does nothing.
            if ((in = Utils.openResource(resource)) != null) {
                this.player = Manager.createPlayer(in, mime);
                this.player.realize();
                this.player.prefetch();
                this.player.setLoopCount(-1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void play() {
        try {
            // 200 = REALIZED, 300 = PREFETCHED
            if (this.isInState(200)) {
                this.player.start();
            } else if (this.isInState(300)) {
                this.player.start();
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * After stop, player is null, so later play calls have no effect and a new MusicPlayer is
     * needed.
     */
    public final void stop() {
        try {
            if (this.player != null) {
                this.player.stop();
                this.player.close();
                this.player = null;
            }
            System.gc();
            return;
        } catch (MediaException e) {
            e.printStackTrace();
            return;
        }
    }

    private final boolean isInState(int state) {
        if (this.player == null || this.player.getState() != state) {
            return false;
        }
        return true;
    }
}
