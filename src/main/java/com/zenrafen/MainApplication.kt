/*
 * Sets up the process for the React Native app. It gives the React host a fixed list of native
 * packages and the JS entry module "index", and installs MultiDex before anything else runs. In
 * onCreate it initializes native loading, the player user agent, open measurement, third-party
 * SDKs, the cast receiver id and analytics. It also builds ExoPlayer data source factories that
 * send the user agent captured in onCreate.
 */
package com.zenrafen

import android.app.Application
import android.content.Context
import android.util.Log

import androidx.multidex.MultiDex

import cl.json.RNSharePackage
import com.AlexanderZaytsev.RNI18n.RNI18nPackage
import com.BV.LinearGradient.LinearGradientPackage
import com.adjust.nativemodule.AdjustPackage
import com.apsl.versionnumber.RNVersionNumberPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.github.wumke.RNExitApp.RNExitAppPackage
import com.github.yamill.orientation.OrientationPackage
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import com.google.android.exoplayer2.util.Util
import com.iab.omid.library.zenrafen.Omid
import com.teldetor.sdk.HboSdk
import com.jobeso.PickerPackage
import com.learnium.RNDeviceInfo.RNDeviceInfo
import com.localz.LocalzReactPackage
import com.lugg.RNCConfig.RNCConfigPackage
import com.zenrafen.RNCustomTabs.RNCustomTabsPackage
import com.zenrafen.ReactModule.CookiePackage
import com.zenrafen.player.ConvivaAnalyticsService
import com.zenrafen.player.WebViewPlayer.CustomWebViewPackage
import com.zenrafen.player.hbo.SPUtils
import com.zenrafen.player.rn.PlayerReactPackage
import com.zenrafen.smsretriever.SMSRetrieverPackage
import com.zenrafen.videoSplashScreen.VideoSplashScreenPackage
import com.oblador.keychain.KeychainPackage
import com.reactcommunity.rndatetimepicker.RNDateTimePickerPackage
import com.reactnative.googlecast.GoogleCastOptionsProvider
import com.reactnative.googlecast.GoogleCastPackage
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage
import com.reactnativecommunity.clipboard.ClipboardPackage
import com.reactnativecommunity.geolocation.GeolocationPackage
import com.reactnativecommunity.netinfo.NetInfoPackage
import com.reactnativecommunity.webview.RNCWebViewPackage
import com.rpt.reactnativecheckpackageinstallation.CheckPackageInstallerPackage
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage
import com.swmansion.reanimated.ReanimatedPackage
import com.swmansion.rnscreens.RNScreensPackage
import com.th3rdwave.safeareacontext.SafeAreaContextPackage
import com.zoontek.rnpermissions.RNPermissionsPackage

import info.applike.advertisingid.RNAdvertisingIdPackage

import io.invertase.firebase.analytics.ReactNativeFirebaseAnalyticsPackage
import io.invertase.firebase.app.ReactNativeFirebaseAppPackage
import io.invertase.firebase.crashlytics.ReactNativeFirebaseCrashlyticsPackage
import io.invertase.firebase.messaging.ReactNativeFirebaseMessagingPackage

import org.devio.rn.splashscreen.SplashScreenReactPackage

class MainApplication : Application(), ReactApplication {
  private var userAgent: String? = null

  companion object {
    /**
     * Application context set at the start of onCreate and null before it; it is also the context
     * handed to the analytics service.
     */
    var sContext: Context? = null
    private val BANDWIDTH_METER = DefaultBandwidthMeter()
  }

  private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
      // With developer support off, the host uses no dev menu or development server and loads the
      // bundled JavaScript.
      override fun getUseDeveloperSupport():Boolean {
          return false
      }

      // Each call builds a new list. Every native module and view manager visible to JS comes from
      // these packages, and MainActivity finds its "MaxStreamPlayer" view manager by scanning the
      // managers they create.
      override fun getPackages():MutableList<ReactPackage> {
          return mutableListOf(MainReactPackage(),
                  RNCWebViewPackage(),
                  RNVersionNumberPackage(),
                  RNDeviceInfo(),
                  SplashScreenReactPackage(),
                  LinearGradientPackage(),
                  KeychainPackage(),
                  RNI18nPackage(),
                  RNCConfigPackage(),
                  AdjustPackage(),
                  DeepLinkPackage(),
                  OrientationPackage(),
                  PlayerReactPackage(),
                  RNExitAppPackage(),
                  LocalzReactPackage(),
                  RNAdvertisingIdPackage(),
                  CookiePackage(),
                  RNCustomTabsPackage(),
                  CustomWebViewPackage(),
                  SMSRetrieverPackage(),
                  ReactNativeFirebaseAppPackage(),
                  ReactNativeFirebaseAnalyticsPackage(),
                  ReactNativeFirebaseMessagingPackage(),
                  ReactNativeFirebaseCrashlyticsPackage(),
                  AsyncStoragePackage(),
                  GeolocationPackage(),
                  NetInfoPackage(),
                  RNGestureHandlerPackage(),
                  ReanimatedPackage(),
                  RNScreensPackage(),
                  SafeAreaContextPackage(),
                  RNPermissionsPackage(),
                  GoogleCastPackage(),
                  RNDateTimePickerPackage(),
                  PickerPackage(),
                  RNSharePackage(),
                  ClipboardPackage(),
                  CheckPackageInstallerPackage(),
                  VideoSplashScreenPackage())
      }

      override fun getJSMainModuleName(): String {
          return "index"
      }
  }

  override fun getReactNativeHost(): ReactNativeHost {
      return mReactNativeHost
  }

  override fun attachBaseContext(base:Context) {
      super.attachBaseContext(base)
        // MultiDex is installed in attachBaseContext so it runs before onCreate or any code from
        // secondary dex files.
        MultiDex.install(this)
  }

  /**
   * Wraps the HTTP factory in a DefaultDataSourceFactory, which also opens local file, asset and
   * content URIs. It reports transfers to the given listener, which may be null.
   */
  fun buildDataSourceFactory(bandwidthMeter: TransferListener?): DataSource.Factory {
      return DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataSourceFactory())
  }

  fun buildHttpDataSourceFactory(): HttpDataSource.Factory {
      // A user agent that is still null, as before onCreate, is replaced by an empty string.
      return DefaultHttpDataSourceFactory(if (userAgent == null ) "" else userAgent as String,)
  }

  override fun onCreate() {
    super.onCreate()
    // Set first so every step below, analytics included, sees a non-null context.
    MainApplication.sContext = applicationContext
    // SoLoader must be initialized before React Native loads its native libraries; false turns
    // native exopackage off.
    SoLoader.init(this, false)
    // Combines the name "MaxStreamPlayer" with app version and device details into the string
    // later sent by buildHttpDataSourceFactory.
    userAgent = Util.getUserAgent(this, "MaxStreamPlayer")
    setupOpenMeasurement()
    HboSdk.initialize(this, "pro")
    // Runs on every process start, so the value under key "JWT" is removed each time the app
    // process begins.
    SPUtils.remove("JWT");

    // The receiver id string is looked up by resource name at runtime. If no
    // "cast_receiver_production" string exists, getIdentifier returns 0, getString throws, and
    // startup fails.
    GoogleCastOptionsProvider.setReceiverId(getString(resources.getIdentifier("cast_receiver_production",
                    "string",
                    packageName)))
    ConvivaAnalyticsService.initializeAnalytics(sContext)
  }

  /**
   * Activates open measurement with the library's own version. A false result is only logged and
   * an IllegalArgumentException only printed, so startup continues either way.
   */
  private fun setupOpenMeasurement() {
    try {
      val isPartnerInitialized = Omid.activateWithOmidApiVersion(Omid.getVersion(), applicationContext)
      if (!isPartnerInitialized) {
        Log.d("Open Measurement", "setupOpenMeasurement: failed to instantiate");
      }
    } catch (ex: IllegalArgumentException) {
      ex.printStackTrace();
    }
  }
}
