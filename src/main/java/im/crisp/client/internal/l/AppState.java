package im.crisp.client.internal.l;

import android.content.Context;

/**
 * <p>
 *     Whether the app is in the foreground, as the chatbox reports it.
 * </p>
 */
public final class AppState {

    private static boolean inForeground;

    private AppState() {
    }

    public static void onPaused(Context context) {
        inForeground = false;
    }

    public static void onResumed(Context context) {
        inForeground = true;
    }

    public static boolean isInForeground() {
        return inForeground;
    }
}
