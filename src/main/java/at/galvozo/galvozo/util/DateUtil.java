package at.galvozo.galvozo.util;

import android.content.Context;

import at.galvozo.galvozo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Timestamps are milliseconds since the epoch and are read in the device's time
 * zone. Formats are SimpleDateFormat patterns, e.g. "yyyy-MM-dd'T'HH:mm:ss" for the server and
 * "dd.MM.yyyy" for the UI.
 */
public class DateUtil {

    private static final long MS_PER_MINUTE = 60 * 1000;
    private static final long MS_PER_HOUR = 60 * MS_PER_MINUTE;
    private static final long MS_PER_DAY = 24 * MS_PER_HOUR;

    public static String getDateString(long ts, String format) {
        return new SimpleDateFormat(format, Locale.GERMANY).format(new Date(ts));
    }

    /**
     * Returns 0 for a null, empty or unparsable date. DatePicker reads 0 as "no limit".
     */
    public static long getTSFromString(String date, String format) {
        long ts = 0;
        if (date != null) {
            try {
                ts = new SimpleDateFormat(format, Locale.GERMANY).parse(date).getTime();
            } catch (ParseException e) {
                // An empty string cannot be parsed either, so it ends here too.
            }
        }
        return ts;
    }

    /**
     * Reformats a date, e.g. "2016-03-05T22:10:00" to "05.03.2016". A null, empty or unparsable
     * date gives an empty string, never null.
     */
    public static String convertDate(String date, String fromFormat, String toFormat) {
        String result = "";
        if (date != null) {
            try {
                Date parsed = new SimpleDateFormat(fromFormat, Locale.GERMANY).parse(date);
                result = new SimpleDateFormat(toFormat, Locale.GERMANY).format(parsed);
            } catch (ParseException e) {
                // result stays empty.
            }
        }
        return result;
    }

    public static String getCurrentDate(String format) {
        return getDateString(System.currentTimeMillis(), format);
    }

    /**
     * Today moved by amount units of calendarField, as dd.MM.yyyy.
     */
    public static String getDateWithOffset(int calendarField, int amount) {
        return getDateWithOffset(calendarField, amount, "dd.MM.yyyy", System.currentTimeMillis());
    }

    public static String getDateWithOffset(int calendarField, int amount, String format, long baseTs) {
        return getDateString(getDateTSWithOffset(calendarField, amount, baseTs), format);
    }

    public static long getDateTSWithOffset(int calendarField, int amount, long baseTs) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(baseTs);
        calendar.add(calendarField, amount);
        return calendar.getTimeInMillis();
    }

    /**
     * Now, with seconds and milliseconds set to 0.
     */
    public static long getCurrantMinuteTs() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Whole days from ts2 to ts1, e.g. 36 hours give 1.
     */
    public static long getTimediffDays(long ts1, long ts2) {
        return (ts1 - ts2) / MS_PER_DAY;
    }

    /**
     * The duration between the two timestamps as HH:mm, counted in whole hours and minutes, so
     * 24 hours give "24:00".
     */
    public static String getTimediffString(long start, long end) {
        long diff = end - start;
        return String.format(Locale.GERMANY, "%02d:%02d", diff / MS_PER_HOUR, diff / MS_PER_MINUTE % 60);
    }

    /**
     * The time left until starttime plus durationHours, e.g. "noch 5 Std. 12 Min.".
     */
    public static String getTimeLeft(long starttime, int durationHours, Context context) {
        long left = starttime + durationHours * MS_PER_HOUR - System.currentTimeMillis();
        return context.getString(R.string.time_left, left / MS_PER_HOUR, left / MS_PER_MINUTE % 60);
    }

    /**
     * {year, month 1-12, day of month, day of week, hour 0-23, minute, second}. The day of week
     * counts as Calendar does, 1 for Sunday to 7 for Saturday.
     */
    public static int[] getTimeAsIntArray(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        return new int[]{
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.DAY_OF_WEEK),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)};
    }

    /**
     * True only when date1 is strictly before date2; equal dates give false.
     */
    public static boolean isDate1BeforeDate2(String date1, String date2, String format) {
        return getTSFromString(date1, format) < getTSFromString(date2, format);
    }

    /**
     * Pads to two digits, e.g. 5 gives "05" and 12 gives "12".
     */
    public static String addZero(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
