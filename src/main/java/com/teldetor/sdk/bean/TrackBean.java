/*
 * Describes one selectable track: an Integer pair, a code, a language name and a default flag.
 */
package com.teldetor.sdk.bean;

import android.util.Pair;

public class TrackBean {
    /**
     * android.util.Pair has final fields, so changing either number means setting a new Pair.
     */
    private Pair<Integer, Integer> pair;
    private String code;
    private String language;
    private boolean isDefault;

    public Pair<Integer, Integer> getPair() {
        return pair;
    }

    public void setPair(Pair<Integer, Integer> pair) {
        this.pair = pair;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }
    public TrackBean() {
    }

    /**
     * Leaves language null and isDefault false until they are set separately.
     */
    public TrackBean(Pair<Integer, Integer> pair, String code) {
        this.pair = pair;
        this.code = code;
    }
}
