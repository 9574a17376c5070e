/*
 * Converts between Date and text with SimpleDateFormat, and measures or shifts times given as
 * epoch milliseconds. Millisecond inputs pass through getLdt into LocalDateTime in the system
 * default zone. From there they go to Duration.between for intervals, or to plusDays for shifts
 * and back to Date in that same zone. The default-pattern formatter is held per thread because
 * SimpleDateFormat instances are not safe for concurrent use; the pattern-taking overloads build a
 * new one per call.
 */
package com.galravio.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;

/**
 * 时间工具类
 */
public class DateUntil {

    /**
     * 时间格式
     */
    public static final String TIME_STANDARD_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /**
     * 年月日时分
     */
    public static final String CURRENCY = "yyyy-MM-dd HH:mm";
    /**
     * 年月日
     */
    public static final String CURRENCY_DAY = "yyyy-MM-dd";

    private static final ThreadLocal<SimpleDateFormat> sdf = ThreadLocal.withInitial(() -> new SimpleDateFormat(TIME_STANDARD_FORMAT));
    static ZoneId zone = ZoneId.systemDefault();
    static ZoneOffset zoneOffset = ZoneOffset.of("+8");
    static DateTimeFormatter formatter = DateTimeFormatter.ofPattern(TIME_STANDARD_FORMAT);


    public static String dateToDayStr(Date date) {
        if (null == date) {
            return null;
        }
        // Output uses TIME_STANDARD_FORMAT, so it includes the time of day down to seconds.
        return sdf.get().format(date);
    }

    public static String dateToStr(String format, Date date) {
        if (null == format || date == null) {
            return null;
        }
        // An invalid pattern throws IllegalArgumentException from the constructor.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(date);
    }

    public static Date strToDate(String str) {
        if (null == str) {
            return null;
        }
        try {
            // The formatter is lenient by default, so out-of-range fields roll over instead of
            // failing; for example, a month of 13 rolls into the next year. Unparseable text is
            // reported on stderr and null is returned.
            return sdf.get().parse(str);
        } catch (ParseException e) {
            System.err.println("转化异常:" + e.getLocalizedMessage());
        }
        return null;
    }

    public static Date strToDate(String format, String str) {
        if (null == str) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.parse(str);
        } catch (ParseException e) {
            System.err.println("转化异常:" + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * 计算两个时间相差多久
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public static String intervalTimeDisplayStr(long startTime, long endTime) {

        Duration between = getBetweenObj(startTime, endTime);
        return intervalTimeDisplayStr(between);
    }

    /**
     * Both instants become wall-clock times in the system zone before subtracting. Across a
     * daylight-saving change, the result therefore differs from endTime - startTime by the shift.
     */
    private static Duration getBetweenObj(long startTime, long endTime) {
        LocalDateTime one = getLdt(startTime);
        LocalDateTime two = getLdt(endTime);
        return getBetweenObj(one, two);
    }

    private static LocalDateTime getLdt(long startTime) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(startTime), zone);
    }

    private static Duration getBetweenObj(LocalDateTime one, LocalDateTime two) {
        return Duration.between(one, two);
    }

    public static String intervalTimeDisplayStr(Duration between) {

        StringBuffer stringBuffer = new StringBuffer();
        // Each part is the remainder after the larger unit; seconds are dropped and zero parts are
        // omitted. Example: 90061000 ms (1 day, 1 hour, 1 minute, 1 second) gives "1天1小时1分". A
        // negative interval, or one under a minute, gives an empty string.
        long days = between.toDays(); // 得到相差的天数
        if (days > 0) {
            stringBuffer.append(days + "天");
        }
        long hours = between.toHours();//得到相差的小时数
        long next = hours - (days * 24);
        if (next > 0) {
            stringBuffer.append(next + "小时");
        }
        long minutes = between.toMinutes();//得到相差的分钟数
        next = minutes - (hours * 60);
        if (next > 0) {
            stringBuffer.append(next + "分");
        }
        return stringBuffer.toString();
    }

    /**
     * 计算两个时间间隔时长
     *
     * @param startTime
     * @param endTime
     * @return 毫秒
     */
    public static long calculationTimeBySecond(long startTime, long endTime) {
        Duration between = getBetweenObj(startTime, endTime);
        // Returns milliseconds, negative when endTime is earlier than startTime.
        return between.toMillis();
    }

    /**
     * 时间向后增加天数返回date
     *
     * @param time
     * @param days
     * @return
     */
    public static Date dateByDays(long time, int days) {
        LocalDateTime ldt = getLdt(time);
        // plusDays keeps the wall-clock time, so a one-day shift across a daylight-saving change
        // is not always 24 hours. Negative days move backwards.
        LocalDateTime localDateTime = ldt.plusDays(days);
        // The local time is converted back in the same zone it was read in.
        return Date.from(localDateTime.atZone(zone).toInstant());
    }

    public static Date dateByDays(Date time, int days) {
        // A null Date throws NullPointerException.
        return dateByDays(time.getTime(), days);
    }
}
