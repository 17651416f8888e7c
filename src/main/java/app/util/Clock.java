/*
 * Converts the monotonic nanosecond clock into fractional milliseconds, meaningful only as
 * differences.
 */
package app.util;

public class Clock {
    static private double nanosPerMilli = 1000000.0;

    static public double elapsedMillis() {
        return System.nanoTime() / nanosPerMilli;
    }
}
