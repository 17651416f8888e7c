/*
 * Stand-in for the in-house ELK tracking SDK (no registry serves it): the user part of a playback
 * report, sent as JSON.
 */
package elk.tracking.sdk.core.bean;

public class ElkSession {
    private String sessionToken;
    private String userId;
    private String spAccountId;
    private String geog;

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSpAccountId(String spAccountId) {
        this.spAccountId = spAccountId;
    }

    public void setGeog(String geog) {
        this.geog = geog;
    }
}
