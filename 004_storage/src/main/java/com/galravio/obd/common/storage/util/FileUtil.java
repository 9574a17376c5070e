/*
 * Maps a vehicle id to a nested folder path and appends to, reads or deletes that vehicle's single
 * .txt data file there; it also lists the yyyyMM months between two timestamps. Writes build
 * nodePath/prefix/dateStr/segments with getWriteFileName. Reads and deletes pass prefix/dateStr as
 * folderName to getReadFileName, so for the same arguments all three resolve to the same file. The
 * segments come from splitting the id with doResiduesAndQuotients StorageConstant.FILE_LEVEL
 * times.
 */
package com.galravio.obd.common.storage.util;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.common.storage.constant.StorageConstant;
import com.galravio.obd.util.DateAndTimeUtils;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Description:文件工具类
 * </p>
 *
 */
public class FileUtil {

    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * 获取查询路径地址
     * 
     * @param n 车辆id
     * @param level 级别
     * @param folderName 目录
     * @return
     */
    public static String getReadFileName(long n, int level, String folderName) {
        StringBuffer buf = new StringBuffer();
        buf.append("/");
        buf.append(folderName);
        long r = 0;
        long q = 0;
        // Each level uses the quotient q from doResiduesAndQuotients as one folder name and
        // carries the remainder r into the next level; e.g. with level 3, id 1234567 yields
        // /4/469/0 (1234567 gives q 4, r 234567; that gives q 469, r 67; that gives q 0, r 67).
        for (int i = 1; i <= level; i++) {
            Map<String, Long> retMap = doResiduesAndQuotients(n);
            r = retMap.get("r") == null ? 0 : retMap.get("r");
            q = retMap.get("q") == null ? 0 : retMap.get("q");
            n = r;
            buf.append("/");
            buf.append(q);
        }
        return buf.toString();
    }

    /**
     * 获取存储路径地址
     * 
     * @param n 车辆id
     * @param level 级别
     * @param folderName 目录
     * @param prefix 前字符
     * @return
     */
    public static String getWriteFileName(long n, int level, String folderName, String prefix) {
        StringBuffer buf = new StringBuffer();
        // The splitting is the same as in getReadFileName, but here prefix and folderName are
        // separate path parts, so callers pass the date folder as folderName.
        buf.append("/").append(prefix).append("/").append(folderName);
        long r = 0;
        long q = 0;
        for (int i = 1; i <= level; i++) {
            Map<String, Long> retMap = doResiduesAndQuotients(n);
            r = retMap.get("r") == null ? 0 : retMap.get("r");
            q = retMap.get("q") == null ? 0 : retMap.get("q");
            n = r;
            buf.append("/");
            buf.append(q);
        }
        return buf.toString();
    }


    /**
     * For a non-negative n, divides by 500 until the quotient drops below 500. q is that last
     * quotient, and r is n minus q times 500 to the power of the number of divisions, i.e. n
     * without its leading base-500 digit. At least one division always happens, so any n below 500
     * gives q 0 and r n.
     */
    private static Map<String, Long> doResiduesAndQuotients(long n) {
        Map<String, Long> retMap = new HashMap<String, Long>() {
            {
                put("r", new Long(0));
                put("q", new Long(0));
            }
        };
        long quo = 500;
        long rem = n;
        int count = 0;
        do {
            count++;
            quo = n / 500;
            if (quo < 500) {
                retMap.put("q", quo);
                break;
            } else {
                n = quo;
            }
        } while (true);
        // e.g. n 1234567: 1234567 / 500 = 2469 is still 500 or more and 2469 / 500 = 4 is not, so
        // count is 2, temp is 250000 and r is 1234567 − 1000000 = 234567.
        long temp = 1;
        for (int i = 0; i < count; i++) {
            temp *= 500;
        }
        rem = rem - temp * quo;
        retMap.put("r", rem);
        return retMap;
    }

    /**
     * 同步写二进制文件
     * 
     * @param vehicleId 车辆id
     * @param data 字节数组
     * @param dateStr 日期目录
     * @param folderPrefix 前字符
     * @param nodePath 路径
     * @return 写入前的文件长度
     */
    public static long syncWriteFile(long vehicleId, byte[] data, String dateStr, String folderPrefix,
            String nodePath) throws Exception {
        String folder = getWriteFileName(vehicleId, StorageConstant.FILE_LEVEL, dateStr, folderPrefix);
        String path = nodePath + folder;
        File fileDir = new File(path);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        String filePath = path + "/" + vehicleId + ".txt";
        long fileLen = 0;
        // Mode rws makes each write reach the storage device, both content and metadata, before
        // write returns.
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "rws");) {
            // Appending at the old end means the returned length is the offset where this record
            // starts. On failure, the error is logged and thrown on, so no offset is returned for
            // a record that was not written.
            fileLen = raf.length();
            raf.seek(fileLen);
            raf.write(data);
        } catch (Exception e) {
            log.error("\u5199\u6587\u4ef6\u5931\u8d25\uff1a{}", ExceptionUntil.getErrorStr(e));
            throw e;
        }
        return fileLen;
    }

    /**
     * 同步读二进制文件
     * 
     * @param vehicleId 车辆id
     * @param folderPrefix 前字符
     * @param dateStr 日期目录
     * @param nodePath 路径
     * @return
     */
    public static byte[] syncReadFile(long vehicleId, String folderPrefix, String dateStr,
            String nodePath) throws Exception {
        byte[] bytes = new byte[0];
        String fldName = folderPrefix + "/" + dateStr;
        String folder = getReadFileName(vehicleId, StorageConstant.FILE_LEVEL, fldName);
        String path = nodePath + folder;
        File fileDir = new File(path);
        // A missing folder, a missing file and an empty file each give a zero-length array, not
        // null.
        if (!fileDir.exists()) {
            return bytes;
        }
        String filePath = path + "/" + vehicleId + ".txt";
        File file = new File(filePath);
        if (!file.exists()) {
            return bytes;
        }
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "rws");) {
            raf.seek(0);
            long fileLen = raf.length();
            if (fileLen <= 0) {
                return bytes;
            }
            int len = (int) fileLen;
            bytes = new byte[len];
            raf.read(bytes, 0, len);
        } catch (Exception e) {
            log.error("\u8bfb\u53d6\u6587\u4ef6\u5931\u8d25\uff1a{}", ExceptionUntil.getErrorStr(e));
        }
        return bytes;
    }

    /**
     * 删除文件
     * 
     * @param vehicleId 车辆id
     * @param folderPrefix 前字符
     * @param dateStr 日期目录
     * @param nodePath 路径
     * @return
     */
    public static boolean delFile(long vehicleId, String folderPrefix, String dateStr,
            String nodePath) throws Exception {
        String fldName = folderPrefix + "/" + dateStr;
        String folder = getReadFileName(vehicleId, StorageConstant.FILE_LEVEL, fldName);
        String path = nodePath + folder;
        File fileDir = new File(path);
        // Returns false when the folder is missing, and otherwise the result of File.delete, which
        // is also false when the file is absent; the folders themselves are kept.
        if (!fileDir.exists()) {
            return false;
        }
        String filePath = path + "/" + vehicleId + ".txt";
        File file = new File(filePath);
        return file.delete();
    }

    /**
     * 获取日期间年月列表
     * 
     * @param beginTime 开始时间戳
     * @param endTime 结束时间戳
     * @return yyyyMM 年月列表
     */
    public static List<String> getYearMonth(long beginTime, long endTime) {
        List<String> yearMonthList = new ArrayList<>();
        if (beginTime > endTime) {
            return yearMonthList;
        }
        LocalDate beginLocalDate = DateAndTimeUtils.getDateOfTimestamp(beginTime);
        LocalDate endLocalDate = DateAndTimeUtils.getDateOfTimestamp(endTime);

        // Both ends are included, so the list size is the month difference plus one; e.g. month 10
        // of one year to month 10 of the next is 12 apart and gives 13 entries, and equal
        // timestamps give one.
        int limit = getDiffMonthValue(beginLocalDate, endLocalDate) + 1;
        List<LocalDate> list =
                Stream.iterate(beginLocalDate, d -> d.plusMonths(1)).limit(limit).collect(Collectors.toList());
        yearMonthList = list.stream().map(localDate -> DateAndTimeUtils.dateToStr(localDate, "yyyyMM"))
                .collect(Collectors.toList());
        return yearMonthList;
    }

    /**
     * 获取两个日期间月份数
     * 
     * @param beginLocalDate 开始日期
     * @param endLocalDate 结束日期
     * @return
     */
    private static int getDiffMonthValue(LocalDate beginLocalDate, LocalDate endLocalDate) {
        int beginYear = beginLocalDate.getYear();
        int beginMonthValue = beginLocalDate.getMonthValue();
        int endYear = endLocalDate.getYear();
        int endMonthValue = endLocalDate.getMonthValue();
        // Puts both dates on one scale of year * 12 + month, so the day of month is ignored; e.g.
        // month 12 of one year to month 1 of the next gives 1.
        return endYear * 12 + endMonthValue - (beginYear * 12 + beginMonthValue);
    }

    public static void main(String[] args) {
        List<String> yearMonth =
                FileUtil.getYearMonth(1571386062604L, 1601521899000L);
        System.out.println(yearMonth);
    }
}
