/*
 * Bridges IMA ad events, handled by the superclass listener, into a Conviva Client through its
 * session-key API. Each ad gets its own ad session under the content session, and the client's
 * PlayerStateManager is attached to it. That one state manager carries ad player state, bitrate,
 * resolution and player name, and each of those setters acts only while the ad session key is not
 * -1. An optional callback is told when each ad session is created and cleaned. Messages go
 * through the state manager's sendLogMessage when reflection finds it, and to Android Log
 * otherwise.
 */
package com.conviva.imasdkinterface;

import android.util.Log;

import com.conviva.api.Client;
import com.conviva.api.ContentMetadata;
import com.conviva.api.ConvivaException;
import com.conviva.api.SystemSettings;
import com.conviva.api.player.IPlayerInterface;
import com.conviva.api.player.PlayerStateManager;
import com.conviva.sdk.ConvivaSdkConstants;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class CVAIMASdkModuleLegacy extends CVAIMASdkListener implements IPlayerInterface {


    /**
     * Callback for the host app: adSessionCreate gets the new key after the Conviva ad session
     * exists and before the player is attached, and adSessionClean gets the key before the player
     * is detached.
     */
    public interface  AdSdkInterface {
        void adSessionCreate(int adSessionKey);
        void adSessionClean(int adSessionKey);
    }

    /**
     * Reported together with the class's simple name through setModuleNameAndVersion in the
     * constructor.
     */
    public static final String version = "4.0.2.124";
    private String TAG = "CVIMASDK";
    private PlayerStateManager mStateManager;
    private Client mClient;
    private AdSdkInterface mAdSDK;

    private boolean mIsPreloadingEnabled = false;
    /**
     * Set once in the constructor from the reflection lookup, and read by log to choose its route.
     */
    private boolean _mIsSendLogMethodAvailable = false;
    private Method mSendLogMethod;

    public CVAIMASdkModuleLegacy(AdsLoader mAdsLoader, Client client, int contentSessionKey, final String adTagURL,
                                 boolean isPreloadingEnabled, AdSdkInterface adsdk) {
        // The superclass gets a map with a single entry, keyed "Conviva.ad_tag_url", holding the
        // given ad tag URL.
        super(mAdsLoader, contentSessionKey, new HashMap<String, Object>(){
            {
                put("Conviva.ad_tag_url", adTagURL);
            }
        });

        mStateManager = null;
        mClient = null;
        mAdSDK = null;
        mSendLogMethod = null;

        mClient = client;
        mAdSDK = adsdk;
        mIsPreloadingEnabled = isPreloadingEnabled;
        // Runs before mStateManager is assigned, so an error logged further down this constructor
        // still falls back to Android Log.
        _mIsSendLogMethodAvailable = checkIfLogMethodExist();

        if (null != client) {
            try {
                mStateManager = client.getPlayerStateManager();
            } catch (ConvivaException e) {
                // Here mStateManager is still null, so this message goes to Log.e rather than
                // through the state manager.
                log("CVAIMASdkModuleLegacy(): getPlayerStateManager() exception " + e.toString(), SystemSettings.LogLevel.ERROR);
            }
        }
        // With no client, or a failed lookup, the module has no state manager, and every ad player
        // setter below becomes a no-op.
        if (null != mStateManager)
            mStateManager.setModuleNameAndVersion(this.getClass().getSimpleName(), version);
    }
    /**
     * Looks up a public sendLogMessage(String, LogLevel, IPlayerInterface) on PlayerStateManager
     * and caches it in mSendLogMethod. A client library without that method gives
     * NoSuchMethodException, which is swallowed, so the result is just false.
     */
    private boolean checkIfLogMethodExist() {
        final String METHOD_NAME = "sendLogMessage";
        Class[] selectors = new Class[3];
        selectors[0] = String.class;
        selectors[1] = SystemSettings.LogLevel.class;
        selectors[2] = IPlayerInterface.class;

        boolean bResult = false;

        try
        {
            Method m = PlayerStateManager.class.getMethod(METHOD_NAME, selectors);
            if (m != null) {
                mSendLogMethod = m;
                bResult = true;
            }
        }
        catch(NoSuchMethodException e)
        {}

        return bResult;
    }
    /**
     * Passes this module as the player interface in the reflective call. Android Log is used when
     * the method is absent, there is no state manager, or the invoke throws. Only the four listed
     * levels produce output there.
     */
    private void log(String message, SystemSettings.LogLevel level) {
        boolean writeLog = true;
        if(_mIsSendLogMethodAvailable) {
            if((mSendLogMethod != null)  && (mStateManager != null)) {
                // Cleared before the invoke so that only a thrown access or invocation error turns
                // the Android Log fallback back on.
                writeLog = false;

                Object[] args = new Object[3];
                args[0] = message;
                args[1] = level;
                args[2] = this;

                try {
                    mSendLogMethod.invoke(mStateManager, args);
                }
                catch(IllegalAccessException e) {
                    writeLog = true;
                }
                catch(InvocationTargetException e) {
                    writeLog = true;
                }
            }
        }
        if(writeLog) {
            switch (level) {
                case DEBUG:
                    Log.d("CVIMASDK", message);
                    break;
                case INFO:
                    Log.i("CVIMASDK", message);
                    break;
                case WARNING:
                    Log.w("CVIMASDK", message);
                    break;
                case ERROR:
                    Log.e("CVIMASDK", message);
                    break;
            }
        }
    }

    @Override
    public void cleanup() {
        // The superclass is cleaned first and the ad session closed before release, because
        // closing it still calls detachPlayer and mStateManager.reset.
        super.cleanup();

        if (-1 != mAdSessionKey)
            cleanupAdSession();

        try {
            if (null != mStateManager)
                mStateManager.release();
        } catch (ConvivaException e) {
            log("CVIMASDK: Failed to release player state manager: " + e.toString(), SystemSettings.LogLevel.ERROR);
        }
    }

    @Override
    protected void cleanupAdSession() {
        // With no client the key is left unchanged, so a later call can still try again.
        if(mClient == null) {
            Log.e(TAG, "Unable to clean ad session since client is null");
            return;
        }
        // The steps run in order, and the first exception skips the rest. For example, if
        // detachPlayer throws, cleanupSession and reset do not run, yet the key and flags below
        // are still reset so the session is not cleaned twice.
        if (-1 != mAdSessionKey) {
            try {
                if (null != mAdSDK) {
                    mAdSDK.adSessionClean(mAdSessionKey);
                }
                if (null != mClient) {
                    mClient.detachPlayer(mAdSessionKey);
                    mClient.cleanupSession(mAdSessionKey);
                }
                if (null != mStateManager)
                    mStateManager.reset();
            } catch (Exception e) {
                log("CVIMASDK: Failed to cleanup: " + e.toString(), SystemSettings.LogLevel.ERROR);
                e.printStackTrace();
            }
            mAdSessionKey = -1;
            mIsStarted = false;
            mIsPaused = false;
            mIsBuffering = false;
        }
    }

    @Override
    protected void cleanupSlateSession() {
        // Not applicable for Legacy Module
    }

    @Override
    protected void createSlateSession(AdEvent adEvent) {
        // Not applicable for Legacy Module
    }

    @Override
    protected void createAdSession(AdEvent adEvent) {
        // An ad session needs a live content session to hang from, and -1 marks none.
        if(mClient == null || mContentSessionKey == -1) {
            Log.e(TAG, "Unable to create ad session since client is null or content session key is -1");
            return;
        }

        try {
            // Only one ad session is kept open, so any earlier one is closed first, which also
            // sets the key to -1.
            if (-1 != mAdSessionKey)
                cleanupAdSession();
        } catch (Exception e) {
            log("CVIMASDK: Unable to cleanup session: " + e.toString(), SystemSettings.LogLevel.ERROR);
        }
        try {
            ContentMetadata adMetadata = getConvivaAdMetadata(adEvent);

            if (null != mClient) {
                // If this throws, mAdSessionKey stays -1 from the cleanup above, the callback and
                // attach are skipped, and the ad player setters stay inactive.
                mAdSessionKey = mClient.createAdSession(mContentSessionKey, adMetadata);
            }

            if (null != mAdSDK) {
                mAdSDK.adSessionCreate(mAdSessionKey);
            }

            if (null != mClient) {
                mClient.attachPlayer(mAdSessionKey, mStateManager);
            }
        } catch (Exception e) {
            log("CVIMASDK: Failed to create ad session: " + e.toString(), SystemSettings.LogLevel.ERROR);
            e.printStackTrace();
        }
    }

    @Override
    protected void handleAdError(ContentMetadata adMetadata, String clientMessage) {
        if(null != mClient) {
            try {
                // A short-lived ad session carries the fatal error and is then closed.
                // mAdSessionKey and the attached player are left alone. If reportError throws,
                // cleanupSession is skipped.
                int errorSessionKey = mClient.createAdSession(mContentSessionKey, adMetadata);
                mClient.reportError(errorSessionKey, clientMessage, Client.ErrorSeverity.FATAL);
                mClient.cleanupSession(errorSessionKey);
            } catch (ConvivaException e) {
                log("CVIMASDK: Exeption while handleAdError: " + e.toString(), SystemSettings.LogLevel.ERROR);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void reportAdError(String errorMessage, boolean isFatalError) {
        if(mClient == null) {
            Log.e(TAG, "Unable to report error since client is null");
            return;
        }

        // Reported against whatever ad session key is current at the time.
        Client.ErrorSeverity errorLevel = isFatalError ? Client.ErrorSeverity.FATAL : Client.ErrorSeverity.WARNING;
        try {
            mClient.reportError(mAdSessionKey, errorMessage, errorLevel);
        } catch (Exception e) {
            log("CVIMASDK: Failed to report error: " + e.toString(), SystemSettings.LogLevel.ERROR);
            e.printStackTrace();
        }
    }

    @Override
    protected void sendCustomEvent(String eventName, Map<String, Object> contentInfo, int sessionKey) {
        if (null != mClient)
        {
            try {
                // Always send to content session
                mClient.sendCustomEvent(mContentSessionKey, eventName, contentInfo);
            } catch (ConvivaException e) {
                log("CVIMASDK: Failed to send custom event: " + e.toString(), SystemSettings.LogLevel.ERROR);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setAdPlayerBitrate(int bitrate) {
        if ((null != mStateManager) && (-1 != mAdSessionKey) && (bitrate > 0)) {
            try {
                // Positive values are cached in mAdBitrate, so repeats are not resent. For
                // example, calls with 800, 800 and 1200 send only 800 and 1200.
                if (bitrate != mAdBitrate) {
                    mAdBitrate = bitrate;
                    mStateManager.setBitrateKbps(mAdBitrate);
                }
            } catch (ConvivaException e) {
                log("CVIMASDK: Failed to setbitrate: " + e.toString(), SystemSettings.LogLevel.ERROR);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setAdPlayerNameAndVersion(String playerName, String playerVersion) {
        if((null != mStateManager) && (-1 != mAdSessionKey))
        {
            mStateManager.setPlayerVersion(playerVersion);
            mStateManager.setPlayerType(playerName);
        }
    }

    @Override
    protected void setAdPlayerState(ConvivaSdkConstants.PlayerState adPlayerState) {
        if ((null != mStateManager) && (-1 != mAdSessionKey)) {
            try {
                mStateManager.setPlayerState(PlayerStateManager.PlayerState.valueOf(adPlayerState.toString()));
            }catch (ConvivaException e) {
                log("CVIMASDK: Failed to setplayer state: " + e.toString(), SystemSettings.LogLevel.ERROR);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setAdResolution(int width, int height) {
        if ((null != mStateManager) && (-1 != mAdSessionKey)) {
            try {
                mStateManager.setVideoWidth(width);
                mStateManager.setVideoHeight(height);
            } catch (ConvivaException e) {
                log("CVIMASDK: Failed to ad resolution: " + e.toString(), SystemSettings.LogLevel.ERROR);
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void skipAd() {
        if(null != mClient) {
            try {
                // Sent before cleanupAdSession, because cleanup sets mAdSessionKey to -1.
                mClient.sendCustomEvent(mAdSessionKey, "AD_SKIPPED", null);
            } catch (ConvivaException e) {
                log("CVIMASDK: Failed to send custom event: " + e.toString(), SystemSettings.LogLevel.ERROR);
                e.printStackTrace();
            }
        }

        cleanupAdSession();
    }

    /**
     * Later ad sessions and custom events use the new content key, while an ad session already
     * open is left as it is.
     */
    public void updateContentSessionKey(int contentSessionKey) {
        mContentSessionKey = contentSessionKey;
    }
}
