/*
 * Inherits content ID, type, season, episode and series ID from ContentBean. It adds the media
 * URL, license link, thumbnail, two expiry durations and the title metadata.
 */
package com.teldetor.sdk.bean.response;

/**
 * Where and how long a content may be downloaded, with the content that the download keeps.
 */
public class DownloadUrlRsp extends ContentBean {
    private String url;
    private String licenseLink;
    private String thumbnail;
    /**
     * A duration in milliseconds, not a point in time. DownloadTaskBean keeps a field of the same
     * name, and its renew adds that field to the current time to get fileExpirationTime, e.g.
     * 1,000 + 86,400,000 = 86,401,000.
     */
    private long downloadExpiryMillisecond;
    /**
     * Primitive long, so it reads 0 when absent.
     */
    private long watchExpiryMillisecond;
    /**
     * Holds the per-language titles that DownloadTaskBean.getTitleInformation searches.
     */
    private MetadataBean metadata;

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

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getDownloadExpiryMillisecond() {
        return downloadExpiryMillisecond;
    }

    public void setDownloadExpiryMillisecond(long downloadExpiryMillisecond) {
        this.downloadExpiryMillisecond = downloadExpiryMillisecond;
    }

    public long getWatchExpiryMillisecond() {
        return watchExpiryMillisecond;
    }

    public void setWatchExpiryMillisecond(long watchExpiryMillisecond) {
        this.watchExpiryMillisecond = watchExpiryMillisecond;
    }

    public MetadataBean getMetadata() {
        return metadata;
    }

    public void setMetadata(MetadataBean metadata) {
        this.metadata = metadata;
    }
}
