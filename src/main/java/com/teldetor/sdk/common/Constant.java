/*
 * Shared string keys, language codes in two forms (short UI codes and three-letter upper-case
 * codes under the SQL prefix), a fixed profile id, a feature flag and storage folder names used
 * across the SDK.
 */
package com.teldetor.sdk.common;

/**
 * 字段常量
 */
public interface Constant {
    /**
     * 语言首选项
     */
    String LANGUAGE = "language";
    /**
     * 家长锁
     */
    String PARENTAL_CONTROLS = "parental_controls";

    /**
     * user bean
     */
    String USER_BEAN = "user_bean";

    /**
     * 多用户id
     */
    String MULTIPROFILEID = "0";

    String LANG_ENGLISH = "en";
    String LANG_MALAY = "mal";
    String LANG_INDONESIA = "idn";


    /**
     * slate 480p support
     */
    boolean IS_SUPPORT_SLATE_480P = false;

    String SQL_ENG = "ENG";
    String SQL_MAL = "MAL";
    String SQL_IND = "IND";
    String SQL_THA = "THA";
    String SQL_CHN = "CHN";
    String SQL_CHI = "CHI";


    String LANG_CHINESE = "zh-Hans";
    String LANG_TRADITIONAL_CHINESE_HK = "zh-Hant";
    String LANG_TRADITIONAL_CHINESE_TW = "zh-Hant-TW";


    /**
     * StorageUtils resolves this as a folder under the app storage root, where .pem files are
     * kept.
     */
    String DOWNLOAD_PEM_DIRECTORY = "exo_pem";
    String DOWNLOAD_CONTENT_DIRECTORY = "exo_downloads";


    String AUDIO_MAPPER = "audio mapper";
    String SUBTITLE_MAPPER = "subtitle mapper";

}
