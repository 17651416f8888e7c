/*
 * Stand-in for the in-house ELK tracking SDK (no registry serves it): one report as posted to the
 * ELK endpoint, an event with its session, time stamp and the reporting app and device.
 */
package elk.tracking.sdk.core.report;

import android.content.Context;
import android.os.Build;

import elk.tracking.sdk.core.bean.ElkEvent;
import elk.tracking.sdk.core.bean.ElkSession;

public class ElkReport {
    private final String appId;
    private final String device;
    private String timestamp;
    private ElkEvent event;
    private ElkSession session;

    public ElkReport(Context context) {
        appId = context.getPackageName();
        device = Build.MANUFACTURER + " " + Build.MODEL;
    }

    public void setEvent(ElkEvent event) {
        this.event = event;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setSession(ElkSession session) {
        this.session = session;
    }
}
