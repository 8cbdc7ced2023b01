/*
 * Hosts the chat screen: on creation and on every new intent, handleIntent either resumes the
 * configured session or, for a notification intent naming another session, swaps that session in.
 * The chat fragment is added to a placeholder view, while a bottom sheet view drives closing,
 * because the activity finishes once the sheet reaches the hidden state. Lifecycle callbacks
 * forward pause and resume to Crisp and AppState.
 */
package im.crisp.client.external;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import im.crisp.client.R;
import im.crisp.client.external.notification.CrispNotificationClient;
import im.crisp.client.internal.L.Scheduler;
import im.crisp.client.internal.b.SessionManager;
import im.crisp.client.internal.f.LogMessage;
import im.crisp.client.internal.l.AppState;
import im.crisp.client.internal.network.events.inbound.SessionJoinedEvent;
import im.crisp.client.internal.h.ChatVisibility;
import im.crisp.client.internal.v.ChatFragment;
import im.crisp.client.internal.z.ThemeHelper;
import im.crisp.client.internal.z.WindowInsetsHandler;

/**
 * <p>
 *     This class implements the chatbox interface.
 * </p>
 */
public final class ChatActivity extends AppCompatActivity {

    /**
     * Null until setupBottomSheet first runs; its null check relies on that to set the sheet up
     * once per activity instance.
     */
    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

    /**
     * Dereferences bottomSheetBehavior, so it may only run after setupBottomSheet has assigned it,
     * as the scheduled call there ensures.
     */
    private void expandSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Adds rather than replaces, so the placeholder must be empty; handleIntent calls this only
     * when firstTime is true, and the switch path removes the old fragment first.
     */
    private void showChatFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ChatFragment fragment = new ChatFragment();
        transaction.add(R.id.crisp_sdk_fragment_content_placeholder, fragment);
        transaction.commit();
    }

    public void setupBottomSheet() {
        // Once per activity. Hiding the sheet again when a switched session's fragment shows
        // would close the chatbox, because the expand runs before the hide has moved the sheet.
        if (bottomSheetBehavior != null)
            return;
        FrameLayout frameLayout = findViewById(R.id.crisp_sdk_bottomsheet);
        bottomSheetBehavior = BottomSheetBehavior.from(frameLayout);
        // Starting hidden lets the later expand animate in; skipping collapsed means a downward
        // drag goes straight to hidden, which triggers the finish below.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Hidden is the closing state, and the zero transition stops a second exit
                // animation after the sheet has already slid away.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {}
        });
        // Expand on the next scheduler run so the sheet animates in from hidden
        Scheduler.schedule(this::expandSheet, 0L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // finish() only marks the activity for finishing, so onCreate still runs through the
        // content setup below even with no website configured.
        checkConfigured();
        Crisp.onChatActivityCreated(this);
        super.onCreate(savedInstanceState);
        // Applied after super.onCreate but before setContentView, so the inflated layout picks up
        // this theme.
        setTheme(ThemeHelper.getTheme(this));
        setContentView(R.layout.crisp_sdk_activity_chat);

        Window window = getWindow();
        View forRootInsetsCallback = findViewById(R.id.crisp_sdk_overlay);

        // One handler is both the insets listener and the insets animation callback on the overlay
        // view, so it sees fixed insets and animated changes alike.
        WindowInsetsHandler windowInsetsHandler = new WindowInsetsHandler(window);
        ViewCompat.setOnApplyWindowInsetsListener(forRootInsetsCallback, windowInsetsHandler);
        ViewCompat.setWindowInsetsAnimationCallback(forRootInsetsCallback, windowInsetsHandler);

        // firstTime is true only on a fresh start; after a recreation the fragment manager
        // restores the existing fragment, and adding another would stack a duplicate.
        handleIntent(getIntent(), savedInstanceState == null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the activity's intent, so a recreation goes on with this one
        setIntent(intent);
        // firstTime is false because the activity already shows content, so a plain resume adds no
        // second fragment.
        handleIntent(intent, false);
    }

    /**
     * The new session opens only once the removal has committed, so any fragment handleIntent then
     * adds lands in an empty placeholder.
     */
    private void replaceFragment(final Intent intent) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.crisp_sdk_fragment_content_placeholder);
        if (oldFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(oldFragment);
            transaction.runOnCommit(() -> openSession(intent));
            transaction.commit();
        } else {
            openSession(intent);
        }
    }

    private void checkConfigured() {
        if (SessionManager.getInstance(getApplicationContext()).getWebsiteId() == null) {
            Crisp.log("Crisp", new LogMessage("Crisp ChatBox SDK has not been configured yet. Please make sure to call Crisp.configure(Context ctx, String websiteID) first!"));
            finish();
        }
    }

    /**
     * Configures with the intent's website, then reruns handleIntent as a first time, so the
     * switched session may reach the resume branch and get a new fragment.
     */
    private void openSession(Intent intent) {
        Crisp.configure(this, CrispNotificationClient.getWebsite(intent));
        handleIntent(intent, true);
    }

    private void handleIntent(Intent intent, boolean firstTime) {
    	// Session names and website ids reach the log only at debug level or finer; otherwise the
    	// messages leave them out.
    	boolean isVerbose = Crisp.getLogLevel().isAtLeast(Logger.Level.DEBUG);

    	// Example: a notification for another website whose session is stored goes to
    	// replaceFragment, one with no stored session closes the activity, and a plain intent or
    	// one for the current session falls to the resume branch.
    	if (CrispNotificationClient.isCrispIntent(intent) && !CrispNotificationClient.isCurrentSession(this, intent)) {
            String targetWebsiteId = CrispNotificationClient.getWebsite(intent);
            String targetSessionName = CrispNotificationClient.getSessionName(intent);
            String targetSessionString = targetWebsiteId != null && targetSessionName != null ?
                    targetSessionName + " (website: " + targetWebsiteId + ") " : null;

    	    if (CrispNotificationClient.isSessionExist(this, intent)) {
    	        Crisp.log(Logger.Level.INFO, "Crisp", "Session " + (isVerbose ? targetSessionString : "") + "exists, switching website and opening chatbox...");

    	        replaceFragment(intent);
            } else {
                Crisp.log(Logger.Level.WARN, "Crisp", "Session " + (isVerbose ? targetSessionString : "") + "not found, abort chatbox opening...");

                finish();
            }
    	} else {
            SessionManager sessionManager = SessionManager.getInstance(this);
            String currentWebsiteId = sessionManager.getWebsiteId();
            SessionJoinedEvent sessionJoinedEvent = currentWebsiteId != null ?
                    sessionManager.getSessionEvent(currentWebsiteId) :
                    null;
            String currentSessionString = currentWebsiteId != null && sessionJoinedEvent != null ?
                    sessionJoinedEvent.getSessionName() + " (website: " + currentWebsiteId + ")" :
                    null;

            Crisp.log(Logger.Level.INFO, "Crisp", "Resuming session " + (isVerbose ? currentSessionString : "") + "...");

            ChatVisibility.setVisible(true);

            if (firstTime)
                showChatFragment();
        }
    }

    @Override
    protected void onPause() {
        // Notifications run in mirrored order: Crisp before AppState here, AppState before Crisp
        // in onPostResume.
        Crisp.onChatActivityPaused(this);
        AppState.onPaused(getApplicationContext());
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        // super.onPostResume resumes the fragments, so AppState and Crisp hear of the resume only
        // once the chat fragment is active.
        super.onPostResume();
        AppState.onResumed(getApplicationContext());
        Crisp.onChatActivityResumed(this);
    }
}
