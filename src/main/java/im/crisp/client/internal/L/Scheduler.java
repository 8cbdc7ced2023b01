package im.crisp.client.internal.L;

import android.os.Handler;
import android.os.Looper;

public final class Scheduler {

    private Scheduler() {
    }

    /**
     * Runs the runnable on the main thread after the delay.
     */
    public static void schedule(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }
}
