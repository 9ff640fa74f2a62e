/*
 * Turns a millisecond count into a zero-padded minutes:seconds string, dropping leftover
 * milliseconds; e.g. 125900 ms gives 125 seconds and "02:05".
 */
package com.solraria.drivingtest450.e;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public final class TimeFormatter {
    public static final TimeFormatter INSTANCE = new TimeFormatter();

    private TimeFormatter() {
    }

    public final String formatTime(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        // Minutes are not capped at 59, so 6000000 ms prints as "100:00".
        String string = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        Intrinsics.checkNotNullExpressionValue(string, "java.lang.String.format(locale, format, *args)");
        return string;
    }
}
