package im.crisp.client.external.notification;

import android.content.Context;
import android.content.Intent;

import im.crisp.client.internal.b.SessionManager;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;

/**
 * <p>
 *     Reads the Intent of a tapped chat notification, which carries the website id and the
 *     session name of the chat.
 * </p>
 */
public final class CrispNotificationClient {

    public static final String EXTRA_WEBSITE_ID = "im.crisp.client.notification.WEBSITE_ID";
    public static final String EXTRA_SESSION_NAME = "im.crisp.client.notification.SESSION_NAME";

    private CrispNotificationClient() {
    }

    public static boolean isCrispIntent(Intent intent) {
        return getWebsite(intent) != null && getSessionName(intent) != null;
    }

    public static String getWebsite(Intent intent) {
        return intent.getStringExtra(EXTRA_WEBSITE_ID);
    }

    public static String getSessionName(Intent intent) {
        return intent.getStringExtra(EXTRA_SESSION_NAME);
    }

    /**
     * @return whether the intent's website is the configured one and its session is the one
     *         joined there
     */
    public static boolean isCurrentSession(Context context, Intent intent) {
        return getWebsite(intent).equals(SessionManager.getInstance(context).getWebsiteId())
                && isSessionExist(context, intent);
    }

    /**
     * @return whether the intent's session is the one stored as joined for its website
     */
    public static boolean isSessionExist(Context context, Intent intent) {
        SessionJoinedEvent sessionJoinedEvent = SessionManager.getInstance(context).getSessionEvent(getWebsite(intent));
        return sessionJoinedEvent != null && sessionJoinedEvent.getSessionName().equals(getSessionName(intent));
    }
}
