/*
 * Converts date and time strings between a JSON timestamp layout, an SQL-style "yyyy-MM-dd
 * HH:mm:ss" layout, an RSS publication layout and a range of display formats. Most string helpers
 * follow one path: gate the input on validateDateString, parse it with one pattern, format the
 * Date with another, and on failure print the stack trace and return "" or null. Parsing patterns
 * sit in ThreadLocals so each thread gets its own DateFormat, while display formats are static
 * fields shared by all callers and replaced together by resetFormatting. init or resetFormatting
 * must run to move the JDK-built formats onto DATA_TIME_ZONE, since DateFormat factory instances
 * start in the JVM default zone.
 */
package com.ixnelio.common.utils.date;

import com.ixnelio.common.utils.string.CommonStringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class TimeFormatter {
    public static final String TIME_FORMAT_PATTERN = "HH:mm";
    public static final String HOUR_FORMAT_12H_PATTERN = "hh a";
    public static final String TIME_FORMAT_12H_PATTERN = "h:mm aa";
    public final static String SQL_TIME_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String TIMEZONE_UTC = "UTC";

    public enum INPUT {
        JSON, SQLITE
    }

    /**
     * Not read in the code shown; resetFormatting clears it to null.
     */
    protected static DateFormat userDefinedTimeFormat;
    /**
     * The zone that resetTimeZones applies to the JDK formats and that
     * getDateTimeWithSpecificFormat falls back to when given no zone.
     */
    protected static final TimeZone DATA_TIME_ZONE = TimeZone.getTimeZone(TIMEZONE_UTC);

    /**
     * SimpleDateFormat keeps mutable parse state and is not thread-safe, so each thread lazily
     * builds its own instance through initialValue on its first get().
     */
    private static final ThreadLocal<DateFormat> HOUR_ONLY = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new UtcDateFormatter("H", Locale.US);
        }
    };
    private static final ThreadLocal<DateFormat> MIN_ONLY = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new UtcDateFormatter("mm", Locale.US);
        }
    };
    /**
     * 'T' and 'Z' are quoted literals, so the trailing Z is matched as a plain character and not
     * read as a zone offset.
     */
    private static final ThreadLocal<DateFormat> JSON_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new UtcDateFormatter("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        }
    };
    /**
     * The unquoted Z here is a numeric offset such as +0000, so parsing honours whatever offset
     * the feed string carries.
     */
    private static final ThreadLocal<DateFormat> RSS_PUB_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new UtcDateFormatter("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        }
    };
    public static final ThreadLocal<DateFormat> SQLITE_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new UtcDateFormatter(SQL_TIME_FORMAT_PATTERN, Locale.US);
        }
    };

    private static final ThreadLocal<DateFormat> TIME_FORMAT = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new UtcDateFormatter(TIME_FORMAT_PATTERN, Locale.US);
        }
    };

    /**
     * These shared display formats start in the default locale at class load; resetFormatting
     * swaps each one for a locale-specific instance.
     */
    private static DateFormat monthFormat = new UtcDateFormatter("MMMM");
    private static DateFormat sJavaDateShortFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private static DateFormat sJavaMediumDateShortTime_LocalTz = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    /**
     * Identical to the LocalTz instance at first; only this one is moved to DATA_TIME_ZONE by
     * resetTimeZones.
     */
    private static DateFormat sJavaMediumDateShortTime_UTC = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    public static DateFormat sJavaLongDateShortTime = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.SHORT);
    public static final ThreadLocal<DateFormat> ISO8601_DATE = new ThreadLocal<DateFormat>() {
        @Override
        protected DateFormat initialValue() {
            return new UtcDateFormatter("yyyy-MM-dd", Locale.US);
        }
    };
    public static DateFormat dayFormat = new UtcDateFormatter("EEEE d MMMM");
    public static DateFormat longDayFormat = DateFormat.getDateInstance(DateFormat.LONG);
    public static DateFormat sJavaDateFullFormat = DateFormat.getDateInstance(DateFormat.FULL);
    public static DateFormat sJavaDateLongFormat = DateFormat.getDateInstance(DateFormat.LONG);
    public static DateFormat sJavaDateMediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    public static DateFormat shortDayFormat = new UtcDateFormatter("EEE d MMM");
    public static DateFormat dayOfMonthFormat = new UtcDateFormatter("d");
    public static DateFormat shortDayNameFormat = new UtcDateFormatter("EEE");
    public static DateFormat timeFormat12Hr = new UtcDateFormatter(TIME_FORMAT_12H_PATTERN);

    /**
     * Strips a run of y or Y plus at most one non-word character on each side, so "M/d/yy" loses
     * "/yy" and becomes "M/d", and "yyyy/MM/dd" loses "yyyy/" and becomes "MM/dd".
     */
    private static final Pattern YEARLESS_DATE_PATTERN = Pattern.compile("\\W?[Yy]+\\W?");
    /**
     * Static fields initialise in textual order, so this must stay below YEARLESS_DATE_PATTERN and
     * DATA_TIME_ZONE, which calculateYearlessShortDatePattern reads.
     */
    private static DateFormat yearlessShortDate = new UtcDateFormatter(calculateYearlessShortDatePattern(null));


    /**
     * Null or empty input becomes ""; only a locale string starting with "pt" gets the two
     * Portuguese day-half phrases swapped for AM and PM, and any other input is returned
     * unchanged.
     */
    protected static String abbreviateLocaleString(String timeString, String currentLocale) {
        if (timeString == null || timeString.length() <= 0) {
            timeString = "";
        } else if (currentLocale != null && currentLocale.length() > 0 && currentLocale.startsWith("pt")) {
            timeString = timeString.replace("Antes do meio-dia", "AM");
            timeString = timeString.replace("Depois do meio-dia", "PM");
        }
        return timeString;
    }

    public static String formatDay(Date date, Locale locale) {
        if (locale != null) {
            // Chinese locales get the locale's own LONG date pattern followed by a space and the
            // full weekday name; all other locales use a fixed weekday-first pattern with
            // localised names.
            if (locale.getLanguage().startsWith("zh")) {
                return new UtcDateFormatter(((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.LONG, locale)).toPattern(), locale).format(date) + " " + new UtcDateFormatter("EEEE", locale).format(date);
            } else {
                return new UtcDateFormatter("EEEE, MMMM d yyyy", locale).format(date);
            }
        } else {
            return new UtcDateFormatter("EEEE, MMMM d yyyy").format(date);
        }
    }

    /**
     * Returns "" both for input that fails validation and for input that does not parse, so
     * callers cannot tell the two apart.
     */
    public static String formatDayFromSqlite(String value, Locale locale) {
        String ret;
        if (!validateDateString(value)) {
            return "";
        }

        try {
            Date date = SQLITE_FORMAT.get().parse(value);

            ret = formatDay(date, locale);

        } catch (Exception e) {
            e.printStackTrace();

            ret = "";
        }

        return ret;
    }

    /**
     * A null locale falls back to the JVM default locale's SHORT date pattern.
     */
    public static String calculateYearlessShortDatePattern(Locale locale) {
        SimpleDateFormat format;
        if (locale == null) {
            format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT);
        } else {
            format = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);
        }
        format.setTimeZone(TimeFormatter.DATA_TIME_ZONE);
        String dateFormat = format.toPattern();

        String yearlessDateFormat = YEARLESS_DATE_PATTERN.matcher(dateFormat).replaceAll("");

        if (yearlessDateFormat != null) {
            // trim removes spaces left at either edge, e.g. "y. M. d." loses "y. " via the match
            // "y." and the remaining " M. d." trims to "M. d.".
            return yearlessDateFormat.trim();
        } else {
            return dateFormat;
        }
    }

    /**
     * Unlike the doFormat helpers, failures here yield null rather than "".
     */
    public static String convertFromJsonToSqlite(String jsonDate) {
        String ret;

        if (!validateDateString(jsonDate)) {
            return null;
        }

        try {
            Date date = JSON_FORMAT.get().parse(jsonDate);
            ret = SQLITE_FORMAT.get().format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    public static String convertFromSqliteToJson(String value) {
        return doFormatFromSqlite(JSON_FORMAT.get(), value);
    }

    public static Date convertJsonStringToDate(String value) {
        return convertToDate(JSON_FORMAT.get(), value);
    }

    public static Date convertSqliteStringToDate(String value) {
        return convertToDate(SQLITE_FORMAT.get(), value);
    }

    /**
     * A null value skips parsing and returns null; an empty or malformed string reaches parse,
     * whose ParseException is printed and also yields null.
     */
    public static Date convertToDate(DateFormat fmt, String value) {
        Date date = null;

        if (value != null) {
            try {
                date = fmt.parse(value);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    public static String doFormat(DateFormat fmt, Date date) {

        return fmt.format(date);
    }

    /**
     * Catches Exception rather than only ParseException, so runtime errors from either format also
     * come back as "".
     */
    public static String doFormat(DateFormat inputFormat, DateFormat outputFormat, String value) {
        String ret;
        if (!validateDateString(value)) {
            return "";
        }

        try {
            Date date = inputFormat.parse(value);

            ret = outputFormat.format(date);

        } catch (Exception e) {
            e.printStackTrace();

            ret = "";
        }

        return ret;
    }

    public static String doFormat(DateFormat fmt, String value, TimeZone conferenceTime) {
        return TimeFormatter.doFormatFromSqlite(fmt, value);
    }

    public static String doFormatFromJson(DateFormat fmt, String value) {
        String ret;

        if (!validateDateString(value)) {
            return "";
        }

        try {
            Date date = JSON_FORMAT.get().parse(value);

            ret = fmt.format(date);

        } catch (Exception e) {
            e.printStackTrace();

            ret = "";
        }

        return ret;
    }

    public static String doFormatFromSqlite(DateFormat fmt, String value) {
        String ret;

        if (!validateDateString(value)) {
            return "";
        }

        try {
            Date date = SQLITE_FORMAT.get().parse(value);

            ret = fmt.format(date);

        } catch (Exception e) {
            e.printStackTrace();

            ret = "";
        }

        return ret;
    }

    /**
     * Same path as doFormatFromSqlite, except that only ParseException is caught, so other runtime
     * exceptions reach the caller.
     */
    public static String doLocalTimeFormat(DateFormat fmt, String value) {
        String ret;

        if (!validateDateString(value)) {
            return "";
        }

        try {
            Date date = SQLITE_FORMAT.get().parse(value);

            ret = fmt.format(date);

        } catch (ParseException e) {
            e.printStackTrace();

            ret = "";
        }

        return ret;
    }

    /**
     * Trims the value first; a string ending in " Z" is returned as is without parsing, and a
     * parse failure returns the trimmed input rather than "".
     */
    public static String doRSSLocalTimeFormat(int dateTimeManagement, String value, boolean isDeviceOn24hFormat) {
        String ret;
        if (!validateDateString(value)) {
            return "";
        }

        try {
            value = value.trim();

            // Whitespace-only input passes validation but is empty after trimming, so it is caught
            // here.
            if (value.length() <= 0) {
                return "";
            } else if (value.endsWith(" Z")) {
                return value;
            }

            Date date = RSS_PUB_FORMAT.get().parse(value);
            // Passing a null zone makes getDateTimeWithSpecificFormat use DATA_TIME_ZONE.
            ret = getDateTimeWithSpecificFormat(date, dateTimeManagement, null, isDeviceOn24hFormat);

        } catch (ParseException e) {
            e.printStackTrace();

            ret = value;
        }

        return ret;
    }

    public static TimeZone getDataTimeZone() {
        return DATA_TIME_ZONE;
    }

    /**
     * The "H" pattern is unpadded, so a 09:05 timestamp gives "9", while the "mm" minute pattern
     * below gives "05".
     */
    public static String getHourFromJson(String value) {
        return doFormatFromJson(HOUR_ONLY.get(), value);
    }

    public static String getMinFromJson(String value) {
        return doFormatFromJson(MIN_ONLY.get(), value);
    }

    /**
     * dateFormat parses the input string; the shared monthFormat renders the full month name.
     */
    public static String getMonthName(DateFormat dateFormat, String date) {
        return doFormat(dateFormat, monthFormat, date);
    }

    public static String getNowAsJsonString() {
        return JSON_FORMAT.get().format(new Date());
    }

    public static String getShortDayFromJson(String jsonDate) {
        return doFormatFromJson(shortDayNameFormat, jsonDate);
    }

    public static String getShortDayFromSqlite(String sqliteDate) {
        return doFormatFromSqlite(shortDayNameFormat, sqliteDate);
    }

    /**
     * Calendar.getInstance uses the JVM default zone, so the result is local midnight, not
     * midnight in DATA_TIME_ZONE.
     */
    public static Date getStartOfDay(Date date) {
        // Start of the given day, or of today if no date is given
        Calendar dCal = Calendar.getInstance();
        if (date != null) {
            dCal.setTime(date);
        }
        dCal.set(Calendar.HOUR_OF_DAY, 0);
        dCal.set(Calendar.MINUTE, 0);
        dCal.set(Calendar.SECOND, 0);
        dCal.set(Calendar.MILLISECOND, 0);
        return dCal.getTime();
    }

    public static String getYearlessShortDateFromSqlite(String sqliteDate) {
        return doFormatFromSqlite(yearlessShortDate, sqliteDate);
    }

    /**
     * Only reapplies DATA_TIME_ZONE; locales of the shared formats are left as they are.
     */
    public static void init() {
        resetTimeZones();
    }

    /**
     * Builds fresh instances first and calls resetTimeZones last, because new JDK factory
     * instances start in the default zone and would keep it otherwise. sJavaLongDateShortTime and
     * the ThreadLocal formats are not rebuilt, so their locales do not change here.
     */
    public static void resetFormatting(Locale locale) {
        sJavaDateFullFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
        sJavaDateLongFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
        sJavaDateMediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        sJavaDateShortFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        sJavaMediumDateShortTime_UTC = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        sJavaMediumDateShortTime_LocalTz = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, locale);
        timeFormat12Hr = new UtcDateFormatter(TIME_FORMAT_12H_PATTERN, locale);
        dayFormat = new UtcDateFormatter("EEEE d MMMM", locale);
        monthFormat = new UtcDateFormatter("MMMM", locale);
        shortDayFormat = new UtcDateFormatter("EEE d MMM", locale);
        shortDayNameFormat = new UtcDateFormatter("EEE", locale);
        // Only the pattern text comes from the locale; the formatter itself is built without a
        // locale argument.
        yearlessShortDate = new UtcDateFormatter(calculateYearlessShortDatePattern(locale));
        dayOfMonthFormat = new UtcDateFormatter("d", locale);
        longDayFormat = new UtcDateFormatter("EEEE d MMMM, yyyy - h:mm a", locale);
        userDefinedTimeFormat = null;
        resetTimeZones();
    }


    /**
     * A null eventLocale throws NullPointerException inside localeFromString when split is called.
     */
    public static String formatDayByRegionLocale(Date eventDate, String eventLocale){
        Locale sessionLocale = localeFromString(eventLocale);

        DateFormat longDateFormat = DateFormat.getDateInstance(DateFormat.LONG, sessionLocale);
        longDateFormat.setTimeZone(DATA_TIME_ZONE);

        return longDateFormat.format(eventDate);
    }

    /**
     * split with limit -1 keeps trailing empty parts, so "en_" gives country "". "en_US" gives en
     * and US, "es_ES_TRAD" keeps TRAD as variant, and a third part starting with "#" is dropped as
     * a variant; parts past the third are ignored.
     */
    private static Locale localeFromString(String locale) {
        String language, country, variant;
        String[] parts = locale.split("_", -1);
        if (parts.length == 1) {
            language = parts[0];
            country = variant = "";
        } else if (parts.length == 2 || parts.length == 3 && parts[2].startsWith("#")) {
            language = parts[0];
            country = parts[1];
            variant = "";
        } else {
            language = parts[0];
            country = parts[1];
            variant = parts[2];
        }
        return new Locale(language, country, variant);
    }

    /**
     * sJavaMediumDateShortTime_LocalTz is left out, so it keeps the default zone it was built
     * with.
     */
    private static void resetTimeZones() {
        sJavaDateFullFormat.setTimeZone(DATA_TIME_ZONE);
        sJavaDateLongFormat.setTimeZone(DATA_TIME_ZONE);
        sJavaDateMediumFormat.setTimeZone(DATA_TIME_ZONE);
        sJavaDateShortFormat.setTimeZone(DATA_TIME_ZONE);
        sJavaMediumDateShortTime_UTC.setTimeZone(DATA_TIME_ZONE);
        sJavaLongDateShortTime.setTimeZone(DATA_TIME_ZONE);
        longDayFormat.setTimeZone(DATA_TIME_ZONE);
    }

    /**
     * A null date gives null instead of throwing.
     */
    public static String toJsonString(Date date) {
        String ret;

        try {
            ret = date == null ? null : JSON_FORMAT.get().format(date);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * Treats the argument as milliseconds since the epoch.
     */
    public static String toJsonString(long timeInMillis) {
        return toJsonString(new Date(timeInMillis));
    }

    /**
     * Formats only the calendar date part, in yyyy-MM-dd.
     */
    public static String toNumericDayString(Date date) {
        String ret;

        try {
            ret = date == null ? null : ISO8601_DATE.get().format(date);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }

        return ret;
    }

    /**
     * Every string-input helper above gates on this before parsing.
     */
    protected static boolean validateDateString(String value) {
        return CommonStringUtils.has(value);
    }

    /* 12 hr, 24 hr and custom support methods*/
    public static String getTimeWithSpecifiedFormat(Date date, int timeManagementFormat, TimeZone timeZone, boolean isDeviceOn24hFormat) {
        DateFormat formatter;

        // 1 forces the 12-hour format, 2 forces 24-hour, and any other value follows the device
        // flag.
        switch (timeManagementFormat) {
            case 1:
                formatter = timeFormat12Hr;
                break;

            case 2:
                formatter = TIME_FORMAT.get();
                break;

            default:
                // If an hour format is selected in settings, follow that, otherwise follow
                // the device's hour format.
                if (isDeviceOn24hFormat) {
                    formatter = TIME_FORMAT.get();
                } else {
                    formatter = timeFormat12Hr;
                }
                break;

        }
        // Clones before setting the zone so that neither the shared timeFormat12Hr nor the
        // thread's TIME_FORMAT is left with a changed zone for later callers.
        if (timeZone != null) {
            formatter = (DateFormat) formatter.clone();
            formatter.setTimeZone(timeZone);
        }

        // Lowercases and collapses dotted day halves, so "2:05 PM" and "2:05 p.m." both become
        // "2:05 pm".
        return formatter.format(date).toLowerCase().replace("a.m.", "am").replace("p.m.", "pm");
    }

    public static String getDateTimeWithSpecificFormat(Date date, int timeManagementFormat, TimeZone timeZone, boolean isDeviceOn24hFormat) {
        // A fresh FULL date instance in the default locale is built per call, so the setTimeZone
        // in the next overload changes only this throwaway.
        return getDateTimeWithSpecificFormat(DateFormat.getDateInstance(DateFormat.FULL), date, timeManagementFormat, timeZone == null ? DATA_TIME_ZONE : timeZone, isDeviceOn24hFormat, " - ");
    }

    /**
     * A null separator becomes a single space; a non-null zone is set directly on the caller's
     * fullDate, which keeps that zone after the call.
     */
    public static String getDateTimeWithSpecificFormat(DateFormat fullDate, Date date, int timeManagementFormat, TimeZone timeZone, boolean isDeviceOn24hFormat, String separator) {
        if (separator == null) {
            separator = " ";
        }
        if (timeZone != null) {
            fullDate.setTimeZone(timeZone);
        }
        return fullDate.format(date) + separator + getTimeWithSpecifiedFormat(date, timeManagementFormat, timeZone, isDeviceOn24hFormat);
    }

}
