/*
 * Splits a millisecond duration into hours (wrapping at 24), minutes and seconds, and formats each
 * as at least two digits; 90061000 ms (25 h 1 min 1 s) gives "01", "01", "01".
 */
package com.veldavo.povarenok.util;

public class TimeUtils {

    public static String getSeconds(long milliseconds) {
        return getFormattedString(getSecondsInt(milliseconds));
    }

    public static String getMinutes(long milliseconds) {
        return getFormattedString(getMinutesInt(milliseconds));
    }

    public static String getHours(long milliseconds) {
        return getFormattedString(getHoursInt(milliseconds));
    }

    public static int getHoursInt(long milliseconds) {
        return (int) ((milliseconds / (3600 * 1000)) % 24);
    }

    public static int getSecondsInt(long milliseconds) {
        return ((int) (milliseconds / 1000)) % 60;
    }

    public static int getMinutesInt(long milliseconds) {
        return (int) ((milliseconds / (60 * 1000)) % 60);
    }

    public static String getFormattedString(int value) {
        // Only values below 10 get a leading zero; 7 becomes "07", 42 stays "42".
        return value < 10 ? "0" + value : "" + value;
    }
}
