package com.teldetor.sdk.bean.response;

public class DownloadUrlRsp {
    private String url;
    private String licenseLink;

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
