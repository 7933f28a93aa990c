package com.allerio.android.utils.help.dateutils;

import android.content.Context;
import android.text.format.DateFormat;

import com.allerio.android.AlleRioApplication;
import com.ixnelio.common.utils.date.TimeFormatter;
import com.ixnelio.common.utils.date.UtcDateFormatter;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Formatting helpers that turn JSON or SQLite date strings and Joda DateTimes into display text,
 * honouring either a forced time format or the device 12/24h setting.
 */
public class AndroidTimeFormatter extends TimeFormatter {

    /**
     * Returns a Human readable date from a JSON or SQLite date string
     */
    public static String formatDateTimeWithMediumFormatReferencedToDevicesTime(Context applicationContext, INPUT input, String value, int timeManagementFormat) {
        String result = "";
        // Input that fails validation returns an empty string before any parsing is attempted.
        if (!validateDateString(value)) {
            return result;
        }

        Date date = null;

        switch (input) {
            case JSON:
                date = convertJsonStringToDate(value);
                break;
            case SQLITE:
                date = convertSqliteStringToDate(value);
                break;
            default:
        }
        boolean deviceIs24hFormat = DateFormat.is24HourFormat(applicationContext);
        // The date is shown in the device's default time zone, so the medium date and time match
        // the device clock rather than the source zone.
        DateTime dateTime = new DateTime(date, DateTimeZone.forTimeZone(TimeZone.getDefault()));
        result = getDateTimeWithSpecificFormat(DateTimeFormat.mediumDate(), dateTime, timeManagementFormat, deviceIs24hFormat, null);
        return result;

    }

    /**
     * Format code 1 forces 12-hour output ("hh a"), 2 forces 24-hour ("HH:mm"), and any other
     * value follows the device setting. For example, 14:30 prints as "02 pm" or "14:30".
     */
    public static String getDateTimeWithSpecificFormatHourOnly(DateTime date, int timeManagementFormat, TimeZone timeZone, boolean deviceIs24hFormat) {
        final String formatString;
        switch (timeManagementFormat) {
            case 1:
                formatString = HOUR_FORMAT_12H_PATTERN;
                break;
            case 2:
                formatString = TIME_FORMAT_PATTERN;
                break;
            default:
                if (deviceIs24hFormat) {
                    formatString = TIME_FORMAT_PATTERN;
                }
                else {
                    formatString = HOUR_FORMAT_12H_PATTERN;
                }
        }
        // With a null zone the DateTime keeps its own zone.
        if (timeZone != null) {
            date   = date.toDateTime(DateTimeZone.forTimeZone(timeZone));
        }
        // Some locales print "a.m." or "p.m."; they are shortened to "am" or "pm" so output looks
        // the same everywhere.
        return DateTimeFormat.forPattern(formatString).print(date).replace("a.m.", "am").replace("p.m.", "pm");
    }

    /**
     * Helper method which combines a datetime formatter, with a time formatter and then returns the result.
     * @param dateTimeFormatter
     * @param datetime
     * @param timeManagementFormat
     * @param deviceIs24hFormat
     * @param separator - defaults to a single space when null
     * @return formatted String
     */
    public static String getDateTimeWithSpecificFormat(DateTimeFormatter dateTimeFormatter, DateTime datetime, int timeManagementFormat, boolean deviceIs24hFormat, String separator) {
        // A null separator becomes a single space, giving output like "<medium date> 2:30 pm".
        final String separatorToUse = (separator == null) ? " " : separator;
        return datetime.toString(dateTimeFormatter) + separatorToUse + getTimeWithSpecifiedFormat(datetime, timeManagementFormat, deviceIs24hFormat);
    }

    /**
     * returns time with specified format
     * @param dateTime
     * @param timeManagementFormat One of the static int values for use within this class
     * @param deviceIs24hFormat
     * @return the formatted date as a string
     */
    public static String getTimeWithSpecifiedFormat(DateTime dateTime, int timeManagementFormat, boolean deviceIs24hFormat) {
        final DateTimeFormatter dtf;
        // Uses the same codes as the hour-only variant, but the 12-hour pattern includes minutes:
        // 14:05 prints as "2:05 pm" for code 1 and "14:05" for code 2.
        switch (timeManagementFormat) {
            case 1:
                dtf = DateTimeFormat.forPattern(TIME_FORMAT_12H_PATTERN);
                break;
            case 2:
                dtf = DateTimeFormat.forPattern(TIME_FORMAT_PATTERN);
                break;
            default:
                if (deviceIs24hFormat) {
                    dtf = DateTimeFormat.forPattern(TIME_FORMAT_PATTERN);
                }
                else {
                    dtf = DateTimeFormat.forPattern(TIME_FORMAT_12H_PATTERN);
                }
        }
        return dateTime.toString(dtf).replace("a.m.", "am").replace("p.m.", "pm");
    }

    /**
     * Return time (hh:mm) formatted String<br/>
     * with respect to the device time format setting (12/24h).
     *
     * @param jsonDate
     *            Input data in SQLite format
     * @return String containing the time, empty if the date could not be parsed
     * @see {@link android.text.format.DateFormat.is24HourFormat}
     */
    public static String getTimeFromSqliteDate(Context applicationContext, String jsonDate, int timeManagementFormat) {
        boolean deviceIs24hFormat = DateFormat.is24HourFormat(applicationContext);
        Date date = convertSqliteStringToDate(jsonDate);
        // An unparseable string yields "" instead of reaching the formatter.
        return (date != null) ? getTimeWithSpecifiedFormat(date, timeManagementFormat, null, deviceIs24hFormat) : "";
    }

    /**
     * Return time (hh:mm) formatted String<br/>
     * with respect to the device time format setting (12/24h).
     * 
     * @param jsonDate
     *            Input data in JSON format
     * @return String containing the time, empty if the date could not be parsed
     * @see {@link android.text.format.DateFormat.is24HourFormat}
     */
    public static String getTimeFromJsonDate(Context applicationContext, String jsonDate, int timeManagementFormat) {
        boolean deviceIs24hFormat = DateFormat.is24HourFormat(applicationContext);
        Date date = convertJsonStringToDate(jsonDate);
        return (date != null) ? getTimeWithSpecifiedFormat(date, timeManagementFormat, null, deviceIs24hFormat) : "";
    }


    /**
     * Formats a date to appropriate standard as defined by settings
     *  @param timeManagementType - value corresponding to a defined setting
     * @param applicationContext - used to read the device 12/24h setting
     * @param sqliteDate - For conversion
     * @param conferenceTime - time zone to display time for
     * @return - a String representing...<p>
     * - the date and time in the time zone appropriate to the given time.<p>
     * - abbreviated for the current app locale.<p>
     * - in the format defined by the 12/24h 'time management' setting.
     */
    public static String doFormatTime(Context applicationContext, String sqliteDate, TimeZone conferenceTime, int timeManagementType) {
        if (!validateDateString(sqliteDate)){
            return "";
        }
        String rtn;
        try {
            Date date = SQLITE_FORMAT.get().parse(sqliteDate);
            boolean deviceIs24hFormat = DateFormat.is24HourFormat(applicationContext);
            rtn = getTimeWithSpecifiedFormat(date, timeManagementType, conferenceTime, deviceIs24hFormat);
        }
        catch (ParseException e) {
            e.printStackTrace();
            rtn = "";
        }

        String locale =  AlleRioApplication.getLocaleManager()
                .getCurrentLocale();
        // Only this String overload applies the app-locale abbreviation; the Date overload returns
        // the formatted time as is.
        rtn = abbreviateLocaleString(rtn, locale);
        return rtn;
    }
    /**
     * Formats a date to appropriate standard as defined by settings
     * @param timeManagementType  - value corresponding to a defined setting
     * @param applicationContext - used to read the device 12/24h setting
     * @param date - For conversion
     * @param conferenceTime - time zone to display time for
     * @return - a String representing...<p>
     *  - the date and time in the time zone appropriate to the given time.<p>
     *  - in the format defined by the 12/24h 'time management' setting.
     */
    public static String doFormatTime(Context applicationContext, Date date, TimeZone conferenceTime, int timeManagementType) {
        boolean deviceIs24hFormat = DateFormat.is24HourFormat(applicationContext);
        return getTimeWithSpecifiedFormat(date, timeManagementType, conferenceTime, deviceIs24hFormat);
    }

    /**
     * Converts an SQL (SQLite formatted) date to a Date Object
     * 
     * @param sqlTime
     *            A date in sql format
     * @return A java.util.Date object, null if the date could not be parsed
     */
    public static Date fromSqlDate(String sqlTime) {

        Date rtn = null;
        try {
            // Expects the "yyyy-MM-dd HH:mm:ss" layout. Any other layout is logged and returns
            // null, so callers must handle null.
            UtcDateFormatter sqlTimeFormat = new UtcDateFormatter(SQL_TIME_FORMAT_PATTERN, Locale.getDefault());
            rtn = sqlTimeFormat.parse(sqlTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return rtn;
    }


}
