/*
 * Turns a millisecond count into a clock-style string for recording timers.
 */
package com.solsarix.app.AudioModule.util;

import java.util.Locale;

public class TimeUtils {
    /**
     * Milliseconds as a timer: 94,000 gives "1:34", 3,723,000 gives "1:02:03".
     */
    public static String formatTimeIntervalHourMinSec2(long millis) {
        // Integer division drops partial seconds, so 94,999 ms still reads as 1:34.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;
        if (hours > 0)
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
