// Stand-in for the WebView community package's view manager (see README): the members that the
// app's subclass uses; it creates the WebView and installs its client.
package com.reactnativecommunity.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RNCWebViewManager extends SimpleViewManager<WebView> {
  @Override
  public String getName() {
    return "RNCWebView";
  }

  @Override
  protected WebView createViewInstance(ThemedReactContext reactContext) {
    return createRNCWebViewInstance(reactContext);
  }

  protected RNCWebView createRNCWebViewInstance(ThemedReactContext reactContext) {
    return new RNCWebView(reactContext);
  }

  @Override
  protected void addEventEmitters(ThemedReactContext reactContext, WebView view) {
    view.setWebViewClient(new RNCWebViewClient());
  }

  protected static class RNCWebViewClient extends WebViewClient {}

  protected static class RNCWebView extends WebView {
    public RNCWebView(ThemedReactContext reactContext) {
      super(reactContext);
    }
  }
}
