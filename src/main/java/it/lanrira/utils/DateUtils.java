/*
 * Static date helpers built on Calendar, using the device's default time zone and locale. add and
 * set copy the Date into a fresh Calendar, change one field and return a new Date, leaving the
 * argument unchanged. same compares chosen Calendar fields. The between-helpers divide millisecond
 * differences, and getMediumFormatDate uses Android's locale formats.
 */
package it.lanrira.utils;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils
{
    private static final long MINUTE_MS = 60L * 1000L;
    private static final long HOUR_MS = 60L * MINUTE_MS;
    private static final long DAY_MS = 24L * HOUR_MS;

    private static Date add(Date date, int field, int amount)
    {
        // getInstance uses the default time zone, so fields and day boundaries are local.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add carries into larger fields and clamps the day, so 31 January plus one month
        // gives the last day of February.
        cal.add(field, amount);
        return cal.getTime();
    }

    private static Date set(Date date, int field, int value)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar is lenient here: setting day 32 in January gives 1 February.
        cal.set(field, value);
        return cal.getTime();
    }

    private static boolean same(Date d1, Date d2, int... fields)
    {
        // A null on either side counts as different rather than throwing.
        if (d1 == null || d2 == null)
            return false;
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);
        // Every listed field must match; one differing field returns false.
        for (int field : fields) {
            if (c1.get(field) != c2.get(field))
                return false;
        }
        return true;
    }

    public static Date addDays(Date date, int days)
    {
        // Crosses month ends, so 30 January plus 3 days gives 2 February.
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    public static Date addMonths(Date date, int months)
    {
        return add(date, Calendar.MONTH, months);
    }

    public static Date addYears(Date date, int years)
    {
        return add(date, Calendar.YEAR, years);
    }

    /** Sets the day of the month (1 = first day). */
    public static Date setDays(Date date, int day)
    {
        return set(date, Calendar.DAY_OF_MONTH, day);
    }

    /** Sets the month, 0 = January as in Calendar. */
    public static Date setMonths(Date date, int month)
    {
        return set(date, Calendar.MONTH, month);
    }

    public static Date setHours(Date date, int hours)
    {
        return set(date, Calendar.HOUR_OF_DAY, hours);
    }

    public static Date setMinutes(Date date, int minutes)
    {
        return set(date, Calendar.MINUTE, minutes);
    }

    public static Date setSeconds(Date date, int seconds)
    {
        return set(date, Calendar.SECOND, seconds);
    }

    /** Whole days from d1 to d2, negative when d2 is before d1. */
    public static long getDaysBetween(Date d1, Date d2)
    {
        TimeZone tz = TimeZone.getDefault();
        long ms1 = getTimeMilliSeconds(d1);
        long ms2 = getTimeMilliSeconds(d2);
        // Each instant's zone offset is added, so the days are counted on local wall-clock time.
        // From midnight to midnight across a 23-hour day at a daylight-saving change, the gap is
        // 23 h + 1 h of offset = 24 h, which gives 1. Integer division truncates toward zero, so
        // 36 h gives 1 and -36 h gives -1.
        return ((ms2 + tz.getOffset(ms2)) - (ms1 + tz.getOffset(ms1))) / DAY_MS;
    }

    public static long getHoursBetween(Date d1, Date d2)
    {
        // Plain elapsed time with no zone offsets, truncated toward zero: 90 minutes gives 1.
        return (getTimeMilliSeconds(d2) - getTimeMilliSeconds(d1)) / HOUR_MS;
    }

    public static long getMinutesBetween(Date d1, Date d2)
    {
        return (getTimeMilliSeconds(d2) - getTimeMilliSeconds(d1)) / MINUTE_MS;
    }

    public static double getYearsBetween(Date d1, Date d2)
    {
        // Uses a 365.25-day year, so the result is fractional: 730.5 days gives 2.0.
        return (getTimeMilliSeconds(d2) - getTimeMilliSeconds(d1)) / (365.25 * DAY_MS);
    }

    /** Milliseconds since the epoch (UTC). */
    public static long getTimeMilliSeconds(Date date)
    {
        // A null date throws NullPointerException.
        return date.getTime();
    }

    public static boolean isSameDay(Date d1, Date d2)
    {
        // YEAR together with DAY_OF_YEAR identifies one local calendar day.
        return same(d1, d2, Calendar.YEAR, Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameMonth(Date d1, Date d2)
    {
        return same(d1, d2, Calendar.YEAR, Calendar.MONTH);
    }

    public static boolean isSameYear(Date d1, Date d2)
    {
        return same(d1, d2, Calendar.YEAR);
    }

    /**
     * Medium date in the user's locale. With showTime, a date of today shows only hours and
     * minutes, any other day the date followed by the time.
     */
    public static String getMediumFormatDate(Context context, Date date, boolean showTime)
    {
        String day = android.text.format.DateFormat.getMediumDateFormat(context).format(date);
        if (!showTime)
            return day;
        String time = android.text.format.DateFormat.getTimeFormat(context).format(date);
        // "Today" is judged against the current time in the default time zone.
        return isSameDay(date, new Date()) ? time : day + " " + time;
    }
}
