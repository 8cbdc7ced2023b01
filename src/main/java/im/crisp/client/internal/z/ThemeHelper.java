/*
 * Supplies the chatbox's theme resource id; the passed context does not change the result.
 */
package im.crisp.client.internal.z;

import android.content.Context;

import im.crisp.client.R;

public final class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * @return the chatbox's theme
     */
    public static int getTheme(Context context) {
        return R.style.Theme_Crisp_SDK_NoActionBar;
    }
}
