package im.crisp.client.internal.v;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import im.crisp.client.R;
import im.crisp.client.external.ChatActivity;

/**
 * <p>
 *     The chat panel, shown in the chatbox's bottom sheet.
 * </p>
 */
public final class ChatFragment extends Fragment {

    public ChatFragment() {
        super(R.layout.crisp_sdk_fragment_chat);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The panel is in place: the sheet that holds it can show
        ((ChatActivity) requireActivity()).setupBottomSheet();
    }
}
