/*
 * Shows a given WebView in a dialog that fills the screen, with a close button over its top-end
 * corner. The constructor builds the layout and caches the window. Gaining focus turns on the
 * fullscreen window flag, and both the close button and the back key dismiss. When the dialog
 * stops, it detaches the views, clears the flag, tells the DismissListener, and then drops its
 * references.
 */
package app.renderer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

@SuppressLint("SetJavaScriptEnabled")
public class FullScreenDialog extends Dialog {

    public static final int closeButtonWidth = com.pubmatic.sdk.common.utility.f_2.a(40);
    public static final int closeButtonHeight = com.pubmatic.sdk.common.utility.f_2.a(40);
    private DismissListener listener;
    private FrameLayout container;
    private Window window;
    /**
     * Held weakly; buildLayout reads it during construction to create the container and the close
     * button.
     */
    private WeakReference<Context> contextRef;

    @SuppressWarnings("deprecation")
    public FullScreenDialog(WebView view, DismissListener listener) {
        super(view.getContext(), android.R.style.Theme_Black_NoTitleBar);
        // Must be set before setContentView runs, because buildLayout creates its views from this
        // reference.
        contextRef = new WeakReference<>(view.getContext());
        // Besides storing the listener, this caches the window that onWindowFocusChanged and
        // onStop later change.
        setListener(listener);
        setContentView(buildLayout(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * The child view is added first, so it stays at index 0 for getContent, and the close button,
     * added later, draws above it.
     */
    private FrameLayout buildLayout(View childView, int w, int h) {
        container = new FrameLayout(contextRef.get());
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(w, h);
        fp.gravity = Gravity.CENTER;
        fp.setMargins(0, 0, 0, 0);
        container.addView(childView, fp);
        ImageView closeButton = new ImageButton(contextRef.get());
        closeButton.setBackgroundResource(com.pubmatic.sdk.common.e_2.g);
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(closeButtonWidth,
                closeButtonHeight);
        closeLayoutParams.gravity = Gravity.END;
        closeLayoutParams.rightMargin = com.pubmatic.sdk.common.utility.f_2.a(5);
        closeLayoutParams.topMargin = com.pubmatic.sdk.common.utility.f_2.a(5);
        container.addView(closeButton, closeLayoutParams);
        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FullScreenDialog.this.dismiss();
                    }
                });

        return container;
    }

    private void enableFullscreen() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void setListener(DismissListener listener) {
        this.listener = listener;
        window = getWindow();
    }

    /**
     * Index 0 is the view passed to the constructor; container is null after onStop, so call this
     * only before the dialog stops.
     */
    public View getContent() {
        return container.getChildAt(0);
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system restored this dialog, so it is dismissed instead of
        // being shown again.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        // The container releases the web view first; the listener is told after the fullscreen
        // flag is cleared, and then the reference is dropped.
        container.removeAllViews();
        container = null;
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        listener.onDismissed();
        listener = null;
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only a focus gain adds the flag; losing focus leaves it set until onStop clears it.
        if (hasFocus) {
            enableFullscreen();
        }

    }

    public interface DismissListener {
        void onDismissed();
    }
}
