/*
 * Playback lookup result: a numeric code and message with the stream URL and license link. The
 * code reads 0 when absent, and both links stay null when unset.
 */
package com.teldetor.sdk.bean.response;

public class PlaybackUrlBean {
    private int code;
    private String message;
    private String url;
    private String licenseLink;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLicenseLink() {
        return licenseLink;
    }

    public void setLicenseLink(String licenseLink) {
        this.licenseLink = licenseLink;
    }
}
