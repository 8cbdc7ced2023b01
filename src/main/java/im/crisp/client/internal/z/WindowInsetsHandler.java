package im.crisp.client.internal.z;

import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;

import java.util.List;

/**
 * <p>
 *     Pads the chatbox's overlay by the system bars and the keyboard, following the keyboard
 *     while it animates.
 * </p>
 */
public final class WindowInsetsHandler extends WindowInsetsAnimationCompat.Callback implements OnApplyWindowInsetsListener {

    private View view;
    private boolean keyboardAnimating;

    public WindowInsetsHandler(Window window) {
        super(DISPATCH_MODE_STOP);
        // The overlay draws behind the system bars and pads itself
        WindowCompat.setDecorFitsSystemWindows(window, false);
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        view = v;
        // While the keyboard animates these are its final insets: onProgress pads frame by frame
        if (!keyboardAnimating)
            applyPadding(insets);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onPrepare(@NonNull WindowInsetsAnimationCompat animation) {
        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0)
            keyboardAnimating = true;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onProgress(@NonNull WindowInsetsCompat insets, @NonNull List<WindowInsetsAnimationCompat> runningAnimations) {
        if (view != null)
            applyPadding(insets);
        return insets;
    }

    @Override
    public void onEnd(@NonNull WindowInsetsAnimationCompat animation) {
        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0)
            keyboardAnimating = false;
    }

    private void applyPadding(WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        Insets keyboard = insets.getInsets(WindowInsetsCompat.Type.ime());
        view.setPadding(systemBars.left, systemBars.top, systemBars.right, Math.max(systemBars.bottom, keyboard.bottom));
    }
}
