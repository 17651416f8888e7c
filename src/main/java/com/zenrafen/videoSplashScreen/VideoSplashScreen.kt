/*
 * Shows a non-cancelable dialog over the activity that plays a bundled splash video, muted, with
 * ExoPlayer. When playback ends, it closes the dialog and emits "onSplashVideoEnded" to JS. show
 * keeps the activity weakly, builds the dialog from the launch_screen layout on the UI thread and
 * starts the player. PlayerEventListener drives the rest: at the end of playback it calls hide and
 * sends the event. On a player error it swaps the video view for the logo and finishes one second
 * later. hide dismisses the dialog and releases the player. The video picked depends on screen
 * diagonal and requested orientation.
 */
package com.zenrafen.videoSplashScreen

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.RawResourceDataSource
import com.google.android.exoplayer2.util.Util
import com.zenrafen.R
import com.zenrafen.player.rn.IReactNativeEventEmitter
import java.lang.ref.WeakReference
import kotlin.math.pow
import kotlin.math.sqrt

class VideoSplashScreen(val reactApplicationContext: ReactApplicationContext) {
    private var mSplashDialog: Dialog? = null
    private var mActivity: WeakReference<Activity>? = null
    private var player: SimpleExoPlayer? = null
    private var playerView:PlayerView? = null
    private var logoImageView:ImageView? = null
    private val SPLASH_VIDEO_ENDED_EVENT = "onSplashVideoEnded"

    /**
     * Returns a raw resource id. Phones, and any call without a live activity, get the mobile
     * video. Tablets get the portrait video unless the activity requests one of the three
     * landscape orientations listed, so sensor-driven or unspecified orientations still get
     * portrait.
     */
    private fun getRawVideoUri(): Int {
        val activity = mActivity?.get()
        val isTablet = activity != null && isTablet(activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
        var videoId = R.raw.splash_video_mobile;
        if (isTablet) {
            videoId = R.raw.splash_video_tablet_portrait;
            when (activity?.requestedOrientation) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE -> videoId = R.raw.splash_video_tablet_landscape;
            }
        }
        return videoId;
    }

    private fun initializePlayer(playerView: PlayerView?) {
        // Nothing is built if the activity has already been collected.
        val activity = mActivity?.get() ?: return;
        val eventListener = PlayerEventListener();
        player = SimpleExoPlayer.Builder(activity, DefaultRenderersFactory(activity)).setTrackSelector(DefaultTrackSelector()).build();
        playerView?.player = player
        val userAgent: String = Util.getUserAgent(activity, activity.application.packageName);
        val raw = RawResourceDataSource.buildRawResourceUri(getRawVideoUri());
        val dataSourceFactory = DefaultDataSourceFactory(activity, userAgent);
        val videoSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(raw);
        // Playback starts once prepared, and the zero volume keeps it silent.
        player?.setPlayWhenReady(true);
        player?.setVolume(0.0f);
        player?.prepare(videoSource);
        player?.addListener(eventListener);
    }

    private fun releasePlayer() {
        // Clearing the field makes a later hide skip the release.
        if (player != null) {
            player?.release();
            player = null;
        }
    }

    /**
     * Inner so it can reach the dialog's views, the weak activity and hide.
     */
    inner class PlayerEventListener: Player.EventListener, IReactNativeEventEmitter {
        private fun onVideoError() {
            playerView?.visibility = View.GONE
            logoImageView?.visibility = View.VISIBLE
            // Handler() binds to the calling thread's looper. The one-second delay keeps the logo
            // on screen before the splash closes.
            Handler().postDelayed(Runnable {
                this.onVideoFinish();
            }, 1000);
        }

        private fun onVideoFinish() {
            val activity = mActivity?.get()
            // The activity may be null here; hide then checks the weak reference itself. The event
            // below is sent however hide returns.
            hide(activity);
            val writableMap = WritableNativeMap()
            writableMap.putBoolean("finish", true)
            sendJSEvent(SPLASH_VIDEO_ENDED_EVENT, writableMap);
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // Only the ended state acts; idle, buffering and ready changes, and playWhenReady, are
            // ignored.
            when (playbackState) {
                // 4: playback has ended
                4 ->  this.onVideoFinish()
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            error.printStackTrace()
            error.message?.let { Log.d("##SPLASH VIDEO ERROR", it) };
            // An error does not finish at once; the logo fallback calls onVideoFinish one second
            // later.
            this.onVideoError();
        }

        override fun sendJSEvent(eventName: String?, params: Any?) {
            // Null names are dropped. This emitter does not check for an active JS instance before
            // emitting.
            if (eventName != null) {
                reactApplicationContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                    .emit(eventName, params)
            }
        }
    }

    fun hide(activity: Activity?) {
        // With no activity passed and no earlier show, there is nothing to dismiss.
        if (activity == null) {
            if (mActivity == null) return;
        }
        val currentActivity = activity ?: mActivity!!.get()
        if (currentActivity == null) {
            return
        }
        val tempActivity: Activity = currentActivity
        // Dismissal is posted to the UI thread, while releasePlayer below runs at once on the
        // caller's thread. When called from another thread, the player can therefore be released
        // before the dialog closes.
        tempActivity.runOnUiThread {
            if (mSplashDialog != null && mSplashDialog!!.isShowing) {
                // A finishing activity's window is going away, so dismiss is skipped but the
                // reference is still cleared.
                if (!currentActivity.isFinishing) {
                    mSplashDialog!!.dismiss()
                }
                mSplashDialog = null
            }
        }
        releasePlayer()
    }

    fun show(activity: Activity?,  theme: Int) {
        if (activity == null) {
            return
        }
        // Held weakly so the splash does not keep a destroyed activity alive.
        mActivity = WeakReference<Activity>(activity)
        val tempActivity = activity
        tempActivity.runOnUiThread {
            if (!activity.isFinishing) {
                mSplashDialog = Dialog(activity, theme)
                mSplashDialog?.setContentView(R.layout.launch_screen)

                playerView = mSplashDialog?.findViewById(R.id.videoView)
                logoImageView = mSplashDialog?.findViewById(R.id.logoImageView)
                // The splash starts in video mode; onVideoError swaps these two visibilities.
                playerView?.visibility = View.VISIBLE;
                logoImageView?.visibility = View.GONE
                initializePlayer(playerView);

                // Back presses cannot close the splash; only hide does.
                mSplashDialog?.setCancelable(false)
                if (!mSplashDialog!!.isShowing) {
                    mSplashDialog?.show()
                }
            }
        }
    }

    /**
     * JvmOverloads also gives Java callers show(activity), which uses the non-fullscreen theme.
     */
    @JvmOverloads
    fun show(activity: Activity?, fullScreen: Boolean = false) {
        show(
            activity,
            if (fullScreen) R.style.SplashScreen_Fullscreen else R.style.SplashScreen_SplashTheme
        );
    }

    /**
     * Each axis is converted to inches as real pixels over physical dpi. For example, 1200x1920 at
     * 224 dpi gives 5.36 by 8.57 in, about 10.1 in diagonal, so a tablet. 1080x2340 at 420 dpi
     * gives 2.57 by 5.57 in, about 6.1 in, so a phone. Only diagonals above 6.9 and up to 18.0
     * count, and a missing window manager counts as a phone.
     */
    private fun isTablet(windowManager: WindowManager?): Boolean {
        if (windowManager == null) {
            return false;
        }
        val metrics = DisplayMetrics()
        // getRealMetrics includes the system bars, so the whole panel is measured.
        windowManager.defaultDisplay.getRealMetrics(metrics)
        val widthInches  = metrics.widthPixels.toDouble() / metrics.xdpi
        val heightInches  = metrics.heightPixels.toDouble() / metrics.ydpi
        val diagonalInches  = sqrt((widthInches.toDouble().pow(2.0) + heightInches.toDouble().pow(2.0)))
        return (diagonalInches  > 6.9 && diagonalInches  <= 18.0);
    }
}
