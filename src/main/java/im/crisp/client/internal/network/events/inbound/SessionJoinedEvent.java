package im.crisp.client.internal.network.events.inbound;

/**
 * <p>
 *     A session that the chatbox joined for a website.
 * </p>
 */
public final class SessionJoinedEvent {

    private final String sessionName;

    public SessionJoinedEvent(String sessionName) {
        this.sessionName = sessionName;
    }

    /**
     * @return the session name
     */
    public String getSessionName() {
        return sessionName;
    }
}
