/*
 * Renders HTML in its own RendererWebView and turns user-started navigations into click handling.
 * A touch listener marks a tap. The next URL load the web view offers for override consumes that
 * mark once: the listener hears onUrlClicked, and openUrl sends the URL out of the view.
 * renderHtml wraps markup in a fixed page and loads it after the beforeLoad hook, and destroy
 * tears the view down on the main thread.
 */
package app.renderer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Formatter;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class WebRenderer implements RendererHost.RendererEvents {

    protected RendererListener listener;
    /**
     * Set by TouchListener and cleared by handleClickUrl, so each tap allows one intercepted
     * navigation.
     */
    protected boolean userClicked;
    protected RendererWebView webView;
    private RendererHost client;
    private com.pubmatic.sdk.common.h.a browserDialog;

    public WebRenderer(Context context) {
        initWebView(context);
    }

    // =============================================================================================
    // RendererHost.RendererEvents
    // =============================================================================================
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        return handleClickUrl(url);
    }

    /**
     * Returning true keeps the web view from loading the URL itself. Without a listener or a
     * pending tap, it returns false and the page navigates as usual. Example: after a tap, a link
     * load returns true and resets the flag, and a later script redirect returns false.
     */
    private boolean handleClickUrl(String url) {
        if (listener != null && userClicked) {
            userClicked = false;
            listener.onUrlClicked(url);
            openUrl(url);
            return true;
        }
        return false;
    }

    @Override
    public void onWebViewReady(WebView webView) {
        if (null != listener) {
            listener.onWebViewReady(webView);
        }
    }

    @Override
    public void onError(com.pubmatic.sdk.common.d_2 error) {
        if (null != listener) {
            listener.onAdClicked(error);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initWebView(Context context) {
        webView = new RendererWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new TouchListener());

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    /**
     * The reference is dropped even when the dialog was already hidden, so a second call does
     * nothing.
     */
    protected void dismissDialog() {
        if (null != browserDialog) {
            if (browserDialog.isShowing()) {
                browserDialog.dismiss();
            }
            browserDialog = null;
        }
    }

    public RendererWebView getWebView() {
        return webView;
    }

    private void loadHtml(final String html, final String baseUrl) {
        beforeLoad();
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * Called before each HTML load; the base body throws a NullPointerException, so renderHtml
     * fails unless a subclass overrides it.
     */
    protected void beforeLoad() {
        throw null;
    }

    public void renderHtml(String content, String baseUrl) {
        // content goes in as a format argument, so percent signs in it are inserted as they are;
        // the template turns off zooming, zeroes body margins and centres the content.
        Formatter f = new Formatter(Locale.getDefault());
        f.format(
                "<html><head><meta name=\"viewport\" content=\"user-scalable=0\"/><style>body{margin:0;padding:0;}</style></head><body><div align=\"center\">%s</div></body></html>", content);
        final String html = f.toString();
        f.close();

        loadHtml(html, baseUrl);
    }

    /**
     * Tries three routes in order. If the first helper reports success, this is logged as a deep
     * link and ends in onLeftApp. Otherwise, when a shared flag is on, a dialog for the URL is
     * shown and onShown fires. Otherwise a second helper's success ends in onLeftApp, and a
     * failure is only logged.
     */
    protected void openUrl(final String url) {
        final Context context = getWebView().getContext();
        if (com.pubmatic.sdk.common.utility.d_2.e(context, url)) {
            com.pubmatic.sdk.common.i.b_2.b("PMHTMLRenderer", "Deep link success");
            listener.onLeftApp();
        } else if (com.pubmatic.sdk.common.a.e().m()) {
            browserDialog = new com.pubmatic.sdk.common.h.a(context, url, new com.pubmatic.sdk.common.h.a.f_2() {
                @Override
                public void a(com.pubmatic.sdk.common.h.a dialog, String url) {
                    com.pubmatic.sdk.common.i.b_2.b("PMHTMLRenderer", "Opening current page in device's default browser. url :%s",
                            url);
                    if (com.pubmatic.sdk.common.utility.f_2.o(context, url)) {
                        listener.onLeftApp();
                    } else {
                        com.pubmatic.sdk.common.i.b_2.b("PMHTMLRenderer",
                                "Unable to open url in external browser from internal browser %s", url);
                    }
                }

                @Override
                public void b(String url) {
                    com.pubmatic.sdk.common.i.b_2.b("PMHTMLRenderer", "Dismissed device default browser. url :%s",
                            url);
                    listener.onDismissed();
                    // Cleared here so that dismissDialog does not touch a dialog that has already
                    // closed.
                    browserDialog = null;
                }
            });
            com.pubmatic.sdk.common.i.b_2.b("PMHTMLRenderer", "before attach!");
            browserDialog.show();
            listener.onShown();
        } else if (com.pubmatic.sdk.common.utility.f_2.o(
                context, url)) {
            listener.onLeftApp();
        } else {
            com.pubmatic.sdk.common.i.b_2.b("PMHTMLRenderer", "Unable to open url in external browser %s",
                    url);
        }
    }

    public void setListener(RendererListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        if (webView == null) {
            return;
        }
        // Teardown runs only on the main thread, where WebView calls belong; a call from any other
        // thread is ignored.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        dismissDialog();
        client = null;
        webView.setWebViewClient(null);
        // A blank page replaces the content before loading stops and the history is cleared, so
        // the old page can no longer be reached by going back.
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.clearHistory();
    }


    // =============================================================================================
    // OnTouchListener
    // =============================================================================================
    class TouchListener implements View.OnTouchListener {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN falls through to ACTION_UP, so either half of a tap sets the flag, but a
            // hidden or detached view never does.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    com.pubmatic.sdk.common.i.b_2.b("PMHTMLRenderer", "WebView clicked : Focus : " + v.hasFocus());
                    if (v.getVisibility() == View.VISIBLE && v.isAttachedToWindow()) {
                        userClicked = true;
                    }
            }
            return false;
        }
    }
}
