/*
 * Hosts the React Native component "videoapp" and wires native behavior around it. On creation it
 * sets orientation from the physical screen size and starts root checks that replace the whole
 * task with DeviceRootedActivity. It also configures the ad and cast SDKs and registers a
 * screen-off receiver. The isInPictureInPictureMode and mediaSession fields are shared by the
 * lifecycle callbacks and the receiver. onUserLeaveHint creates the session and enters
 * picture-in-picture, and onStop or a screen-off in that mode stops playback and releases the
 * session.
 */
package com.zenrafen

import android.annotation.TargetApi
import android.app.PictureInPictureParams
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.media.session.MediaSessionCompat
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactApplicationContext
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.gms.cast.framework.CastContext
import com.inmobi.sdk.InMobiSdk
import com.zenrafen.common.constants.utils.RootUtils
import com.zenrafen.player.ConvivaAnalyticsService
import com.zenrafen.player.PlayerUtils
import com.zenrafen.player.rn.ReactPlayerViewManager
import com.pubmatic.sdk.common.OpenBidSDK
import com.reactnative.googlecast.api.RNGCCastContext
import com.rootdetection.RootDetector
import com.scottyab.rootbeer.RootBeer
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView

import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.Executors

import kotlin.math.pow
import kotlin.math.sqrt

import org.devio.rn.splashscreen.SplashScreen
import org.json.JSONException
import org.json.JSONObject

class MainActivity : ReactActivity() {
    companion object{
        private val TAG = MainActivity::class.java.simpleName
        @JvmField
        val MENU_CAST = R.menu.cast
    }
    private var mediaSession: MediaSessionCompat? = null
    private var isSplashScreenShown = false
    private var isInPictureInPictureMode = false
    /**
     * Registered in onCreate and unregistered in onDestroy. On screen-off during
     * picture-in-picture it tears the session down and moves the task back; otherwise it only
     * tells the player that the screen locked.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {

            if (intent == null) return
            if (Intent.ACTION_SCREEN_OFF == intent.getAction()) {
                if (isInPictureInPictureMode) {
                    getPlayerViewManager()?.stopPlayback()
                    mediaSession?.release()
                    moveTaskToBack(false)
                } else {
                    getPlayerViewManager()?.onScreenLocked()
                }
            }
        }

    }

    override fun getMainComponentName(): String = "videoapp"

    override fun createReactActivityDelegate(): ReactActivityDelegate =
            object: ReactActivityDelegate(this, mainComponentName) {
                // The gesture-handler root view wraps the React root so gesture-handler components
                // in JS can receive touches.
                override fun createRootView(): ReactRootView {
                    return RNGestureHandlerEnabledRootView(this@MainActivity)
                }
            }

    /**
     * Runs on every onCreate and configuration change. Either check alone can open
     * DeviceRootedActivity, and nothing happens when neither reports root.
     */
    private fun checkRootedDevice() {
        RootDetector.from(this).detect { isRooted ->
            if (isRooted) {
                goToDeviceRootedActivity()
            }
        }

        // The RootBeer probes run off the main thread on a new single-thread executor. A hit only
        // counts when RootUtils.isDeviceRooted() also returns true, and the redirect is posted
        // back to the UI thread.
        Executors.newSingleThreadExecutor().execute {
            val rootBeer = RootBeer(this)

            if (rootBeer.detectRootManagementApps() || rootBeer.detectPotentiallyDangerousApps() || rootBeer.checkForSuBinary() ||
                rootBeer.checkForDangerousProps() || rootBeer.checkForRWPaths() || rootBeer.detectTestKeys() ||
                rootBeer.checkSuExists() || rootBeer.checkForRootNative() || rootBeer.checkForMagiskBinary() ||
                rootBeer.detectRootCloakingApps() || rootBeer.checkForBusyBoxBinary()
            ) {
                RootUtils.isDeviceRooted().let {
                    if (it) {
                        runOnUiThread {
                            goToDeviceRootedActivity()
                        }
                    }
                }
            }
        }
    }

    private fun goToDeviceRootedActivity() {
        val intent = Intent(this, DeviceRootedActivity::class.java);
        // CLEAR_TASK together with NEW_TASK finishes every activity in the task, this one
        // included, so back cannot return to the app.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Broadcasts the new Configuration, a Parcelable, under the action
        // "onConfigurationChanged" for any receiver of that action, then repeats the root check.
        val configIntent = Intent("onConfigurationChanged")
        configIntent.putExtra("newConfig", newConfig)
        sendBroadcast(configIntent)
        checkRootedDevice()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val windowManager: WindowManager = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        // Orientation is requested before super.onCreate. Tablets, as isTablet decides, may rotate
        // freely, and other devices stay in portrait.
        if(this.isTablet(windowManager)){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
            }else{
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        checkRootedDevice()
        // Passing null instead of savedInstanceState means no saved view or fragment state is
        // restored when the activity is recreated.
        super.onCreate(null)
        initFireBase()
        window.decorView.setBackgroundColor(Color.BLACK)
        
        // Consent for InMobiSdk.init is marked available with "gdpr" set to "0". A JSONException
        // is only printed, and init still runs with whatever was put.
        val consent = JSONObject()
        try {
            consent.put("gdpr_consent_available",true)
            consent.put("gdpr","0")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        InMobiSdk.init(this, "YOUR_INMOBI_ACCOUNT_ID", consent)
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG)
        // The store URL goes into the user data handed to OpenBidSDK. A malformed URL leaves it
        // unset, but the user data is still passed on.
        var userData = com.pubmatic.sdk.common.models.UserData()
        try {
            userData.setStoreURL(URL("https://play.google.com/store/apps/details?id=com.zenrafen"))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        OpenBidSDK.setUserData(userData)
        OpenBidSDK.setTestMode(true)
        OpenBidSDK.setLogEnabled(true)
        CastContext.getSharedInstance(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(mReceiver, intentFilter)
    }

    private fun initFireBase() {

    }

    private fun initSplashScreen() {
        isSplashScreenShown = true;
        SplashScreen.show(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
        ConvivaAnalyticsService.release()
    }

    /**
     * Controls are hidden on entering picture-in-picture. The flag is updated only when a player
     * view manager is found; otherwise it keeps its old value.
     */
    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean , newConfig: Configuration?) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        val playerViewManager = getPlayerViewManager()
        if (playerViewManager != null) {
            if (isInPictureInPictureMode) {
                playerViewManager.hidePlayerControls()
            }
            this.isInPictureInPictureMode = isInPictureInPictureMode
            playerViewManager.onPictureInPictureModeChanged(isInPictureInPictureMode)
        }
    }

    override fun onResume() {
        super.onResume()
        if (getPlayerViewManager() != null) {
            ConvivaAnalyticsService.reportAppForegrounded()
        }
    }

    override fun onStop() {
        super.onStop()
        val playerViewManager = getPlayerViewManager()
        // Stopping while in picture-in-picture, for example when the PiP window is closed, halts
        // playback and frees the media session. Otherwise only a background event is reported.
        if (playerViewManager != null && isInPictureInPictureMode) {
            playerViewManager.stopPlayback()
            mediaSession?.release()
        }else if (playerViewManager != null) {
            ConvivaAnalyticsService.reportAppBackgrounded()
        }
    }


    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        // Picture-in-picture params need API 26. PlayerUtils.hasPIPPermissions must pass and the
        // player must report canEnterPip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!PlayerUtils.hasPIPPermissions(this)) {
                return
            }
            val playerViewManager = getPlayerViewManager()
            if (playerViewManager != null && playerViewManager.canEnterPip) {
                // A new MediaSessionCompat is created on each entry and bound to the player
                // through MediaSessionConnector, so system media controls drive playback. onStop
                // or screen-off releases it.
                mediaSession = MediaSessionCompat(this, packageName)
                mediaSession?.setActive(true)
                MediaSessionConnector(mediaSession!!).setPlayer(playerViewManager.getPlayerInstance())
                enterPip()
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun enterPip() {
        val paramsBuilder = PictureInPictureParams.Builder()
        enterPictureInPictureMode(paramsBuilder.build())
    }


    /**
     * Scans the view managers created from the React instance's packages for "MaxStreamPlayer",
     * ignoring case, using the application context when no React context exists yet. Any
     * exception, including a failed cast, yields null, which every caller treats as no player.
     */
    private fun getPlayerViewManager(): ReactPlayerViewManager? {
        try {
            val reactContext = reactNativeHost.reactInstanceManager
                    .currentReactContext
            val reactApplicationContext = reactContext as? ReactApplicationContext ?: ReactApplicationContext(applicationContext)
            val viewManagers = reactNativeHost.reactInstanceManager
                    .createAllViewManagers(reactApplicationContext)
            for (viewManager in viewManagers) {
                if (viewManager.name.equals("MaxStreamPlayer", ignoreCase = true)) {
                    return viewManager as ReactPlayerViewManager
                }
            }
        } catch (e: Exception) {}

        return null
    }

    /**
     * Computes the diagonal in inches as real pixels over per-axis dpi, and counts a device as a
     * tablet above 6.9 and up to 18.0. For example, 1080x2400 at 400 dpi gives 2.7 by 6.0, about
     * 6.58, so not a tablet. 1200x1920 at 224 dpi gives about 10.1, so a tablet.
     */
    private fun isTablet(windowManager: WindowManager?): Boolean {
        if (windowManager == null) return false
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getRealMetrics(metrics);
        val widthInches = metrics.widthPixels.toDouble() / metrics.xdpi;
        val heightInches = metrics.heightPixels.toDouble() / metrics.ydpi;
        val diagonal = sqrt(widthInches.pow(2.0) + heightInches.pow(2.0))
        return diagonal > 6.9 && diagonal <= 18.0
    }

    override fun setContentView(view: View?) {
        // Each setContentView overload routes the view or layout through RNGCCastContext, built on
        // a new ReactApplicationContext around this activity, and installs the view it returns.
        super.setContentView(RNGCCastContext.getInstance(ReactApplicationContext(this)).setContentView(this, view))
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(RNGCCastContext.getInstance(ReactApplicationContext(this)).setContentView(this, view), params)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(RNGCCastContext.getInstance(ReactApplicationContext(this)).setContentView(this, layoutResID))
    }
}
