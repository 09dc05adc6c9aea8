/*
 * Formats server timestamps for display in local time, choosing the layout from the device's 12-
 * or 24-hour setting and from whether the timestamp falls on today. displayDate first asks
 * isToday, which parses the raw string as UTC and compares the year and day in the local zone. It
 * then hands the string to CommonUtils for conversion to local time and for formatting. Today's
 * entries show a time layout; other dates go through Convert24to12NoYear in both clock modes.
 */
package com.telvazo.customer.utils;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Expects dateString in INPUT_DATE_FORMAT. Only the today branch depends on the clock setting:
     * a 12-hour device gets OUTPUT_TIME_FORMAT and a 24-hour device gets
     * OUTPUT_TIME_FORMAT_24HOUR, while other days use the same call either way.
     */
    public static String displayDate(Context context, String dateString) {
        String my_Date = null;
        if (!DateFormat.is24HourFormat(context)) {
            if (isToday(dateString)) {
                my_Date = CommonUtils.getDateInFormat(Constant.OUTPUT_DATE_FORMAT_OTHER, Constant.OUTPUT_TIME_FORMAT, true, CommonUtils.getServerUTCTimeInLocalString(dateString));
            } else {
                my_Date = CommonUtils.Convert24to12NoYear(CommonUtils.getServerUTCTimeInLocalString(dateString));
            }
        } else {
            if (isToday(dateString)) {
                my_Date = CommonUtils.getDateInFormat(Constant.OUTPUT_DATE_FORMAT_OTHER, Constant.OUTPUT_TIME_FORMAT_24HOUR, true, CommonUtils.getServerUTCTimeInLocalString(dateString));
            } else {
                my_Date = CommonUtils.Convert24to12NoYear(CommonUtils.getServerUTCTimeInLocalString(dateString));
            }
        }
        return my_Date;
    }

    // True when the given server date lies before the current time on the current local day.
    private static boolean isToday(String dateString) {
        Date currentTime = Calendar.getInstance().getTime();
        // The literal 'Z' in the pattern is not a zone, so the server string is read in UTC
        // explicitly.
        SimpleDateFormat format = new SimpleDateFormat(Constant.INPUT_DATE_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date new_date = null;
        try {
            new_date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both calendars use the device default zone, so the day comparison is on the local date
        // even though the parse was in UTC; a late-evening UTC time can fall on the next local day
        // in a zone ahead of UTC.
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(new_date);
        // The year is checked along with the day of year because day numbers repeat every year; a
        // time later than now on today's date returns false.
        if (currentTime.after(new_date) && now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }

    }
}
