/*
 * Plain JUnit tests of TimeFormatter's static conversions between JSON timestamps, SQLite date
 * text, Dates and display strings. setUp resets formatting to Locale.US before each test. A test
 * that changes the default zone or locale is undone in tearDown, using the values saved when the
 * test instance was created.
 */
package com.ixnelio.common.utils.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class TimeFormatterTest {

    /**
     * 09:05 UTC, parsed once by the class under test and shared by every test.
     */
    private static final Date NINE_O_FIVE = TimeFormatter.convertJsonStringToDate("2015-03-01T09:05:00Z");
    private static final TimeZone TOKYO = TimeZone.getTimeZone("Asia/Tokyo");
    /**
     * JUnit creates a new instance for each test method, so these hold the defaults as they were
     * when that test began.
     */
    private final TimeZone mDefaultZone = TimeZone.getDefault();
    private final Locale mDefaultLocale = Locale.getDefault();

    @Before
    public void setUp() {
        TimeFormatter.resetFormatting(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultZone);
        Locale.setDefault(mDefaultLocale);
    }

    @Test
    public void convertsBetweenJsonAndSqlite() {
        assertEquals("2015-03-01 09:30:00", TimeFormatter.convertFromJsonToSqlite("2015-03-01T09:30:00Z"));
        assertEquals("2015-03-01T09:30:00Z", TimeFormatter.convertFromSqliteToJson("2015-03-01 09:30:00"));
        // The hour comes without a leading zero ("9"), while the minutes keep it ("05").
        assertEquals("9", TimeFormatter.getHourFromJson("2015-03-01T09:05:00Z"));
        assertEquals("05", TimeFormatter.getMinFromJson("2015-03-01T09:05:00Z"));
    }

    @Test
    public void missingOrBadInputGivesNullOrEmpty() {
        assertNull(TimeFormatter.convertFromJsonToSqlite(null));
        assertNull(TimeFormatter.convertFromJsonToSqlite(""));
        assertNull(TimeFormatter.convertFromJsonToSqlite("yesterday"));
        assertNull(TimeFormatter.convertSqliteStringToDate(null));
        assertNull(TimeFormatter.toJsonString(null));
        assertEquals("", TimeFormatter.convertFromSqliteToJson(""));
        // A SQLite-style string passed to the JSON hour reader gives "" rather than throwing.
        assertEquals("", TimeFormatter.getHourFromJson("2015-03-01 09:05:00"));
        assertEquals("", TimeFormatter.formatDayFromSqlite(null, Locale.US));
    }

    @Test
    public void timeCodesChooseTwelveOrTwentyFourHours() {
        // Code 1 always gives 12-hour time and code 2 always gives 24-hour time, whatever the flag
        // says. With code 0, the flag decides: true gives "09:05" and false gives "9:05 am".
        assertEquals("9:05 am", TimeFormatter.getTimeWithSpecifiedFormat(NINE_O_FIVE, 1, null, true));
        assertEquals("09:05", TimeFormatter.getTimeWithSpecifiedFormat(NINE_O_FIVE, 2, null, false));
        assertEquals("09:05", TimeFormatter.getTimeWithSpecifiedFormat(NINE_O_FIVE, 0, null, true));
        assertEquals("9:05 am", TimeFormatter.getTimeWithSpecifiedFormat(NINE_O_FIVE, 0, null, false));
    }

    @Test
    public void yearlessPatternDropsTheYearAndItsSeparator() {
        // The year and the separator before it are removed from the locale's short pattern. For
        // example, US M/d/yy becomes M/d and German dd.MM.yy becomes dd.MM.
        assertEquals("M/d", TimeFormatter.calculateYearlessShortDatePattern(Locale.US));
        assertEquals("dd.MM", TimeFormatter.calculateYearlessShortDatePattern(Locale.GERMANY));
        // Takes no locale, so it follows the Locale.US set in setUp. March 1 becomes "3/1".
        assertEquals("3/1", TimeFormatter.getYearlessShortDateFromSqlite("2015-03-01 09:05:00"));
    }

    @Test
    public void localeStrings() {
        // Only the pt_BR string is shortened to "AM". The same text under en_GB stays as it is,
        // and null gives "".
        assertEquals("10:00 AM", TimeFormatter.abbreviateLocaleString("10:00 Antes do meio-dia", "pt_BR"));
        assertEquals("10:00 Antes do meio-dia", TimeFormatter.abbreviateLocaleString("10:00 Antes do meio-dia", "en_GB"));
        assertEquals("", TimeFormatter.abbreviateLocaleString(null, "pt_PT"));
        assertEquals("1. März 2015", TimeFormatter.formatDayByRegionLocale(NINE_O_FIVE, "de_DE"));
        assertEquals("Sunday, March 1 2015", TimeFormatter.formatDayFromSqlite("2015-03-01 09:05:00", Locale.US));
    }

    @Test
    public void rssDatesKeepZuluTextAndBadInput() {
        // Input is trimmed. " 09:05 Z " keeps its Z text instead of being converted, and input
        // that is not a date comes back trimmed but otherwise unchanged.
        assertEquals("09:05 Z", TimeFormatter.doRSSLocalTimeFormat(0, " 09:05 Z ", true));
        assertEquals("not a date", TimeFormatter.doRSSLocalTimeFormat(0, " not a date ", true));
    }

    @Test
    public void dateAndTimeFollowOneZoneOnADeviceOutsideUtc() {
        // Tokyo is UTC+9, so only output that is not already in UTC would move to March 2.
        TimeZone.setDefault(TOKYO);
        Locale.setDefault(Locale.US);
        final Date late = TimeFormatter.convertJsonStringToDate("2015-03-01T20:00:00Z");

        // Given TOKYO explicitly, 20:00 UTC becomes 05:00 on Monday March 2.
        assertEquals("Monday, March 2, 2015 - 05:00", TimeFormatter.getDateTimeWithSpecificFormat(
                DateFormat.getDateInstance(DateFormat.FULL, Locale.US), late, 2, TOKYO, true, " - "));
        // The RSS date and the SQLite day both stay on Sunday March 1 at the UTC time, even though
        // the device zone is Tokyo.
        assertEquals("Sunday, March 1, 2015 - 20:00", TimeFormatter.doRSSLocalTimeFormat(2, "Sun, 01 Mar 2015 20:00:00 +0000", true));
        assertEquals("2015年3月1日 星期日", TimeFormatter.formatDayFromSqlite("2015-03-01 20:00:00", Locale.CHINA));

        // sJavaLongDateShortTime is shared static state. The test moves it to Tokyo and expects
        // init() to set it back to UTC.
        TimeFormatter.sJavaLongDateShortTime.setTimeZone(TOKYO);
        TimeFormatter.init();
        assertEquals("UTC", TimeFormatter.sJavaLongDateShortTime.getTimeZone().getID());
    }
}
