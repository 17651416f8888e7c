package app.ref;

import android.app.Activity;

/**
 * Holds a weak reference to an activity.
 */
public class ActivityHolder extends WeakHolder<Activity> {
    /**
     * The activity is not kept alive, so get() may return null.
     */
    public ActivityHolder(Activity activity) {
        super(activity);
    }
}
