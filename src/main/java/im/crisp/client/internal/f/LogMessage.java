/*
 * Holds one message text, which Crisp.log(tag, LogMessage) always logs at ERROR.
 */
package im.crisp.client.internal.f;

public final class LogMessage {

    private final String message;

    public LogMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
