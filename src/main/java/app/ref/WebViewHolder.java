/*
 * Loads URLs into a weakly held WebView and skips the call once the view is collected;
 * loadUrlEncoded first passes the string through UrlEncoder.
 */
package app.ref;

import android.webkit.WebView;

import app.util.UrlEncoder;

public class WebViewHolder extends ViewHolder<WebView> {
    public WebViewHolder(WebView view) {
        super(view);
    }

    public void loadUrl(String url) {
        WebView view = get();
        if (view != null) {
            view.loadUrl(url);
        }
    }

    public void loadUrlEncoded(String url) {
        loadUrl(UrlEncoder.encode(url));
    }
}
