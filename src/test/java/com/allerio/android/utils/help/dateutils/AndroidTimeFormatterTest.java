/*
 * Checks the time and date text that AndroidTimeFormatter produces from SQLite-style and JSON
 * timestamps. Each test pins the default locale to US and the time zone to UTC, and resets
 * TimeFormatter formatting, so the output does not depend on the machine. Robolectric's settings
 * shadow switches the device's 24-hour clock setting.
 */
package com.allerio.android.utils.help.dateutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ixnelio.common.utils.date.TimeFormatter;

import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class AndroidTimeFormatterTest {

    private static final String SQLITE = "2015-03-01 14:05:00";
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        TimeFormatter.resetFormatting(Locale.US);
    }

    @Test
    public void deviceSettingOrForcedCodeChoosesTheClock() {
        ShadowSettings.set24HourTimeFormat(true);
        // The last argument picks the clock: 0 follows the device setting, 1 forces 12-hour time
        // and 2 forces 24-hour time. For example, 14:05 becomes 2:05 pm under code 1 even with the
        // 24-hour setting on.
        assertEquals("14:05", AndroidTimeFormatter.getTimeFromSqliteDate(mApp, SQLITE, 0));
        assertEquals("2:05 pm", AndroidTimeFormatter.getTimeFromSqliteDate(mApp, SQLITE, 1));
        assertEquals("14:05", AndroidTimeFormatter.doFormatTime(mApp, SQLITE, null, 0));
        ShadowSettings.set24HourTimeFormat(false);
        assertEquals("2:05 pm", AndroidTimeFormatter.getTimeFromJsonDate(mApp, "2015-03-01T14:05:00Z", 0));
        assertEquals("14:05", AndroidTimeFormatter.getTimeFromJsonDate(mApp, "2015-03-01T14:05:00Z", 2));
    }

    @Test
    public void hourOnlyAndMediumDateFormats() {
        final DateTime dateTime = new DateTime(2015, 3, 1, 14, 5, DateTimeZone.UTC);
        // Here code 1 gives the hour alone in 12-hour form, 02 PM, while code 0 with a UTC zone
        // gives 14:05.
        assertEquals("02 PM", AndroidTimeFormatter.getDateTimeWithSpecificFormatHourOnly(dateTime, 1, null, true));
        assertEquals("14:05", AndroidTimeFormatter.getDateTimeWithSpecificFormatHourOnly(dateTime, 0, TimeZone.getTimeZone("UTC"), true));
        ShadowSettings.set24HourTimeFormat(true);
        assertEquals("Mar 1, 2015 14:05", AndroidTimeFormatter.formatDateTimeWithMediumFormatReferencedToDevicesTime(mApp,
                TimeFormatter.INPUT.SQLITE, SQLITE, 0));
        assertEquals("Mar 1, 2015 2:05 PM", AndroidTimeFormatter.formatDateTimeWithMediumFormatReferencedToDevicesTime(mApp,
                TimeFormatter.INPUT.JSON, "2015-03-01T14:05:00Z", 1));
    }

    @Test
    public void emptyInputGivesEmptyText() {
        // Empty, unparseable or null input yields an empty string.
        assertEquals("", AndroidTimeFormatter.formatDateTimeWithMediumFormatReferencedToDevicesTime(mApp, TimeFormatter.INPUT.JSON, "", 0));
        assertEquals("", AndroidTimeFormatter.getTimeFromSqliteDate(mApp, "not a date", 0));
        assertEquals("", AndroidTimeFormatter.doFormatTime(mApp, (String) null, null, 0));
    }
}
