/*
 * Identifies one content item by ID and type, with its season and episode numbers and the ID of
 * its series. SearchResultBean and SeriesDetailResp hold lists of it, and DownloadUrlRsp extends
 * it to add download details.
 */
package com.teldetor.sdk.bean.response;

public class ContentBean {
    private String contentId;
    /**
     * Primitive int, so an unset season or episode reads as 0 rather than null.
     */
    private int seasonNumber;
    private int episodeNumber;
    private String contentType;
    private String tvseriesId;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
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
}
