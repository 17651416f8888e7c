/*
 * Stand-in for the in-house ELK tracking SDK (no registry serves it): the playback part of a
 * report, sent as JSON.
 */
package elk.tracking.sdk.core.bean;

public class ElkEvent {
    private String contentType;
    private String contentId;
    private String url;
    private String state;
    private boolean online;
    private boolean live;
    private long position;
    private long duration;

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
