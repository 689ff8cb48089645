/*
 * Date helpers for Indonesian-language display: lookup tables of day and month names, a relative
 * "time ago" phrase, parsing and formatting through SimpleDateFormat, and conversion of a second
 * count to hours and minutes. parseDate and formatDate share the same default pattern.
 * formatParsedDate chains parseDate into formatLongDate. formatLongDate indexes the name tables
 * with Calendar fields, so the tables' order must follow Calendar's numbering.
 */
package app.attendance;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so index 0 pairs with Calendar.SUNDAY (value 1)
     * and the order must not change.
     */
    public static final String[] dayNames = new String[]{
            "Minggu",
            "Senin",
            "Selasa",
            "Rabu",
            "Kamis",
            "Jum'at",
            "Sabtu",
    };

    public static final String[] shortDayNames = new String[]{
            "Min",
            "Sen",
            "Sel",
            "Rab",
            "Kam",
            "Jum",
            "Sab",
    };

    /**
     * Indexed directly by Calendar.MONTH, which is 0 for January, and also shown by the month
     * picker, so it must keep twelve entries in calendar order.
     */
    public static final String[] monthNames = new String[]{
            "Januari",
            "Februari",
            "Maret",
            "April",
            "Mei",
            "Juni",
            "Juli",
            "Agustus",
            "September",
            "Oktober",
            "November",
            "Desember",
    };

    public static final String[] shortMonthNames = new String[]{
            "Jan",
            "Feb",
            "Mar",
            "Apr",
            "Mei",
            "Jun",
            "Jul",
            "Ags",
            "Sep",
            "Okt",
            "Nov",
            "Des",
    };

    /**
     * Expresses the span from date to dateToFind in the largest unit that fits, with months
     * counted as 30 days and years as 365. For example 90 minutes is 5,400,000 ms, which gives 0
     * years, months and days but 1 hour, so the result is "1 jam yang lalu".
     */
    public static String timeAgo(Date date, Date dateToFind) {
        long oldTime = date.getTime();
        long newTime = dateToFind.getTime();
        long timeDiff = newTime - oldTime;

        List<Long> times = Arrays.asList(
                TimeUnit.DAYS.toMillis(365),
                TimeUnit.DAYS.toMillis(30),
                TimeUnit.DAYS.toMillis(1),
                TimeUnit.HOURS.toMillis(1),
                TimeUnit.MINUTES.toMillis(1),
                TimeUnit.SECONDS.toMillis(1) );

        List<String> timesString = Arrays.asList("tahun", "bulan", "hari", "jam", "menit", "detik" );

        StringBuilder res = new StringBuilder();
        // Units are tried from largest to smallest and the loop stops at the first nonzero
        // quotient. A span of at least one second but under a minute gets the fixed phrase instead
        // of a count.
        for(int i = 0; i < times.size(); i ++) {
            Long current = times.get(i);
            long temp = timeDiff/current;
            if(temp > 0) {
                if( "detik".equals(timesString.get( i )) ) {
                    res = new StringBuilder("beberapa saat yang lalu");
                } else {
                    res.append(temp).append(" ").append(timesString.get(i)).append(" yang lalu");
                }
                break;
            }
        }

        String timeAgo = res.toString();
        // An empty result means no unit matched: the span is under one second, or negative because
        // dateToFind is before date.
        if("".equals(timeAgo)) {
            timeAgo = "beberapa saat yang lalu";
        }

        return timeAgo;
    }

    /**
     * If parsing fails, parseDate returns null and formatLongDate then formats the current date
     * instead.
     */
    public static String formatParsedDate(String dateToParse, String format) {
        final Date date = parseDate(dateToParse, format);
        return formatLongDate(date, true);
    }

    /**
     * A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss. Any exception during formatting,
     * including one from a null date, makes the method return null.
     */
    public static String formatDate(Date date, String format) {
        if( null == format || "".equals(format) ) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        String dateText = null;
        try{
            dateText = dateFormat.format(date);
        }catch (Exception ex){
        }
        return dateText;
    }

    /**
     * Text that does not match the pattern returns null rather than throwing a ParseException.
     */
    public static Date parseDate(String dateToParse, String format) {
        if( null == format || "".equals(format) ) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        Date result = null;
        try{
            result = dateFormat.parse(dateToParse);
        }catch (ParseException ex){
        }
        return result;
    }

    /**
     * Drops leftover seconds and zero-pads both parts. For example 3725 s gives hour 1 and minutes
     * 2, which prints "01:02". Any input below one second, including negatives, gives "00:00".
     */
    public static String formatHourMinute(double seconds) {
        if(seconds < 1d) {
            return "00:00";
        }
        long hour = (long) Math.floor(seconds / 3600d);
        long minutes = (long) Math.floor( (seconds % 3600d) / 60d );

        if(hour < 0 || minutes < 0) {
            return "00:00";
        }
        // Exactly 24 whole hours (86400 to 89999 s) is capped at "23:59". 25 hours or more is
        // printed as is, for example "25:00".
        if(hour == 24) {
            return "23:59";
        }

        String hourText = "" + hour;
        String minuteText = "" + minutes;
        if(hour < 10) {
            hourText = "0" + hour;
        }
        if(minutes < 10) {
            minuteText = "0" + minutes;
        }
        return hourText + ":" + minuteText;
    }

    /**
     * A null date formats the current date. With dayName the text reads day name, comma, day of
     * month, month name and year. Without it the day name is left off.
     */
    public static String formatLongDate(final Date date, boolean dayName) {
        final Calendar startCalendar = Calendar.getInstance();
        if(null != date){
            startCalendar.setTime(date);
        }

        int year = startCalendar.get(Calendar.YEAR);
        int month = startCalendar.get(Calendar.MONTH);
        int dayOfMonth = startCalendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.DAY_OF_WEEK runs from 1 to 7, so subtracting one gives a 0-based index into
        // dayNames.
        int dayOfWeek = startCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        if(dayName){
            return DateUtils.dayNames[dayOfWeek] + ", " + dayOfMonth + " " + DateUtils.monthNames[month] + " " + year;
        }

        return dayOfMonth + " " + DateUtils.monthNames[month] + " " + year;
    }
}
