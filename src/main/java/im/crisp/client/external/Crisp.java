package im.crisp.client.external;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

import im.crisp.client.internal.b.SessionManager;
import im.crisp.client.internal.f.LogMessage;

/**
 * <p>
 *     Entry point of the chatbox SDK for the embedding app.
 * </p>
 */
public final class Crisp {

    /**
     * INFO by default, which keeps session names and website ids out of the log.
     */
    private static Logger.Level logLevel = Logger.Level.INFO;

    private static WeakReference<Activity> chatActivity = new WeakReference<>(null);
    private static boolean chatActivityResumed;

    private Crisp() {
    }

    public static void configure(Context context, String websiteId) {
        SessionManager.getInstance(context).setWebsiteId(websiteId);
    }

    public static void setLogLevel(Logger.Level level) {
        logLevel = level;
    }

    public static Logger.Level getLogLevel() {
        return logLevel;
    }

    public static void log(String tag, LogMessage logMessage) {
        log(Logger.Level.ERROR, tag, logMessage.getMessage());
    }

    public static void log(Logger.Level level, String tag, String message) {
        if (logLevel.isAtLeast(level))
            Log.println(level.priority, tag, message);
    }

    /**
     * The chatbox was created.
     */
    public static void onChatActivityCreated(Activity activity) {
        chatActivity = new WeakReference<>(activity);
    }

    /**
     * The chatbox was resumed.
     */
    public static void onChatActivityResumed(Activity activity) {
        chatActivityResumed = true;
    }

    /**
     * The chatbox was paused.
     */
    public static void onChatActivityPaused(Activity activity) {
        chatActivityResumed = false;
    }
}
