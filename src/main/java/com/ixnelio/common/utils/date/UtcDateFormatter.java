package com.ixnelio.common.utils.date;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A SimpleDateFormat that formats and parses in UTC, the time zone of the event data.
 */
public class UtcDateFormatter extends SimpleDateFormat {

    public UtcDateFormatter(String pattern) {
        super(pattern);
        // Set after super, so the pattern formats and parses in UTC, not the device's default
        // zone.
        setTimeZone(TimeZone.getTimeZone(TimeFormatter.TIMEZONE_UTC));
    }

    public UtcDateFormatter(String pattern, Locale locale) {
        super(pattern, locale);
        setTimeZone(TimeZone.getTimeZone(TimeFormatter.TIMEZONE_UTC));
    }
}
