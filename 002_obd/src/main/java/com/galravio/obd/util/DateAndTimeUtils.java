/*
 * Converts epoch-millisecond timestamps to and from LocalDateTime and LocalDate in the JVM default
 * time zone, formats them as text, and turns elapsed time into strings with Chinese day, hour,
 * minute and second labels. Every method is static and stateless. The only shared state is the
 * logger and three unit-label constants. Several methods build on others: compareTime goes through
 * getDateOfTimestamp, and the shorter overloads of compareTimeMinutes, getOfflineTime and
 * dateToStr fill in the current clock or a default pattern before delegating. The online and
 * offline helpers measure a timestamp against System.currentTimeMillis().
 */
package com.galravio.obd.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * 日期和时间操作类
 */
public class DateAndTimeUtils {
    private static final Logger log = LoggerFactory.getLogger(DateAndTimeUtils.class);

    /**
     * These unit labels are used only by the two getDistanceTime overloads; the other formatters
     * write their labels inline.
     */
    private static final String DAY_STR = "天";
    private static final String HOUR_STR = "小时";
    private static final String MINUTE_STR = "分钟";

    /**
     * 比较小时间和大时间之间间隔了几天
     *
     * @param bigTime   大时间
     * @param smallTime 小时间
     * @return
     */
    public static int compareTime(long bigTime, long smallTime) {
        // A non-positive gap returns the sentinel -1, so callers cannot tell "same instant" from
        // "reversed arguments".
        if (smallTime >= bigTime) {
            return -1;
        }
        LocalDate bigDate = getDateOfTimestamp(bigTime);
        LocalDate smallDate = getDateOfTimestamp(smallTime);
        // This counts calendar dates rather than 24-hour blocks: 23:00 on one day and 01:00 the
        // next day give 1, although they are only two hours apart.
        return (int) smallDate.until(bigDate, ChronoUnit.DAYS);
    }

    /**
     * 时间戳转换为 本地日期时间
     *
     * @param timestamp long 时间戳
     * @return 日期时间
     */
    public static LocalDateTime getDateTimeOfTimestamp(long timestamp) {
        Instant instant = Instant.ofEpochMilli(timestamp);
        ZoneId zone = ZoneId.systemDefault();
        return LocalDateTime.ofInstant(instant, zone);
    }

    /**
     * 将日期时间转换为时间戳
     *
     * @param localDateTime LocalDateTime 本地日期时间
     * @return 本地日期时间的时间戳
     */
    public static long getTimestampOftDateTime(LocalDateTime localDateTime) {
        // If the local time falls in a daylight-saving gap or overlap, atZone resolves it by the
        // zone rules, so the round trip is not always exact.
        ZoneId zone = ZoneId.systemDefault();
        Instant instant = localDateTime.atZone(zone).toInstant();
        return instant.toEpochMilli();
    }

    /**
     * 时间戳转换为 本地日期
     *
     * @param timestamp long 时间戳
     * @return 日期
     */
    public static LocalDate getDateOfTimestamp(long timestamp) {
        Instant instant = Instant.ofEpochMilli(timestamp);
        ZoneId zone = ZoneId.systemDefault();
        return LocalDateTime.ofInstant(instant, zone).toLocalDate();
    }
    /**
     * @param diff
     * @return
     */
    public static String getDistanceTime(long diff) {
        // The seconds part is computed but never printed. For example, 90,061,000 ms gives day 1,
        // hour 1, min 1 and returns "1天1小时1分钟", and any diff under one minute returns "0秒".
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        //1. 求出天数
        day = diff / (24 * 60 * 60 * 1000);
        //2. 求出小时数
        hour = diff / (60 * 60 * 1000) - day * 24;
        //3. 求出分钟数
        min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
        //4. 求出秒数
        sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
        /**
         *
         1. 天数不为0，就是天 + 小时 + 分钟
         2. 天数为0，小时不为0，就是小时 + 分钟
         3. 小时为0，分钟不为0，就是分钟
         4. 没有刚刚一分钟内之类的字。
         */
        if (day != 0) {
            return day + DAY_STR + hour + HOUR_STR + min + MINUTE_STR;
        } else if (hour != 0) {
            return hour + HOUR_STR + min + MINUTE_STR;
        } else if (min != 0) {
            return min + MINUTE_STR;
        }
        return 0 + "秒";
    }

    /**
     * @param time1
     * @param time2
     * @return
     */
    public static String getDistanceTime(long time1, long time2) {
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        long diff;
        // Taking the absolute gap means the argument order does not matter.
        if (time1 < time2) {
            diff = time2 - time1;
        } else {
            diff = time1 - time2;
        }
        //1. 求出天数
        day = diff / (24 * 60 * 60 * 1000);
        //2. 求出小时数
        hour = diff / (60 * 60 * 1000) - day * 24;
        //3. 求出分钟数
        min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
        //4. 求出秒数
        sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
        /*
         1. 天数不为0，就是天 + 小时 + 分钟
         2. 天数为0，小时不为0，就是小时 + 分钟
         3. 小时为0，分钟不为0，就是分钟
         4. 没有刚刚一分钟内之类的字。
         */
        if (day != 0) {
            return day + DAY_STR + hour + HOUR_STR + min + MINUTE_STR;
        } else if (hour != 0) {
            return hour + HOUR_STR + min + MINUTE_STR;
        } else if (min != 0) {
            return min + MINUTE_STR;
        }
        return 0 + "秒";
    }

    /**
     * @param time1
     * @param time2
     * @return 根据两个时间间隔差 换算天 小时 分钟 秒
     */
    public static String getDistanceTime1(long time1, long time2) {
        long day = 0;
        long hour = 0;
        long min = 0;
        long sec = 0;
        long diff;
        if (time1 < time2) {
            diff = time2 - time1;
        } else {
            diff = time1 - time2;
        }
        //1. 求出天数
        day = diff / (24 * 60 * 60 * 1000);
        //2. 求出小时数
        hour = diff / (60 * 60 * 1000) - day * 24;
        //3. 求出分钟数
        min = diff / (60 * 1000) - day * 24 * 60 - hour * 60;
        //4. 求出秒数
        sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60;
        /*
         天数不为0，就是天 + 小时 + 分钟 + 秒
         天数为0，小时不为0，就是小时 + 分钟 + 秒
         小时为0，分钟不为0，就是分钟 + 秒
         */
        if (day != 0) {
            // This variant also prints seconds. For example, a 61,000 ms gap gives min 1, sec 1
            // and returns "1分钟1秒", and only a sub-second gap yields "0秒".
            return day + "天" + hour + "小时" + min + "分钟" + sec + "秒";
        } else if (hour != 0) {
            return hour + "小时" + min + "分钟" + sec + "秒";
        } else if (min != 0) {
            return min + "分钟" + sec + "秒";
        } else if (sec != 0) {
            return sec + "秒";
        } else
            return 0 + "秒";
    }


    /**
     * 获取开始和结束的时间差 秒
     *
     * @param startTime
     * @param endTime
     * @return int
     */
    public static int calculationTimeBySecond(Date startTime, Date endTime) {
        // The millisecond gap is truncated toward zero and cast to int, so a reversed range gives
        // a negative count.
        return (int) (calculationTime(startTime, endTime) / 1000);
    }

    /**
     * 获取开始和结束的时间差 毫秒
     *
     * @param startTime
     * @param endTime
     * @return long
     */
    public static long calculationTime(Date startTime, Date endTime) {
        // A null on either side yields 0 instead of throwing.
        if (startTime == null || endTime == null) {
            return 0;
        }
        return endTime.getTime() - startTime.getTime();
    }

    /**
     * @param time1
     * @param time2
     * @return 根据两个时间间隔差 换算分钟差 time1为当前时间 time2为上一次时间
     */
    public static Long getDistanceTimeMin(long time1, long time2) {
        long min = 0;
        if (time1 < time2) {
            // This is the absolute gap in whole minutes, truncated. For example, 150,000 ms gives
            // 2.
            min = (time2 - time1) / 1000 / 60;
        } else {
            min = (time1 - time2) / 1000 / 60;
        }
        return min;
    }

    /**
     * 比较当前时间与指定时分钟时间是否小于指定的分钟数
     *
     * @param smallTime 比较的小时间
     * @param minutes   分钟数
     * @return 是否
     */
    public static boolean compareTimeMinutes(long smallTime, int minutes) {
        return DateAndTimeUtils.compareTimeMinutes(smallTime, System.currentTimeMillis(), minutes);
    }

    /**
     * 比较当前时间与指定时分钟时间是否小于指定的分钟数
     *
     * @param smallTime 比较的小时间
     * @param bigTime   比较的大时间
     * @param minutes   分钟数
     * @return 是否
     */
    public static boolean compareTimeMinutes(long smallTime, long bigTime, int minutes) {
        long diffValue = bigTime - smallTime;
        // The check is symmetric and strict: a gap of exactly minutes * 60,000 ms returns false.
        return Math.abs(diffValue) < minutes * 60 * 1000;
    }

    /**
     * 判断车辆是否在线
     *
     * @param locationTime
     * @return boolean
     */
    public static boolean isOnline(long locationTime) {
        long diffValue = System.currentTimeMillis() - locationTime;
        // The online window is strictly under 900,000 ms (15 minutes). A timestamp in the future
        // gives a negative diff and so also counts as online.
        if (diffValue < 15 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * 获取时间搓转日期
     *
     * @param time
     * @return String
     */
    public static String changeTime(long time) {
        // A zero timestamp is treated as "no time" and rendered as "0" instead of the epoch date.
        if (0 != time) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // SimpleDateFormat accepts a Number here and treats it as epoch milliseconds in the
            // default zone.
            return sdf.format(time);
        }
        return "0";
    }

    /**
     * 根据两个时间段相差时间
     *
     * @param locationTime
     * @return
     */
    public static String getOfflineTime(long locationTime, long bigTime) {
        if (bigTime < locationTime) {
            log.error("时间有误：locationTime={},bigTime={}", locationTime, bigTime);
            return null;
        }
        // Each timestamp is truncated to whole seconds before subtracting, so sub-second parts
        // never carry into the result.
        long diff = (bigTime / 1000) - (locationTime / 1000);
        long days = diff / (60 * 60 * 24);
        long hours = (diff / (60 * 60)) - (days * 24);
        long minutes = (diff / 60) - ((days * 24 * 60) + (hours * 60));
        long seconds = diff - ((days * 24 * 60 * 60) + (hours * 60 * 60) + (minutes * 60));
        StringBuilder result = new StringBuilder();
        if (days > 0) {
            result.append(days).append("天");
        }
        if (hours > 0) {
            result.append(hours).append("小时");
        }
        if (minutes > 0) {
            result.append(minutes).append("分钟");
        }

        // Units are appended only when non-zero, and seconds are never shown. For example, 3,700 s
        // gives "1小时1分钟", and anything under a minute falls back to "1分钟".
        if (result.length() == 0) {
            result.append(1).append("分钟");
        }
        return result.toString();
    }

    /**
     * 根据两个时间段相差时间
     *
     * @param locationTime
     * @return
     */
    public static String getOfflineTime(long locationTime) {
        long bigTime = System.currentTimeMillis();
        return getOfflineTime(locationTime, bigTime);
    }
    /**
     *
     * @Title: isPastDate
     * @Description: 判断当前给定时间是否已经过期
     * @param str
     * @return
     * @throws Exception
     * @return: boolean
     */
    public static boolean isPastDate(String str) throws Exception {
        boolean flag = false;
        Date nowDate = new Date();//当前时间
        Date pastDate = null;

        //定义时间样式
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

        // A null or empty string returns false. An unparseable string throws ParseException to the
        // caller.
        if (str != null && (!"".equals(str))) {
            pastDate = sdf.parse(str);

            // The parsed date is midnight at the start of that day, so today's own date already
            // counts as past.
            flag = pastDate.before(nowDate);
        }
        return flag;
    }
    /**
     * 获取离线秒数
     *
     * @param locationTime
     * @return 秒
     */
    public static long getOfflineSeconds(long locationTime) {
        long bigTime = System.currentTimeMillis();
        // Integer division truncates toward zero, and a future locationTime gives a negative
        // count.
        return (bigTime - locationTime) / 1000;
    }

    /**
     * @param locationTime
     * @return 分钟
     */
    public static long getOfflineMinutes(long locationTime) {
        long bigTime = System.currentTimeMillis();
        return (bigTime - locationTime) / 1000 / 60;
    }

    public static String dateToStr(long time) {
        return dateToStr(time, "yyyy-MM-dd HH:mm:ss");
    }

    public static String dateToStr(long time, String format) {
        // An invalid pattern throws IllegalArgumentException from DateTimeFormatter.ofPattern.
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern(format);
        return dtf.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(time),
                ZoneId.systemDefault()));
    }

    public static String dateToStr(LocalDate localDate, String format) {
        DateTimeFormatter dtf = DateTimeFormatter.ofPattern(format);
        // A pattern with time-of-day fields such as HH fails here, because a LocalDate carries no
        // time.
        return dtf.format(localDate);
    }

    /**
     * 判断时间戳是不是今天
     *
     * @param endTime
     * @return boolean
     */
    public static boolean isToday(Long endTime) {
        // The Long is unboxed, so null throws NullPointerException. "Today" means the current date
        // in the default zone.
        LocalDate localDate = getDateOfTimestamp(endTime);
        return LocalDate.now().isEqual(localDate);
    }

    public static String getTimeDifference(long t1, long t2) {
        StringBuffer sb = new StringBuffer();
        // Hours and minutes are taken as remainders within the day, so the order of t1 and t2 does
        // not matter.
        long diff = Math.abs(t1 - t2);
        long nd = 1000 * 24 * 60 * 60;//一天的毫秒数
        long nh = 1000 * 60 * 60;//一小时的毫秒数
        long nm = 1000 * 60;//一分钟的毫秒数
        long day = diff / nd;//计算差多少天
        long hour = diff % nd / nh;//计算差多少小时
        long min = diff % nd % nh / nm;//计算差多少分钟
        //输出结果

        if (day > 0) {
            sb.append(day + "天");
            if (hour > 0) {
                sb.append(hour + "小时");
            }

        } else if (day == 0 && min > 0) {
            if (hour > 0) {
                sb.append(hour + "小时");
            }
            sb.append(min + "分");
        } else {
            if (hour > 0) {
                sb.append(hour + "小时");
            } else {
                sb.append(min + "分");
            }
        }
        return sb.toString();

    }

    public static void main(String[] args) {
        // This prints whether a fixed sample timestamp falls on the current local date.
        boolean today = DateAndTimeUtils.isToday(1571656400000L);
        System.out.println(today);
    }
}
