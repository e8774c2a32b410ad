/*
 * One static clock read in wall-clock milliseconds, so it moves when the device time is changed.
 */
package com.quavario.partner.utils.common;

public class ElapsedTimeUtil {

    /**
     * The wall clock in milliseconds, the clock that server ticks (seconds x 1000) are compared
     * with.
     */
    public static long getElapsedTime() {
        return System.currentTimeMillis();
    }
}
