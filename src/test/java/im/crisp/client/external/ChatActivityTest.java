/*
 * Robolectric tests launch ChatActivity with plain and notification intents and check what each
 * launch leaves behind: the ChatFragment count, the bottom sheet state, the Crisp-tagged log
 * lines, the configured website and the static visibility and foreground flags. Setup goes through
 * the SDK's own entry points: storeSessions writes joined sessions and the configured website
 * through SessionManager, and notificationIntent adds the extras that CrispNotificationClient
 * reads. The start helper drains the main looper after each launch, so posted work has run before
 * anything is asserted. The static log level is put back after each test so that later tests start
 * from INFO.
 */
package im.crisp.client.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Insets;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import im.crisp.client.R;
import im.crisp.client.external.notification.CrispNotificationClient;
import im.crisp.client.internal.b.SessionManager;
import im.crisp.client.internal.h.ChatVisibility;
import im.crisp.client.internal.l.AppState;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.v.ChatFragment;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Two websites with one stored session each; with A configured, B's pair exercises website
     * switching, and mismatched pairs exercise the not-found path.
     */
    private static final String WEBSITE_A = "website-a";
    private static final String SESSION_A = "session_a";
    private static final String WEBSITE_B = "website-b";
    private static final String SESSION_B = "session_b";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Crisp.logLevel is a static field, so a test that sets DEBUG or WARN would otherwise hand
     * that verbosity to the tests that run after it.
     */
    @After
    public void restoreLogLevel() {
        Crisp.setLogLevel(Logger.Level.INFO);
    }

    /** Joined sessions stored for websites A and B, as a connection would, and A configured. */
    private void storeSessions() {
        // Each setSessionEvent stores the session name under "session_" plus the website id, so
        // both websites keep their own entry; configure then picks A as the current one.
        SessionManager sessionManager = SessionManager.getInstance(application);
        sessionManager.setSessionEvent(WEBSITE_A, new SessionJoinedEvent(SESSION_A));
        sessionManager.setSessionEvent(WEBSITE_B, new SessionJoinedEvent(SESSION_B));
        Crisp.configure(application, WEBSITE_A);
    }

    private Intent chatIntent() {
        return new Intent(application, ChatActivity.class);
    }

    /**
     * With both extras non-null, CrispNotificationClient.isCrispIntent returns true for this
     * intent.
     */
    private Intent notificationIntent(String website, String sessionName) {
        return chatIntent()
                .putExtra(CrispNotificationClient.EXTRA_WEBSITE_ID, website)
                .putExtra(CrispNotificationClient.EXTRA_SESSION_NAME, sessionName);
    }

    private static ActivityController<ChatActivity> start(Intent intent) {
        // setup() runs the launch up to resumed; idle() then runs main-thread tasks that are
        // already due, such as pending fragment work, before the caller asserts.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * All ChatFragments are collected, not only the one in the placeholder, so a duplicate added
     * on recreation or on a new intent shows up as a size of 2.
     */
    private static List<Fragment> chatFragments(ChatActivity activity) {
        return activity.getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof ChatFragment)
                .collect(Collectors.toList());
    }

    private static BottomSheetBehavior<FrameLayout> sheet(ChatActivity activity) {
        return BottomSheetBehavior.from(activity.<FrameLayout>findViewById(R.id.crisp_sdk_bottomsheet));
    }

    /**
     * Crisp.log writes through Log.println, which ShadowLog records with the priority as its type;
     * filtering on that type picks out one level.
     */
    private static List<String> logged(int priority) {
        return ShadowLog.getLogsForTag("Crisp").stream()
                .filter(item -> item.type == priority)
                .map(item -> item.msg)
                .collect(Collectors.toList());
    }

    /**
     * A finishing activity, no fragment, or a ChatFragment that sits anywhere but the placeholder
     * all fail here.
     */
    private static void assertShowsOneChatFragment(ChatActivity activity) {
        assertFalse(activity.isFinishing());
        assertEquals(1, chatFragments(activity).size());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.crisp_sdk_fragment_content_placeholder) instanceof ChatFragment);
    }

    @Test
    public void opensConfiguredChatboxWithOneFragmentInExpandedSheetAlsoAfterRecreation() {
        Crisp.configure(application, WEBSITE_A);
        // ChatVisibility is static, so setting it false first means the later assertTrue can only
        // pass if this launch set it.
        ChatVisibility.setVisible(false);
        ActivityController<ChatActivity> controller = start(chatIntent());

        assertShowsOneChatFragment(controller.get());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(controller.get()).getState());
        // At the default INFO level the session name and website are left out, which leaves
        // "Resuming session ..." with an empty name part.
        assertEquals(List.of("Resuming session ..."), logged(Log.INFO));
        assertTrue(ChatVisibility.isVisible());

        // After recreation the restored fragment must stay the only one and the sheet must be
        // expanded again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsOneChatFragment(controller.get());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(controller.get()).getState());
    }

    @Test
    public void padsOverlayBySystemBarsAndKeyboardFollowingKeyboardAnimation() {
        Crisp.configure(application, WEBSITE_A);
        View overlay = start(chatIntent()).get().findViewById(R.id.crisp_sdk_overlay);
        WindowInsets keyboardHidden = new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 24, 0, 48))
                .build();
        WindowInsets keyboardHalfway = new WindowInsets.Builder(keyboardHidden)
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 150))
                .build();
        WindowInsets keyboardShown = new WindowInsets.Builder(keyboardHidden)
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, 300))
                .build();
        // An ime-typed animation is what makes onPrepare and onEnd set and clear the
        // keyboardAnimating flag.
        WindowInsetsAnimation animation = new WindowInsetsAnimation(WindowInsets.Type.ime(), null, 200);

        overlay.dispatchApplyWindowInsets(keyboardHidden);
        assertEquals(24, overlay.getPaddingTop());
        assertEquals(48, overlay.getPaddingBottom());

        // While the flag is set, onApplyWindowInsets skips padding, so the final 300 must not show
        // before the progress frames do.
        overlay.dispatchWindowInsetsAnimationPrepare(animation);
        overlay.dispatchApplyWindowInsets(keyboardShown);
        assertEquals("no jump to the keyboard's final height", 48, overlay.getPaddingBottom());

        overlay.dispatchWindowInsetsAnimationProgress(keyboardHalfway, Collections.singletonList(animation));
        assertEquals(150, overlay.getPaddingBottom());

        // With the flag cleared, insets applied afterwards pad directly again: max(48, 300) = 300.
        overlay.dispatchWindowInsetsAnimationEnd(animation);
        overlay.dispatchApplyWindowInsets(keyboardShown);
        assertEquals(300, overlay.getPaddingBottom());
    }

    @Test
    public void refusesToOpenWhenNotConfigured() {
        ChatActivity activity = start(chatIntent()).get();

        assertTrue(activity.isFinishing());
        assertEquals(List.of("Crisp ChatBox SDK has not been configured yet. Please make sure to call Crisp.configure(Context ctx, String websiteID) first!"), logged(Log.ERROR));
    }

    @Test
    public void closesWhenSheetIsDraggedToHidden() {
        Crisp.configure(application, WEBSITE_A);
        ChatActivity activity = start(chatIntent()).get();

        sheet(activity).setState(BottomSheetBehavior.STATE_HIDDEN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(activity).getState());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationForCurrentSessionResumes() {
        storeSessions();
        ChatActivity activity = start(notificationIntent(WEBSITE_A, SESSION_A)).get();

        assertShowsOneChatFragment(activity);
        assertEquals(List.of("Resuming session ..."), logged(Log.INFO));
    }

    @Test
    public void notificationForOtherStoredSessionSwitchesWebsiteAtStart() {
        storeSessions();
        ChatActivity activity = start(notificationIntent(WEBSITE_B, SESSION_B)).get();

        assertEquals(List.of("Session exists, switching website and opening chatbox...", "Resuming session ..."), logged(Log.INFO));
        assertEquals(WEBSITE_B, SessionManager.getInstance(application).getWebsiteId());
        assertShowsOneChatFragment(activity);
    }

    @Test
    public void notificationForOtherStoredSessionSwitchesWebsiteOfOpenChatbox() {
        storeSessions();
        ActivityController<ChatActivity> controller = start(notificationIntent(WEBSITE_A, SESSION_A));
        Fragment oldFragment = chatFragments(controller.get()).get(0);

        controller.newIntent(notificationIntent(WEBSITE_B, SESSION_B));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged(Log.INFO).contains("Session exists, switching website and opening chatbox..."));
        assertEquals(WEBSITE_B, SessionManager.getInstance(application).getWebsiteId());
        assertShowsOneChatFragment(controller.get());
        assertNotSame(oldFragment, chatFragments(controller.get()).get(0));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(controller.get()).getState());

        // A rotation relaunches with the intent that the activity holds (Robolectric's recreate
        // keeps the first one): it goes on with the session switched to
        Bundle state = new Bundle();
        // This is the lifecycle of a configuration change, with the saved state passed to the new
        // instance below.
        controller.pause().stop().saveInstanceState(state).destroy();
        ChatActivity rotated = Robolectric.buildActivity(ChatActivity.class, controller.get().getIntent()).setup(state).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WEBSITE_B, SessionManager.getInstance(application).getWebsiteId());
        assertShowsOneChatFragment(rotated);
    }

    @Test
    public void notificationForSessionNotStoredFinishes() {
        storeSessions();
        for (Intent intent : List.of(notificationIntent(WEBSITE_A, "session_gone"), notificationIntent("website-none", SESSION_A))) {
            // Each iteration clears the log so it sees only its own launch's warning.
            ShadowLog.clear();
            ChatActivity activity = start(intent).get();

            assertEquals(List.of("Session not found, abort chatbox opening..."), logged(Log.WARN));
            assertTrue(activity.isFinishing());
            assertEquals(WEBSITE_A, SessionManager.getInstance(application).getWebsiteId());
        }
    }

    @Test
    public void logNamesSessionAndWebsiteOnlyFromDebugVerbosity() {
        storeSessions();

        // DEBUG's ordinal (3) is at least INFO's (2), so INFO lines still print, and at this level
        // they also carry the session and website names.
        Crisp.setLogLevel(Logger.Level.DEBUG);
        start(notificationIntent(WEBSITE_B, SESSION_B));
        assertEquals(List.of("Session session_b (website: website-b) exists, switching website and opening chatbox...",
                "Resuming session session_b (website: website-b)..."), logged(Log.INFO));

        ShadowLog.clear();
        Crisp.setLogLevel(Logger.Level.INFO);
        start(chatIntent());
        assertEquals(List.of("Resuming session ..."), logged(Log.INFO));

        ShadowLog.clear();
        // WARN's ordinal (1) is below INFO's (2), so isAtLeast fails and no INFO line is written.
        Crisp.setLogLevel(Logger.Level.WARN);
        start(chatIntent());
        assertEquals(List.of(), logged(Log.INFO));
    }

    @Test
    public void pauseAndResumeReachAppState() {
        Crisp.configure(application, WEBSITE_A);
        ActivityController<ChatActivity> controller = start(chatIntent());
        assertTrue(AppState.isInForeground());

        controller.pause();
        assertFalse(AppState.isInForeground());

        controller.resume();
        assertTrue(AppState.isInForeground());
    }
}
