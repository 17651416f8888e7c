/*
 * Wraps one weakly reachable object that callers read through get, compare with refersTo, and
 * replace with set.
 */
package app.ref;

import java.lang.ref.WeakReference;

public class WeakHolder<T> {

    private WeakReference<T> ref;

    public WeakHolder(T obj) {
        ref = new WeakReference<>(obj);
    }

    /**
     * False once the object is collected or when obj is null, so a cleared holder matches nothing.
     */
    public boolean refersTo(Object obj) {
        T strongRef = get();
        return strongRef != null && obj != null && strongRef.equals(obj);
    }

    public T get() {
        return ref.get();
    }

    public boolean isCleared() {
        return get() == null;
    }

    public void set(T obj) {
        ref = new WeakReference<>(obj);
    }
}
