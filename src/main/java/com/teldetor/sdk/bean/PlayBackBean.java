/*
 * Carries what playback of one title uses: its ids, display text, genres, rating, stream URL and
 * licence link, position and duration, and season and episode numbers. Every field is a plain get
 * and set pair, with two exceptions. setPositionAndDuration updates the position and length
 * together, and isHboLive derives the live case from type alone.
 */
package com.teldetor.sdk.bean;

public class PlayBackBean {
    private String seriesId;
    /**
     * An int, so it reads 0 until set, like episodeNumber and season.
     */
    private int advisoryTheme;
    private String title;
    private String subTitle;
    private String contentId;
    /**
     * The only input to isHboLive.
     */
    private String type;
    private String genre;
    private String secondaryGenre;
    private String url;
    private String licenseLink;
    private String advisoryImage;
    private String thumbnail;
    private String rating;
    /**
     * Written together with lastContinueWatchTime by setPositionAndDuration.
     */
    private long duration;
    /**
     * setPositionAndDuration stores its position argument here, so this field holds the current
     * position as well as a resume point.
     */
    private long lastContinueWatchTime;
    private int episodeNumber;
    /**
     * Both season and episodeNumber stay 0 when nothing sets them, since an int has no null.
     */
    private int season;
    private boolean isOnline;
    private boolean isFree;
    /**
     * Like isOnline and isFree, false until set. Each is exposed as is/set accessors without the
     * "is" prefix on the setter.
     */
    private boolean isTrailer;

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public int getAdvisoryTheme() {
        return advisoryTheme;
    }

    public void setAdvisoryTheme(int advisoryTheme) {
        this.advisoryTheme = advisoryTheme;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getSecondaryGenre() {
        return secondaryGenre;
    }

    public void setSecondaryGenre(String secondaryGenre) {
        this.secondaryGenre = secondaryGenre;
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

    public String getAdvisoryImage() {
        return advisoryImage;
    }

    public void setAdvisoryImage(String advisoryImage) {
        this.advisoryImage = advisoryImage;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getLastContinueWatchTime() {
        return lastContinueWatchTime;
    }

    public void setLastContinueWatchTime(long lastContinueWatchTime) {
        this.lastContinueWatchTime = lastContinueWatchTime;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public int getSeason() {
        return season;
    }

    public void setSeason(int season) {
        this.season = season;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean isFree) {
        this.isFree = isFree;
    }

    public boolean isTrailer() {
        return isTrailer;
    }

    public void setTrailer(boolean isTrailer) {
        this.isTrailer = isTrailer;
    }
    /**
     * Overwrites both fields in one call. Nothing checks that position stays within duration, so
     * callers must keep that range themselves.
     */
    public void setPositionAndDuration(long position, long duration) {
        this.lastContinueWatchTime = position;
        this.duration = duration;
    }

    /**
     * Live channels come with the content type "live".
     */
    public boolean isHboLive() {
        // The literal comes first, so a null type returns false rather than throwing. The match is
        // case-sensitive, so "LIVE" is not live.
        return "live".equals(type);
    }
}
