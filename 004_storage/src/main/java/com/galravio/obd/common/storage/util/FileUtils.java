/*
 * Collects static helpers for binary records and time ranges: big-endian readers and writers for
 * 2-, 3-, 4- and 8-byte integers, packing of dates into 6 BCD bytes and back, date formatting and
 * parsing, lists of prefixed yyyyMM month names between two timestamps, and joining or splitting
 * lists. The 2-, 3- and 4-byte readers return 0 rather than throwing when the array is null or too
 * short. The 8-byte reader and the set methods index the array directly, so an out-of-range offset
 * throws.
 */
package com.galravio.obd.common.storage.util;

import com.galravio.consumerQ.Until.ExceptionUntil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Description:文件工具类
 * </p>
 *
 */
public class FileUtils {

    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);

    public static int getShortNetOrder(byte array[], int offset) {
        if (array == null) {
            return 0;
        }
        int len = array.length;
        int result = 0;
        // Needs two bytes from offset; e.g. 0x12, 0x34 gives 0x1234 = 4660, and the result always
        // stays in 0..65535 because each byte is read unsigned.
        if (offset + 1 < len) {
            int high_8 = Byte.toUnsignedInt(array[offset]) << 8;
            int low_8 = Byte.toUnsignedInt(array[offset + 1]);
            result = high_8 + low_8;
        }
        return result;
    }

    public static int get3BytesNetOrder(byte array[], int offset) {
        if (array == null) {
            return 0;
        }
        int len = array.length;
        int result = 0;
        // Three unsigned bytes give at most 0xFFFFFF, so the int result is never negative.
        if (offset + 2 < len) {
            int high_16 = ((int) (Byte.toUnsignedLong(array[offset]))) << 16;
            int high_8 = ((int) (Byte.toUnsignedLong(array[offset + 1]))) << 8;
            int low_8 = (int) Byte.toUnsignedLong(array[offset + 2]);
            result = high_16 + high_8 + low_8;
        }
        return result;
    }


    public static long getIntNetOrder(byte array[], int offset) {
        if (array == null) {
            return 0;
        }
        int len = array.length;
        // A long result keeps unsigned 32-bit values such as 0xFFFFFFFF as 4294967295 instead of
        // turning them negative.
        long result = 0;
        if (offset + 3 < len) {
            long high_24 = Byte.toUnsignedLong(array[offset]) << 24;
            long high_16 = Byte.toUnsignedLong(array[offset + 1]) << 16;
            long high_8 = Byte.toUnsignedLong(array[offset + 2]) << 8;
            long low_8 = Byte.toUnsignedLong(array[offset + 3]);
            result = high_24 + high_16 + high_8 + low_8;
        }
        return result;
    }

    public static byte[] int2bytes(int iVal) {
        byte[] arr = new byte[4];
        // The shift is arithmetic, but the byte cast keeps only the low 8 bits, so the sign bits
        // shifted in do not matter.
        arr[0] = (byte) ((iVal & 0xff000000) >> 24);
        arr[1] = (byte) ((iVal & 0x00ff0000) >> 16);
        arr[2] = (byte) ((iVal & 0x0000ff00) >> 8);
        arr[3] = (byte) ((iVal & 0x000000ff) >> 0);
        return arr;
    }

    public static void setIntNetOrder(byte array[], int offset, long value) {
        // 0xff000000 is a negative int that widens to long as 0xFFFFFFFFFF000000, so the mask
        // keeps bits 24 to 63. The byte cast then keeps only bits 24 to 31, and any bits of value
        // above 32 are dropped. The caller must leave four bytes free from offset.
        array[offset] = (byte) ((value & 0xff000000) >> 24);
        array[offset + 1] = (byte) ((value & 0x00ff0000) >> 16);
        array[offset + 2] = (byte) ((value & 0x0000ff00) >> 8);
        array[offset + 3] = (byte) ((value & 0x000000ff) >> 0);
    }

    public static byte[] intTo3Bytes(int iVal) {
        byte[] arr = new byte[3];
        // The top byte is dropped; e.g. 0x01020304 becomes 02 03 04.
        arr[0] = (byte) ((iVal & 0x00ff0000) >> 16);
        arr[1] = (byte) ((iVal & 0x0000ff00) >> 8);
        arr[2] = (byte) ((iVal & 0x000000ff) >> 0);
        return arr;
    }

    public static void set3BytesNetOrder(byte array[], int offset, int value) {
        array[offset] = (byte) ((value & 0x00ff0000) >> 16);
        array[offset + 1] = (byte) ((value & 0x0000ff00) >> 8);
        array[offset + 2] = (byte) ((value & 0x000000ff) >> 0);
    }

    public static byte[] short2bytes(int iVal) {
        byte[] arr = new byte[2];
        // Only the low 16 bits are kept; e.g. 0x12345 gives 23 45.
        arr[0] = (byte) ((iVal & 0x0000ff00) >> 8);
        arr[1] = (byte) ((iVal & 0x000000ff) >> 0);
        return arr;
    }

    public static void setShortNetOrder(byte array[], int offset, int value) {
        array[offset] = (byte) ((value & 0x0000ff00) >> 8);
        array[offset + 1] = (byte) (value & 0x000000ff);
    }

    public static void setLongNetOrder(byte array[], int offset, long value) {
        byte b = 0;
        for (int i = 0; i < 8; i++) {
            // Byte i takes bits 8*(7-i) to 8*(7-i)+7, so index 0 gets the most significant byte;
            // the cast again discards the sign bits left by the arithmetic shift.
            b = (byte) ((value & ((long) 0xff << (8 * (7 - i)))) >> (8 * (7 - i)));
            array[offset + i] = b;
        }
    }

    public static long getLongNetOrder(byte array[], int offset) {
        long l = 0;
        for (int i = 0; i < 8; i++) {
            // Each byte is widened unsigned before shifting, so a byte of 0x80 or above sets only
            // its own eight bits; the array length is not checked.
            l = l | (Byte.toUnsignedLong(array[offset + i]) << (8 * (7 - i)));

        }
        return l;
    }

    public static void setTimeBcd(byte array[], int index, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int offset = index;
        // Writes six bytes in the default time zone: two-digit year, month (Calendar months start
        // at 0, hence the + 1), day, hour, minute and second; bcdToDate reads back this same
        // layout.
        array[offset++] = dec2Bcd(calendar.get(Calendar.YEAR) % 100);
        array[offset++] = dec2Bcd(calendar.get(Calendar.MONTH) + 1);
        array[offset++] = dec2Bcd(calendar.get(Calendar.DAY_OF_MONTH));
        array[offset++] = dec2Bcd(calendar.get(Calendar.HOUR_OF_DAY));
        array[offset++] = dec2Bcd(calendar.get(Calendar.MINUTE));
        array[offset++] = dec2Bcd(calendar.get(Calendar.SECOND));
    }

    public static byte[] timeToBcd(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the same layout as setTimeBcd, written into a new 6-byte array.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int offset = 0;
        byte[] ret = new byte[6];
        ret[offset++] = dec2Bcd(calendar.get(Calendar.YEAR) % 100);
        ret[offset++] = dec2Bcd(calendar.get(Calendar.MONTH) + 1);
        ret[offset++] = dec2Bcd(calendar.get(Calendar.DAY_OF_MONTH));
        ret[offset++] = dec2Bcd(calendar.get(Calendar.HOUR_OF_DAY));
        ret[offset++] = dec2Bcd(calendar.get(Calendar.MINUTE));
        ret[offset++] = dec2Bcd(calendar.get(Calendar.SECOND));
        return ret;
    }

    /**
     * 十进制转一个字节的BCD码, 如 32 -> 0x32
     *
     * @param n 取低8位, 有效范围 0-99
     * @return
     */
    public static byte dec2Bcd(int n) {
        int b = n & 0xff;
        // e.g. 59 gives 5 * 16 + 9 = 0x59; inputs above 99 give a high nibble above 9, which is no
        // longer valid BCD.
        return (byte) ((b / 10) * 16 + b % 10);
    }

    public static Date bcdToDate(byte array[], int offset) {
        if (array == null) {
            return null;
        }
        int len = array.length;
        int year = 1970;
        int month = 0;
        int date = 1;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // With fewer than six bytes from offset, the default field values set above are used
        // instead of the array.
        if (offset + 6 <= len) {
            // The year is read as two digits plus 2000 and the month minus 1 for Calendar, which
            // undoes setTimeBcd.
            year = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f) * 1 + 2000;
            offset++;
            month = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f) * 1 - 1;
            offset++;
            date = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f) * 1;
            offset++;
            hour = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f) * 1;
            offset++;
            minute = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f) * 1;
            offset++;
            second = ((array[offset] & 0xf0) >> 4) * 10 + (array[offset] & 0x0f) * 1;
            offset++;
        }

        Calendar calendar = Calendar.getInstance();
        // set leaves the millisecond field alone, so the result keeps the milliseconds of the
        // current time that getInstance started from.
        calendar.set(year, month, date, hour, minute, second);
        return calendar.getTime();
    }

    /**
     * 当前日期格式化字符串
     * 
     * @param pattern
     * @return
     */
    public static String getDateString(String pattern) {
        // A new SimpleDateFormat for each call means the formatter, which is not thread-safe, is
        // never shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date());
    }

    /**
     * 指定日期格式化字符串
     * 
     * @param pattern
     * @return
     */
    public static String getDateString(String pattern, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(date);
    }

    /**
     * 月份轮询
     */
    public static List<String> getYearMonthList(long sTime, long eTime, String folderPrefix) {
        // Unlike FileUtil.getYearMonth, an empty or reversed range gives null here, and equal
        // timestamps count as empty.
        if (sTime >= eTime) {
            return null;
        }
        String strTime = "";
        List<String> retList = new LinkedList<>();
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(eTime);
        long calMonth = 0;
        // A yyyyMM string read as a number sorts in month order, so a plain long comparison
        // decides when to stop.
        String endTimeStr = String.format("%04d%02d", endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1);
        long endMonth = Long.parseLong(endTimeStr);
        long calTime = sTime;
        do {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calTime);
            String calTimeStr =
                    String.format("%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            calMonth = Long.parseLong(calTimeStr);
            strTime = String.format("%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            retList.add(folderPrefix + strTime);

            // Each pass stores the current month, then steps one calendar month and goes on while
            // that next month is not after the end month; e.g. months 10 to 12 of one year give
            // three entries, each with the prefix joined on with no separator.
            cal.add(Calendar.MONTH, 1);
            calTime = cal.getTimeInMillis();
            String calTimeStr2 =
                    String.format("%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            calMonth = Long.parseLong(calTimeStr2);
        } while (calMonth <= endMonth);
        return retList;
    }

    /**
     * 获取时间区间内月份轮询文件名
     * 
     * @param sTime 开始时间戳
     * @return
     */
    public static Queue<String> getYearMonthQueue(long sTime, long eTime, String folderPrefix) {
        // Walks the months the same way as getYearMonthList but collects them into a FIFO queue
        // whose head is the earliest month.
        if (sTime >= eTime) {
            return null;
        }
        String strTime = "";
        Queue<String> queue = new LinkedList<>();
        Calendar endCal = Calendar.getInstance();
        endCal.setTimeInMillis(eTime);
        long calMonth = 0;
        String endTimeStr = String.format("%04d%02d", endCal.get(Calendar.YEAR), endCal.get(Calendar.MONTH) + 1);
        long endMonth = Long.parseLong(endTimeStr);
        long calTime = sTime;
        do {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(calTime);
            String calTimeStr =
                    String.format("%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            calMonth = Long.parseLong(calTimeStr);
            strTime = String.format("%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            queue.add(folderPrefix + strTime);

            cal.add(Calendar.MONTH, 1);
            calTime = cal.getTimeInMillis();
            String calTimeStr2 =
                    String.format("%04d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            calMonth = Long.parseLong(calTimeStr2);
        } while (calMonth <= endMonth);
        return queue;
    }

    /**
     * 日期字符串转Date
     * 
     * @param pattern
     * @param dateStr
     * @return
     */
    public static Date getDate(String pattern, String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            log.error("\u65e5\u671f\u5b57\u7b26\u4e32\u88c5Date\u5f02\u5e38\uff1a" + ExceptionUntil.getErrorStr(e));
        }
        // Reached only when parsing fails, after the error has been logged.
        return null;
    }

    /**
     * 二进制数组集合拼装
     * 
     * @param list
     * @return
     */
    public static byte[] doPacket(List<byte[]> list) {
        if (list == null) {
            return null;
        }
        byte[] ret = null;
        // An empty list also gives null, while null elements inside the list are skipped; e.g.
        // [{1,2}, null, {3}] gives {1,2,3}.
        if (list != null && (!list.isEmpty())) {
            int len = 0;
            for (byte[] b : list) {
                if (b != null) {
                    len = len + b.length;
                }
            }
            int offset = 0;
            ret = new byte[len];
            for (byte[] b : list) {
                if (b != null) {
                    int bytes = b.length;
                    System.arraycopy(b, 0, ret, offset, bytes);
                    offset = offset + bytes;
                }
            }
        }
        return ret;
    }

    /**
     * 数组分割
     * 
     * @param list
     * @param num
     * @return
     */
    public static <T> List<List<T>> splitData(List<T> list, int num) {
        List<List<T>> lists = new ArrayList<>();
        if (list == null || list.isEmpty()) {
            return lists;
        }
        if (num <= 0) {
            num = 10;
        }
        int size = list.size();
        int count = size / num;
        // A list no larger than num is returned as the only chunk, without a copy.
        if (size <= num) {
            lists.add(list);
        } else {
            List<T> subList = new LinkedList<T>();
            // count + 1 passes also cover the last partial chunk; e.g. 25 items by 10 give [0,10),
            // [10,20), [20,25), while 20 items by 10 end with an empty range that the isEmpty
            // check drops.
            for (int i = 0; i <= count; i++) {
                if (i == count) {
                    // The chunks are subList views backed by the original list, so structural
                    // changes to that list afterwards make them unusable.
                    subList = list.subList(i * num, size);
                } else {
                    subList = list.subList(i * num, num * (i + 1));
                }
                if (!subList.isEmpty()) {
                    lists.add(subList);
                }
            }
        }
        return lists;
    }

    /**
     * Prints both month walks for the same fixed range, so their results can be compared side by
     * side.
     */
    public static void main(String[] args) {
        long sTime = 1538323200000L;
        long eTime = 1546272000000L;
        Queue<String> yearMonthQueue =
                FileUtils.getYearMonthQueue(sTime, eTime, "folderPrefix");
        System.out.println(yearMonthQueue);
        List<String> yearMonthList = FileUtils.getYearMonthList(sTime, eTime, "folderPrefix");
        System.out.println(yearMonthList);
    }

}
