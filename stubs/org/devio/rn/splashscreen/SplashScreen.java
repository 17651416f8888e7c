// Stand-in for the splash screen community package (see README): shows a plain dialog over the
// activity until hide is called.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;

public class SplashScreen {
  private static Dialog splashDialog;

  public static void show(Activity activity) {
    activity.runOnUiThread(() -> {
      if (!activity.isFinishing()) {
        splashDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        splashDialog.setCancelable(false);
        splashDialog.show();
      }
    });
  }
}
