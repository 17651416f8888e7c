/*
 * Title of a content item in one language; DownloadTaskBean matches lang case-insensitively and
 * reads name.
 */
package com.teldetor.sdk.bean.response;

public class TitleInformationsBean {
    private String lang;
    private String name;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
