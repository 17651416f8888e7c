/*
 * Stand-in for the in-house ELK playback SDK (no registry serves it): how the SDK reads the player
 * it records, and how it hands back the totals when the recording ends.
 */
package playback.elk.sdk.callback;

public interface OnwardsCallBack {
    long getPlayerPosition();

    void hadDestroy(long durationTime, long playbackDuration, long screenOnTime, long watchDuration);

    int getPlaybackState();

    boolean getPlayWhenReady();
}
