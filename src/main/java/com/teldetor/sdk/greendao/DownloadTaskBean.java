/*
 * Persisted record of one offline download. It holds the content and series the download belongs
 * to, the fetched URL, license link and images, the file location, progress, and several expiry
 * times in epoch milliseconds. Status moves through changeState, which accepts only listed source
 * states and maintains the downloading and paused deadlines. renew resets the record for a fresh
 * start, and reach50Percent marks the halfway point. Each mutator funnels into save, which updates
 * the stored row through the HboSdk DAO session once the task has an id; title lookups read the
 * per-language list inside the metadata.
 */
package com.teldetor.sdk.greendao;

import com.teldetor.sdk.HboSdk;
import com.teldetor.sdk.bean.response.MetadataBean;
import com.teldetor.sdk.bean.response.TitleInformationsBean;

import java.util.Arrays;

/**
 * One download, a row of DOWNLOAD_TASK_BEAN. Status: -1 error, 0 new, 1 queued, 2 downloading,
 * 3 paused, 4 complete, 5 expired, 6 deleted. A stored task writes each change through to its row,
 * since its callers never save it themselves.
 */
public class DownloadTaskBean {
    /**
     * Row key. It is null until the task is stored, and while it is null save writes nothing, so
     * setters on an unsaved task only change memory.
     */
    private Long id;
    private MetadataBean metadataBean;
    private String thumbnail;
    private String seriesThumbnail;
    private int seriesNumber;
    private int episodeNumber;
    private int episodeCount;
    private String url;
    private String licenseLink;
    private String contentId;
    private String contentType;
    private String seriesContentId;
    private String fileName;
    private String filePath;
    /**
     * One of the codes in the class comment; changeState checks the current value against its
     * allowed list before replacing it.
     */
    private int status;
    /**
     * A duration that renew adds to the current time to give fileExpirationTime; the
     * *ExpirationTime fields, by contrast, are absolute times.
     */
    private long downloadExpiryMillisecond;
    /**
     * A duration like downloadExpiryMillisecond; renew does not use it and sets
     * watchExpirationTime to 0.
     */
    private long watchExpiryMillisecond;
    private long fileExpirationTime;
    private long watchExpirationTime;
    private long downloadTime;
    private long downloadCompleteTime;
    private long copyrightTime;
    private String spAccountID;
    private String rating;
    private String advisoryImage;
    private long lastContinueWatchTime;
    private long duration;
    private boolean canDelete;
    private String genre;
    /**
     * Overwritten on every accepted changeState call, so a move to paused must pass the current
     * percentage to keep it.
     */
    private float downloadPercentage;
    private boolean complete50percent;
    private boolean canStartAuto;
    private boolean hadDownLicense;
    private boolean hadDownAdvisoryImage;
    private boolean hadDownThumbnailImage;
    private boolean hadDownSeriesImage;
    private boolean needSendContinueWatch;
    private boolean errorNotAllowRestart;
    private String sendContinueWatchTimeUtc;
    private String year;
    private String lang;
    private float score;
    /**
     * Time allowed in state 2, in milliseconds; 0 or less means changeState sets no downloading
     * deadline.
     */
    private long timeoutDownloading;
    /**
     * Time allowed in state 3, in milliseconds; 0 or less means changeState leaves
     * pausedExpirationTime untouched.
     */
    private long timeoutPaused;
    /**
     * Absolute downloading deadline. It is set once, on the first entry to state 2, and kept
     * across later pauses and resumes until completion or renew clears it.
     */
    private long downloadingExpirationTime;
    /**
     * Absolute pause deadline; unlike the downloading deadline, it is recomputed on each entry to
     * state 3.
     */
    private long pausedExpirationTime;
    private String seriesName;
    private int seasonNumber;

    /**
     * Leaves every field at its default, with id null, so nothing is written until the task has an
     * id.
     */
    public DownloadTaskBean() {
    }

    /**
     * Assigns every column in order and never calls save, so rebuilding a task from stored values
     * writes nothing back.
     */
    public DownloadTaskBean(Long id, MetadataBean metadataBean, String thumbnail, String seriesThumbnail, int seriesNumber, int episodeNumber, int episodeCount, String url, String licenseLink, String contentId, String contentType, String seriesContentId, String fileName, String filePath, int status, long downloadExpiryMillisecond, long watchExpiryMillisecond, long fileExpirationTime, long watchExpirationTime, long downloadTime, long downloadCompleteTime, long copyrightTime, String spAccountID, String rating, String advisoryImage, long lastContinueWatchTime, long duration, boolean canDelete, String genre, float downloadPercentage, boolean complete50percent, boolean canStartAuto, boolean hadDownLicense, boolean hadDownAdvisoryImage, boolean hadDownThumbnailImage, boolean hadDownSeriesImage, boolean needSendContinueWatch, boolean errorNotAllowRestart, String sendContinueWatchTimeUtc, String year, String lang, float score, long timeoutDownloading, long timeoutPaused, long downloadingExpirationTime, long pausedExpirationTime, String seriesName, int seasonNumber) {
        this.id = id;
        this.metadataBean = metadataBean;
        this.thumbnail = thumbnail;
        this.seriesThumbnail = seriesThumbnail;
        this.seriesNumber = seriesNumber;
        this.episodeNumber = episodeNumber;
        this.episodeCount = episodeCount;
        this.url = url;
        this.licenseLink = licenseLink;
        this.contentId = contentId;
        this.contentType = contentType;
        this.seriesContentId = seriesContentId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.status = status;
        this.downloadExpiryMillisecond = downloadExpiryMillisecond;
        this.watchExpiryMillisecond = watchExpiryMillisecond;
        this.fileExpirationTime = fileExpirationTime;
        this.watchExpirationTime = watchExpirationTime;
        this.downloadTime = downloadTime;
        this.downloadCompleteTime = downloadCompleteTime;
        this.copyrightTime = copyrightTime;
        this.spAccountID = spAccountID;
        this.rating = rating;
        this.advisoryImage = advisoryImage;
        this.lastContinueWatchTime = lastContinueWatchTime;
        this.duration = duration;
        this.canDelete = canDelete;
        this.genre = genre;
        this.downloadPercentage = downloadPercentage;
        this.complete50percent = complete50percent;
        this.canStartAuto = canStartAuto;
        this.hadDownLicense = hadDownLicense;
        this.hadDownAdvisoryImage = hadDownAdvisoryImage;
        this.hadDownThumbnailImage = hadDownThumbnailImage;
        this.hadDownSeriesImage = hadDownSeriesImage;
        this.needSendContinueWatch = needSendContinueWatch;
        this.errorNotAllowRestart = errorNotAllowRestart;
        this.sendContinueWatchTimeUtc = sendContinueWatchTimeUtc;
        this.year = year;
        this.lang = lang;
        this.score = score;
        this.timeoutDownloading = timeoutDownloading;
        this.timeoutPaused = timeoutPaused;
        this.downloadingExpirationTime = downloadingExpirationTime;
        this.pausedExpirationTime = pausedExpirationTime;
        this.seriesName = seriesName;
        this.seasonNumber = seasonNumber;
    }

    /**
     * Moves to newStatus only from one of the allowed states; returns whether it moved.
     */
    public boolean changeState(float percentage, int newStatus, int... allowed) {
        // The current status must appear in allowed: status 3 with allowed {1, 3} passes, but
        // status 4 does not. An empty allowed list matches nothing, so the call returns false and
        // leaves status and percentage unchanged.
        if (Arrays.stream(allowed).noneMatch(state -> state == status)) {
            return false;
        }
        // One timestamp serves every deadline of this move, so all of them are computed from the
        // same instant.
        long now = System.currentTimeMillis();
        status = newStatus;
        downloadPercentage = percentage;
        // Example: at now = 1,000 with timeoutDownloading = 600,000, the deadline becomes 601,000.
        // A later resume from paused finds it non-zero and keeps 601,000, so pauses do not extend
        // the total download window.
        if (newStatus == 2 && timeoutDownloading > 0 && downloadingExpirationTime == 0) {
            downloadingExpirationTime = now + timeoutDownloading;
        } else if (newStatus == 3 && timeoutPaused > 0) {
            pausedExpirationTime = now + timeoutPaused;
        } else if (newStatus == 4) {
            downloadCompleteTime = now;
            pausedExpirationTime = 0;
            downloadingExpirationTime = 0;
        }
        // One write covers status, percentage and deadlines together, after every field is set.
        save();
        return true;
    }

    /**
     * Starts the task afresh: new, nothing fetched, its file expiry counted from now.
     */
    public void renew() {
        // Keeps content, URLs, file name and path, metadata, timeouts and the continue-watch
        // fields; only progress, the fetch flags and timing restart.
        long now = System.currentTimeMillis();
        status = 0;
        downloadPercentage = 0;
        complete50percent = false;
        canDelete = false;
        // A renewed task is marked able to start automatically, and the errorNotAllowRestart block
        // is cleared just below.
        canStartAuto = true;
        hadDownLicense = false;
        hadDownAdvisoryImage = false;
        hadDownThumbnailImage = false;
        hadDownSeriesImage = false;
        errorNotAllowRestart = false;
        downloadTime = now;
        downloadCompleteTime = 0;
        // Example: now = 1,000 and downloadExpiryMillisecond = 86,400,000 give fileExpirationTime
        // = 86,401,000; a zero duration makes it equal to now.
        fileExpirationTime = now + downloadExpiryMillisecond;
        watchExpirationTime = 0;
        downloadingExpirationTime = 0;
        pausedExpirationTime = 0;
        // A single write after every reset field is set.
        save();
    }

    /**
     * Only ever sets the flag; renew or setComplete50percent is what clears it.
     */
    public void reach50Percent() {
        complete50percent = true;
        save();
    }

    /**
     * The title in the given language, the first one when there is none in it.
     */
    public TitleInformationsBean getTitleInformation(String lang) {
        // No metadata, a null list or an empty list each give a fresh bean whose name and lang are
        // null, so the result itself is never null.
        if (metadataBean == null || metadataBean.getTitleInformations() == null
                || metadataBean.getTitleInformations().isEmpty()) {
            return new TitleInformationsBean();
        }
        // Linear scan in which the first case-insensitive match wins. With entries en and zh, lang
        // ZH returns zh and lang fr falls back to en. lang must not be null when the list has
        // entries, since equalsIgnoreCase is called on it.
        for (TitleInformationsBean information : metadataBean.getTitleInformations()) {
            if (lang.equalsIgnoreCase(information.getLang())) {
                return information;
            }
        }
        return metadataBean.getTitleInformations().get(0);
    }

    /**
     * Returns null whenever getTitleInformation falls back to its empty bean or the chosen entry
     * has no name; lang follows the same non-null rule.
     */
    public String getEpisodeTitle(String lang) {
        return getTitleInformation(lang).getName();
    }

    /**
     * Skips the write without notice when id is null or HboSdk has no session; otherwise the DAO's
     * update stores this object's current fields. Each setter calls save, so setting several
     * fields one by one issues one update per field, while changeState and renew issue a single
     * update.
     */
    private void save() {
        if (id != null && HboSdk.getDaoSession() != null) {
            HboSdk.getDaoSession().getDownloadTaskBeanDao().update(this);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public MetadataBean getMetadataBean() {
        return metadataBean;
    }

    public void setMetadataBean(MetadataBean metadataBean) {
        this.metadataBean = metadataBean;
        save();
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
        save();
    }

    public String getSeriesThumbnail() {
        return seriesThumbnail;
    }

    public void setSeriesThumbnail(String seriesThumbnail) {
        this.seriesThumbnail = seriesThumbnail;
        save();
    }

    public int getSeriesNumber() {
        return seriesNumber;
    }

    public void setSeriesNumber(int seriesNumber) {
        this.seriesNumber = seriesNumber;
        save();
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
        save();
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(int episodeCount) {
        this.episodeCount = episodeCount;
        save();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
        save();
    }

    public String getLicenseLink() {
        return licenseLink;
    }

    public void setLicenseLink(String licenseLink) {
        this.licenseLink = licenseLink;
        save();
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
        save();
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
        save();
    }

    public String getSeriesContentId() {
        return seriesContentId;
    }

    public void setSeriesContentId(String seriesContentId) {
        this.seriesContentId = seriesContentId;
        save();
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
        save();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
        save();
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets status directly, skipping the allowed-state check and the deadline and completion
     * bookkeeping that changeState does.
     */
    public void setStatus(int status) {
        this.status = status;
        save();
    }

    public long getDownloadExpiryMillisecond() {
        return downloadExpiryMillisecond;
    }

    public void setDownloadExpiryMillisecond(long downloadExpiryMillisecond) {
        this.downloadExpiryMillisecond = downloadExpiryMillisecond;
        save();
    }

    public long getWatchExpiryMillisecond() {
        return watchExpiryMillisecond;
    }

    public void setWatchExpiryMillisecond(long watchExpiryMillisecond) {
        this.watchExpiryMillisecond = watchExpiryMillisecond;
        save();
    }

    public long getFileExpirationTime() {
        return fileExpirationTime;
    }

    /**
     * Absolute time; renew overwrites it with now plus downloadExpiryMillisecond.
     */
    public void setFileExpirationTime(long fileExpirationTime) {
        this.fileExpirationTime = fileExpirationTime;
        save();
    }

    public long getWatchExpirationTime() {
        return watchExpirationTime;
    }

    public void setWatchExpirationTime(long watchExpirationTime) {
        this.watchExpirationTime = watchExpirationTime;
        save();
    }

    public long getDownloadTime() {
        return downloadTime;
    }

    public void setDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
        save();
    }

    public long getDownloadCompleteTime() {
        return downloadCompleteTime;
    }

    public void setDownloadCompleteTime(long downloadCompleteTime) {
        this.downloadCompleteTime = downloadCompleteTime;
        save();
    }

    public long getCopyrightTime() {
        return copyrightTime;
    }

    public void setCopyrightTime(long copyrightTime) {
        this.copyrightTime = copyrightTime;
        save();
    }

    public String getSpAccountID() {
        return spAccountID;
    }

    public void setSpAccountID(String spAccountID) {
        this.spAccountID = spAccountID;
        save();
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
        save();
    }

    public String getAdvisoryImage() {
        return advisoryImage;
    }

    public void setAdvisoryImage(String advisoryImage) {
        this.advisoryImage = advisoryImage;
        save();
    }

    public long getLastContinueWatchTime() {
        return lastContinueWatchTime;
    }

    public void setLastContinueWatchTime(long lastContinueWatchTime) {
        this.lastContinueWatchTime = lastContinueWatchTime;
        save();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
        save();
    }

    public boolean getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
        save();
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
        save();
    }

    public float getDownloadPercentage() {
        return downloadPercentage;
    }

    /**
     * Writes immediately, so calling this on every progress update stores each value in turn.
     */
    public void setDownloadPercentage(float downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
        save();
    }

    public boolean getComplete50percent() {
        return complete50percent;
    }

    public void setComplete50percent(boolean complete50percent) {
        this.complete50percent = complete50percent;
        save();
    }

    public boolean getCanStartAuto() {
        return canStartAuto;
    }

    public void setCanStartAuto(boolean canStartAuto) {
        this.canStartAuto = canStartAuto;
        save();
    }

    public boolean getHadDownLicense() {
        return hadDownLicense;
    }

    public void setHadDownLicense(boolean hadDownLicense) {
        this.hadDownLicense = hadDownLicense;
        save();
    }

    public boolean getHadDownAdvisoryImage() {
        return hadDownAdvisoryImage;
    }

    public void setHadDownAdvisoryImage(boolean hadDownAdvisoryImage) {
        this.hadDownAdvisoryImage = hadDownAdvisoryImage;
        save();
    }

    public boolean getHadDownThumbnailImage() {
        return hadDownThumbnailImage;
    }

    public void setHadDownThumbnailImage(boolean hadDownThumbnailImage) {
        this.hadDownThumbnailImage = hadDownThumbnailImage;
        save();
    }

    public boolean getHadDownSeriesImage() {
        return hadDownSeriesImage;
    }

    public void setHadDownSeriesImage(boolean hadDownSeriesImage) {
        this.hadDownSeriesImage = hadDownSeriesImage;
        save();
    }

    public boolean getNeedSendContinueWatch() {
        return needSendContinueWatch;
    }

    public void setNeedSendContinueWatch(boolean needSendContinueWatch) {
        this.needSendContinueWatch = needSendContinueWatch;
        save();
    }

    public boolean getErrorNotAllowRestart() {
        return errorNotAllowRestart;
    }

    public void setErrorNotAllowRestart(boolean errorNotAllowRestart) {
        this.errorNotAllowRestart = errorNotAllowRestart;
        save();
    }

    public String getSendContinueWatchTimeUtc() {
        return sendContinueWatchTimeUtc;
    }

    public void setSendContinueWatchTimeUtc(String sendContinueWatchTimeUtc) {
        this.sendContinueWatchTimeUtc = sendContinueWatchTimeUtc;
        save();
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
        save();
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
        save();
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
        save();
    }

    public long getTimeoutDownloading() {
        return timeoutDownloading;
    }

    /**
     * Read only at the moment changeState enters state 2; changing it later does not move an
     * existing deadline.
     */
    public void setTimeoutDownloading(long timeoutDownloading) {
        this.timeoutDownloading = timeoutDownloading;
        save();
    }

    public long getTimeoutPaused() {
        return timeoutPaused;
    }

    public void setTimeoutPaused(long timeoutPaused) {
        this.timeoutPaused = timeoutPaused;
        save();
    }

    public long getDownloadingExpirationTime() {
        return downloadingExpirationTime;
    }

    /**
     * Setting 0 here lets the next changeState into state 2 compute a new deadline, since that
     * branch only fires while this value is 0.
     */
    public void setDownloadingExpirationTime(long downloadingExpirationTime) {
        this.downloadingExpirationTime = downloadingExpirationTime;
        save();
    }

    public long getPausedExpirationTime() {
        return pausedExpirationTime;
    }

    public void setPausedExpirationTime(long pausedExpirationTime) {
        this.pausedExpirationTime = pausedExpirationTime;
        save();
    }

    public String getSeriesName() {
        return seriesName;
    }

    public void setSeriesName(String seriesName) {
        this.seriesName = seriesName;
        save();
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
        save();
    }

}
