/*
 * Continue-watching entry for one content item: its ID, type and series ID, where playback should
 * resume, a watch status and when the entry was updated. ContinueWatchListResp holds a list of
 * these.
 */
package com.teldetor.sdk.bean.response;

public class ContinueWatchItem {
    private String contentId;
    private String contentType;
    private String tvseriesId;
    /**
     * Kept as a string, like updatedAt; nothing in this class parses either value into a number or
     * date, so callers must convert them.
     */
    private String resumeTime;
    private String watchStatus;
    private String updatedAt;

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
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

    public String getResumeTime() {
        return resumeTime;
    }

    public void setResumeTime(String resumeTime) {
        this.resumeTime = resumeTime;
    }

    public String getWatchStatus() {
        return watchStatus;
    }

    public void setWatchStatus(String watchStatus) {
        this.watchStatus = watchStatus;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
