package com.teldetor.sdk.bean.response;

/**
 * Where and how long a content may be downloaded, with what the download keeps of the content.
 */
public class DownloadUrlRsp {
    private String url;
    private String licenseLink;
    private String contentType;
    private String tvseriesId;
    private int seasonNumber;
    private int episodeNumber;
    private String thumbnail;
    private long downloadExpiryMillisecond;
    private long watchExpiryMillisecond;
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

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getTvseriesId() {
        return tvseriesId;
    }

    public void setTvseriesId(String tvseriesId) {
        this.tvseriesId = tvseriesId;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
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
