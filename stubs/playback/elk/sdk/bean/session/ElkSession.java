/*
 * Stand-in for the in-house ELK playback SDK (no registry serves it): the signed-in user that each
 * playback report carries.
 */
package playback.elk.sdk.bean.session;

public class ElkSession {
    private String sessionToken;
    private String territory;
    private String userId;
    private String spAccountId;

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setTerritory(String territory) {
        this.territory = territory;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSpAccountId(String spAccountId) {
        this.spAccountId = spAccountId;
    }
}
