package im.crisp.client.internal.b;

import android.content.Context;
import android.content.SharedPreferences;

import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;

/**
 * <p>
 *     Keeps the configured website and the session joined for each website in SharedPreferences,
 *     so that they outlive the process.
 * </p>
 */
public final class SessionManager {

    private static final String PREFERENCES_NAME = "crisp_sdk_session";
    private static final String KEY_WEBSITE_ID = "website_id";
    private static final String KEY_SESSION_PREFIX = "session_";

    private static SessionManager instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SessionManager(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One per application, so one per process.
     */
    public static synchronized SessionManager getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext)
            instance = new SessionManager(applicationContext);
        return instance;
    }

    public String getWebsiteId() {
        return preferences.getString(KEY_WEBSITE_ID, null);
    }

    public void setWebsiteId(String websiteId) {
        preferences.edit().putString(KEY_WEBSITE_ID, websiteId).apply();
    }

    /**
     * @return the session joined for that website, or null if none is stored
     */
    public SessionJoinedEvent getSessionEvent(String websiteId) {
        String sessionName = preferences.getString(KEY_SESSION_PREFIX + websiteId, null);
        return sessionName != null ? new SessionJoinedEvent(sessionName) : null;
    }

    public void setSessionEvent(String websiteId, SessionJoinedEvent sessionJoinedEvent) {
        preferences.edit().putString(KEY_SESSION_PREFIX + websiteId, sessionJoinedEvent.getSessionName()).apply();
    }
}
