package im.crisp.client.internal.h;

/**
 * <p>
 *     Whether the chat is shown to the user.
 * </p>
 */
public final class ChatVisibility {

    private static boolean visible;

    private ChatVisibility() {
    }

    public static void setVisible(boolean visible) {
        ChatVisibility.visible = visible;
    }

    public static boolean isVisible() {
        return visible;
    }
}
