/*
 * Pins formatTime's output under the US locale and restores the previous default afterwards.
 * Milliseconds are cut down to whole seconds, and minutes keep counting past 59 instead of rolling
 * into hours, so 6 001 000 ms is 6001 s, shown as 100:01.
 */
package com.solraria.drivingtest450.e;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Locale;

public class TimeFormatterTest {
    @Test
    public void formatsWholeMinutesAndSecondsWithoutWrappingTheHour() {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            TimeFormatter f = TimeFormatter.INSTANCE;
            assertEquals("00:00", f.formatTime(0));
            assertEquals("00:00", f.formatTime(999));
            assertEquals("00:59", f.formatTime(59_999));
            assertEquals("02:05", f.formatTime(125_999));
            assertEquals("20:00", f.formatTime(20 * 60 * 1000));
            assertEquals("60:00", f.formatTime(3_600_000));
            assertEquals("100:01", f.formatTime(6_001_000));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
