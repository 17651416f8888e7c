/*
 * Keeps the SDK's process-wide state in static fields. initialize stores the application context
 * and the environment name, opens the database through greenDAO, creates the download initiator
 * and registers activity lifecycle tracking. The getters return that state. The three settings are
 * looked up from system properties on every call, using the stored environment in the key.
 * initialize must therefore run first: until then getContext, getDaoSession and
 * getDownloadApplicationInitiator return null, and setting keys are built with the text "null" in
 * place of the environment.
 */
package com.teldetor.sdk;

import android.app.Application;
import android.content.Context;

import com.teldetor.sdk.common.Constant;
import com.teldetor.sdk.download.DownloadApplicationInitiator;
import com.teldetor.sdk.greendao.DaoMaster;
import com.teldetor.sdk.greendao.DaoSession;
import com.teldetor.sdk.utils.ApplicationLifecycleRegister;

/**
 * Entry point of the SDK. The backend, ELK report and Mux settings of an environment come from the
 * system properties "hbo.&lt;env&gt;.backend", "hbo.&lt;env&gt;.elk" and "hbo.&lt;env&gt;.mux",
 * falling back to "hbo.backend", "hbo.elk" and "hbo.mux".
 */
public class HboSdk {
    private static final String DATABASE_NAME = "hbo_sdk.db";

    public static String mChannelPartnerID;
    public static String mSessionToken;
    public static String cpCustomerID;
    public static String mMultiProfileId;
    /**
     * Starts as the English constant. HboDownloadDelegateImpl copies the current value into each
     * task it fills, so a later change reaches only downloads started after it.
     */
    public static String language = Constant.LANG_ENGLISH;

    private static Context sContext;
    /**
     * The only field that varies the setting keys, and only initialize assigns it.
     */
    private static String sEnv;
    private static DaoSession daoSession;
    private static DownloadApplicationInitiator downloadApplicationInitiator;

    public static void initialize(Application application, String env) {
        sContext = application.getApplicationContext();
        sEnv = env;
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, DATABASE_NAME) {
        };
        // getWritableDb opens the database file on the calling thread, creating it if needed. The
        // single session built from it is then shared through getDaoSession.
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
        downloadApplicationInitiator = new DownloadApplicationInitiator();
        new ApplicationLifecycleRegister().registerActivityLifecycle(application);
    }

    private static String setting(String name) {
        // The environment-specific property wins, and the shared one is only the default. With env
        // "qa" and name "elk", "hbo.qa.elk" is read first and "hbo.elk" after. Both are read again
        // on every call, so properties set after initialize still take effect.
        return System.getProperty("hbo." + sEnv + "." + name, System.getProperty("hbo." + name));
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The Retrofit base URL; it ends with "/".
     */
    public static String getBackendDomain() {
        String domain = setting("backend");
        // Adds a slash only when one is missing, so "host/v1" becomes "host/v1/" and "host/v1/"
        // comes back unchanged.
        return domain.endsWith("/") ? domain : domain + "/";
    }

    public static String getElkDomain() {
        return setting("elk");
    }

    public static String getMuxEnvKey() {
        return setting("mux");
    }

    public static DaoSession getDaoSession() {
        return daoSession;
    }

    public static DownloadApplicationInitiator getDownloadApplicationInitiator() {
        return downloadApplicationInitiator;
    }
}
