package com.ixnelio.common.utils.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class TimeFormatterTest {

    private static final Date NINE_O_FIVE = TimeFormatter.convertJsonStringToDate("2015-03-01T09:05:00Z");

    @Before
    public void setUp() {
        TimeFormatter.resetFormatting(Locale.US);
    }

    @Test
    public void convertsBetweenJsonAndSqlite() {
        assertEquals("2015-03-01 09:30:00", TimeFormatter.convertFromJsonToSqlite("2015-03-01T09:30:00Z"));
        assertEquals("2015-03-01T09:30:00Z", TimeFormatter.convertFromSqliteToJson("2015-03-01 09:30:00"));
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
        assertEquals("", TimeFormatter.getHourFromJson("2015-03-01 09:05:00"));
        assertEquals("", TimeFormatter.formatDayFromSqlite(null, Locale.US));
    }

    @Test
    public void timeCodesChooseTwelveOrTwentyFourHours() {
        assertEquals("9:05 am", TimeFormatter.getTimeWithSpecifiedFormat(NINE_O_FIVE, 1, null, true));
        assertEquals("09:05", TimeFormatter.getTimeWithSpecifiedFormat(NINE_O_FIVE, 2, null, false));
        assertEquals("09:05", TimeFormatter.getTimeWithSpecifiedFormat(NINE_O_FIVE, 0, null, true));
        assertEquals("9:05 am", TimeFormatter.getTimeWithSpecifiedFormat(NINE_O_FIVE, 0, null, false));
    }

    @Test
    public void yearlessPatternDropsTheYearAndItsSeparator() {
        assertEquals("M/d", TimeFormatter.calculateYearlessShortDatePattern(Locale.US));
        assertEquals("dd.MM", TimeFormatter.calculateYearlessShortDatePattern(Locale.GERMANY));
        assertEquals("3/1", TimeFormatter.getYearlessShortDateFromSqlite("2015-03-01 09:05:00"));
    }

    @Test
    public void localeStrings() {
        assertEquals("10:00 AM", TimeFormatter.abbreviateLocaleString("10:00 Antes do meio-dia", "pt_BR"));
        assertEquals("10:00 Antes do meio-dia", TimeFormatter.abbreviateLocaleString("10:00 Antes do meio-dia", "en_GB"));
        assertEquals("", TimeFormatter.abbreviateLocaleString(null, "pt_PT"));
        assertEquals("1. März 2015", TimeFormatter.formatDayByRegionLocale(NINE_O_FIVE, "de_DE"));
        assertEquals("Sunday, March 1 2015", TimeFormatter.formatDayFromSqlite("2015-03-01 09:05:00", Locale.US));
    }

    @Test
    public void rssDatesKeepZuluTextAndBadInput() {
        assertEquals("09:05 Z", TimeFormatter.doRSSLocalTimeFormat(0, " 09:05 Z ", true));
        assertEquals("not a date", TimeFormatter.doRSSLocalTimeFormat(0, " not a date ", true));
    }
}
