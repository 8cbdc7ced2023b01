package im.crisp.client.external;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import im.crisp.client.R;
import im.crisp.client.internal.v.ChatFragment;

/**
 * The start (not one of the tests): does an embedding app's part under Robolectric, the chatbox's
 * host here. Configures the website given as -Dwebsite (without one the SDK stays unconfigured),
 * starts ChatActivity, runs the main looper and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChatbox {

    @Test
    public void start() {
        Application application = RuntimeEnvironment.getApplication();
        String website = System.getProperty("website", "");
        if (!website.isEmpty())
            Crisp.configure(application, website);

        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class, new Intent(application, ChatActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.crisp_sdk_fragment_content_placeholder);
        FrameLayout bottomSheet = activity.findViewById(R.id.crisp_sdk_bottomsheet);
        int state = BottomSheetBehavior.from(bottomSheet).getState();
        System.out.println("website: " + (website.isEmpty() ? "(none)" : website));
        System.out.println("ChatFragment in placeholder: " + (fragment instanceof ChatFragment));
        System.out.println("bottom sheet: " + (state == BottomSheetBehavior.STATE_EXPANDED ? "expanded" : state == BottomSheetBehavior.STATE_HIDDEN ? "hidden" : "state " + state));
        System.out.println("finishing: " + activity.isFinishing());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Crisp"))
            System.out.println("log: " + item.tag + ": " + item.msg);
    }
}
