// Stand-in for React Native's UiThreadUtil (host framework, see README): runs a block at once on
// the main thread, and posts it to the main looper from any other thread.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
  private static Handler mainHandler;

  public static boolean isOnUiThread() {
    return Looper.getMainLooper().getThread() == Thread.currentThread();
  }

  public static void runOnUiThread(Runnable runnable) {
    if (isOnUiThread()) {
      runnable.run();
      return;
    }
    synchronized (UiThreadUtil.class) {
      if (mainHandler == null) {
        mainHandler = new Handler(Looper.getMainLooper());
      }
    }
    mainHandler.post(runnable);
  }
}
