/*
 * Weak holder restricted to View subclasses, adding nothing beyond WeakHolder.
 */
package app.ref;

import android.view.View;

@SuppressWarnings("unused")
public class ViewHolder<T extends View> extends WeakHolder<T> {

    public ViewHolder(T view) {
        super(view);
    }
}
