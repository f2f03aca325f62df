// Stand-in for DanmakuFlameMaster's DrawHandler (obfuscated name a.c): the play clock of a
// DanmakuView and the Callback (c.a) it reports to.
package master.flame.danmaku.a;

import android.os.SystemClock;

import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.f;

/**
 * Keeps the danmaku time (ms): it runs with the uptime clock from a start position, stops while
 * paused and jumps on seek.
 */
public class c {

    /** DrawHandler.Callback */
    public interface a {

        /** updateTimer: called on each drawn frame */
        void a(f timer);

        /** drawingFinished */
        void b();

        /** danmakuShown: an item came on screen */
        void a(d danmaku);

        /** prepared */
        void a();
    }

    private long base;
    private long pausedAt;
    private boolean started;
    private boolean paused;

    public void start(long position) {
        started = true;
        paused = false;
        base = SystemClock.uptimeMillis() - position;
    }

    public void pause() {
        if (started && !paused) {
            pausedAt = time();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            base = SystemClock.uptimeMillis() - pausedAt;
        }
    }

    public void seek(long position) {
        if (paused) {
            pausedAt = position;
        } else {
            base = SystemClock.uptimeMillis() - position;
        }
    }

    public void stop() {
        started = false;
        paused = false;
    }

    /** The danmaku time; 0 before start. */
    public long time() {
        if (!started) {
            return 0;
        }
        return paused ? pausedAt : SystemClock.uptimeMillis() - base;
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isPaused() {
        return paused;
    }
}
