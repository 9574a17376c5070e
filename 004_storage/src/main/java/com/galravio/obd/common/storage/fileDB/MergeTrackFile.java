/*
 * Merges a vehicle's stored records for a time range from two sources: byte frames kept in Redis
 * sets under per-day keys, and raw blocks read from the HcdTrackFS file store. Each public reader
 * first parses the Redis members, then scans every block for frames bounded by the head, version,
 * length and tail bytes of FileContent. Each frame goes to a private parser that unpacks it,
 * prefixes the 8-byte vehicle id and builds a track, OBD engine or diagnostic object. The merged
 * list is then filtered to the inclusive time range, de-duplicated and sorted by device time.
 */
package com.galravio.obd.common.storage.fileDB;

import com.galravio.obd.common.storage.constant.FileConstant;
import com.galravio.obd.common.storage.util.ExceptionUtil;
import com.galravio.obd.common.storage.util.FileContent;
import com.galravio.obd.common.storage.util.FileUtils;
import com.galravio.obd.gateway.common.DiagnosticObd;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.gateway.common.TrackInfo;
import com.galravio.tools.ConvUntil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.bsj.JedisClusterBSJ;

/**
 * Has no fields besides the static logger, so every call works only on the lists it creates itself
 * and nothing carries over between calls.
 */
public class MergeTrackFile {
    static final Logger logger = LoggerFactory.getLogger(MergeTrackFile.class);

    /**
     * 读取故障码信息
     */
    public List<DiagnosticObd> readDiag(long id, long startTime, long endTime, String prefix, JedisClusterBSJ jc, int length) throws Exception {
        long t1 = System.currentTimeMillis();
        List<DiagnosticObd> dataList = new ArrayList<>();
        if (jc == null) {
            throw new Exception("Redis is Null");
        }
        //读取REDIS
        List<byte[]> redisData = getRedisSetData(id, new Date(endTime), prefix, jc, length, FileConstant.TR_OBD_DIAG_FILE_PREFIX);
        for (byte[] b : redisData) {
            anlyseDiag(dataList, b, id);
        }

        //读取块文件
        Queue<byte[]> queue = HcdTrackFS.getInstance().read(id, startTime, endTime, prefix);


        for (byte[] bs : queue) {
            //找到头
            for (int i = 0; i + 6 < bs.length; i++) {
                if (bs[i] != FileContent.HEAD_ARR[0] || bs[i + 1] != FileContent.HEAD_ARR[1]) continue;
                int contentLen = 0;
                int len = 0;
                // A frame is two head bytes, two version bytes, a big-endian content length, the
                // content, then one tail byte at offset 6 + contentLen. For contentLen 10, len is
                // 16, the tail is checked at bs[i + 16], and 17 bytes are copied.
                if (bs[i + 2] == FileContent.VERSION_ARR[0] && bs[i + 3] == FileContent.VERSION_ARR[1]) {
                    contentLen = ConvUntil.getShortNetOrder(bs, i + 4);
                    len = 6 + contentLen;
                }
                // Frames whose tail would lie at or past the end of the block are skipped, so a
                // frame cut off at the block's end is never parsed. The scan stops where fewer than
                // seven bytes, the shortest frame, are left, so no read goes past the block.
                if (len > bs.length || i + len >= bs.length) continue;

                //找到尾

                if (bs[i + len] == FileContent.TAIL_ARR[0]) {
                    //找到一个完整包
                    byte[] subArr = new byte[len + 1];
                    // The copy keeps the head and tail, so anlyseDiag gets whole frames here just
                    // as it does for the Redis members.
                    System.arraycopy(bs, i, subArr, 0, len + 1);
                    anlyseDiag(dataList, subArr, id);
                }
            }

        }

        long t2 = System.currentTimeMillis();
        if (dataList.size() > 0) {
            logger.info("合并数据-车辆ID：" + id + " ,数据条数：" + dataList.size() + "/耗时：" + (t2 - t1) + "ms");
        } else {
            logger.info("合并数据-车辆ID：" + id + " /耗时：" + (t2 - t1) + "ms");
        }
        // Records from Redis are not range-checked when parsed, so this filter is what limits them
        // to [startTime, endTime] inclusive; records with no device time are dropped here.
        dataList = dataList.stream().filter(s -> {
            // Equality for distinct() is whatever DiagnosticObd.equals defines, so the same frame
            // read from Redis and from a block collapses only if that equals matches them.
            if (s.getDevTime() != null && s.getDevTime().getTime() >= startTime && s.getDevTime().getTime() <= endTime) return true;
            return false;
        }).distinct().collect(Collectors.toList());

        if (dataList.size() > 0) {
            logger.info("去除重复的诊断信息数据条数：" + dataList.size());
        }
        // Sorts newest first: the comparator returns 1 when o1 is earlier. A missing time would
        // count as 0 and sort last, though the filter above has already removed such records.
        dataList.sort(new Comparator<DiagnosticObd>() {
            @Override
            public int compare(DiagnosticObd o1, DiagnosticObd o2) {
                Date date1 = o1.getDevTime();
                long devTime1 = date1 == null ? 0L : date1.getTime();
                Date date2 = o2.getDevTime();
                long devTime2 = date2 == null ? 0L : date2.getTime();
                if (devTime1 == devTime2) return 0;
                return devTime1 < devTime2 ? 1 : -1;
            }
        });
        return dataList;
    }

    /**
     * Returns how many distinct timestamps within [startTime, endTime] the OBD records from Redis
     * and the block files have. It parses the frames the same way readObd does but builds no
     * Engine objects. For the diagnostic files (OBDDIAG) it counts the diagnostic records in Redis,
     * as readDiag reads them.
     */
    public int readObdSize(long id, long startTime, long endTime, String prefix, JedisClusterBSJ jc, int length) throws Exception {
        // Can receive null entries from anlyseObdSize for frames without a timestamp; the filter
        // at the end removes them.
        List<Date> dates = new ArrayList<>();

        if (startTime > endTime) {
            throw new Exception("时间区间不符合条件，startTime=" + startTime + " /endTime=" + endTime);
        }

        if (jc == null) {
            throw new Exception("Redis is Null");
        }
        //读取REDIS
        List<byte[]> redisData = getRedisSetData(id, new Date(endTime), prefix, jc, length, FileConstant.OBD_DIAG_FILE_PREFIX.equals(prefix) ? FileConstant.TR_OBD_DIAG_FILE_PREFIX : FileConstant.TR_OBD_FILE_PREFIX);
        for (byte[] rs : redisData) {
            anlyseObdSize(dates, rs, id, startTime, endTime);
        }
        //读取块文件
        Queue<byte[]> queue = HcdTrackFS.getInstance().read(id, startTime, endTime, prefix);
        for (byte[] bs : queue) {
            //找到头
            for (int i = 0; i + 6 < bs.length; i++) {
                if (bs[i] != FileContent.HEAD_ARR[0] || bs[i + 1] != FileContent.HEAD_ARR[1]) continue;

                int contentLen = 0;
                int len = 0;

                if (bs[i + 2] == FileContent.VERSION_ARR[0] && bs[i + 3] == FileContent.VERSION_ARR[1]) {
                    contentLen = ConvUntil.getShortNetOrder(bs, i + 4);
                    len = 6 + contentLen;
                }


                // Same bounds rule as in readDiag: the tail index i + len must lie inside the
                // block before it is read.
                if (len > bs.length || i + len >= bs.length) continue;

                //找到尾
                if (bs[i + len] == FileContent.TAIL_ARR[0]) {
                    //找到一个完整包
                    byte[] subArr = new byte[len + 1];
                    System.arraycopy(bs, i, subArr, 0, len + 1);
                    // Only the timestamp is taken from each frame. Frames outside the range are
                    // not added at all, while frames without a timestamp are added as null.
                    anlyseObdSize(dates, subArr, id, startTime, endTime);
                }
            }

        }

        // Dates are compared by value, so two records with the same second count once. Records
        // with no timestamp are not counted, as readObd drops them too.
        dates = dates.stream().filter(s -> {
            if (s != null && s.getTime() >= startTime && s.getTime() <= endTime) return true;
            return false;
        }).distinct().collect(Collectors.toList());

        return dates.size();
    }

    /**
     * 读取obd信息
     */
    public List<Engine> readObd(long id, long startTime, long endTime, String prefix, JedisClusterBSJ jc, int length) throws Exception {
        long t1 = System.currentTimeMillis();
        List<Engine> dataList = new ArrayList<>();

        // An inverted range fails here, before Redis or the block store is touched.
        if (startTime > endTime) {
            throw new Exception("时间区间不符合条件，startTime=" + startTime + "/endTime=" + endTime);
        }

        if (jc == null) {
            throw new Exception("Redis is NULL");
        }
        //读取REDIS
        List<byte[]> redisData = getRedisSetData(id, new Date(endTime), prefix, jc, length, FileConstant.TR_OBD_FILE_PREFIX);
        for (byte[] rs : redisData) {
            // anlyseObd drops frames whose own timestamp falls outside the range before building
            // an Engine, saving object construction for frames that the final filter would discard
            // anyway.
            anlyseObd(dataList, rs, id, startTime, endTime);
        }
        //读取块文件
        Queue<byte[]> queue = HcdTrackFS.getInstance().read(id, startTime, endTime, prefix);
        for (byte[] bs : queue) {
            //找到头
            for (int i = 0; i + 6 < bs.length; i++) {
                if (bs[i] != FileContent.HEAD_ARR[0] || bs[i + 1] != FileContent.HEAD_ARR[1]) continue;

                int contentLen = 0;
                int len = 0;

                if (bs[i + 2] == FileContent.VERSION_ARR[0] && bs[i + 3] == FileContent.VERSION_ARR[1]) {
                    contentLen = ConvUntil.getShortNetOrder(bs, i + 4);
                    len = 6 + contentLen;
                }


                if (len > bs.length || i + len >= bs.length) continue;

                //找到尾
                if (bs[i + len] == FileContent.TAIL_ARR[0]) {
                    //找到一个完整包
                    byte[] subArr = new byte[len + 1];
                    System.arraycopy(bs, i, subArr, 0, len + 1);
                    anlyseObd(dataList, subArr, id, startTime, endTime);
                }
            }

        }

        long t2 = System.currentTimeMillis();
        if (dataList.size() > 0) {
            logger.info("合并数据车辆ID：" + id + " 数据条数：" + dataList.size() + "/耗时：" + (t2 - t1) + "ms");
        } else {
            logger.info("合并数据车辆ID：" + id + " /耗时：" + (t2 - t1) + "ms");
        }


        // Checks the range again on each Engine's own device time, which also removes engines
        // built from frames with no readable timestamp if transObj leaves devTime null.
        // De-duplication relies on Engine.equals.
        dataList = dataList.stream().filter(s -> {
            if (s.getDevTime() != null && s.getDevTime().getTime() >= startTime && s.getDevTime().getTime() <= endTime) return true;
            return false;
        }).distinct().collect(Collectors.toList());

        if (dataList.size() > 0) {
            logger.info("去除重复的OBD数据条数：" + dataList.size());
        }
        // Newest first, with the same comparator logic as readDiag.
        dataList.sort(new Comparator<Engine>() {
            @Override
            public int compare(Engine o1, Engine o2) {
                Date date1 = o1.getDevTime();
                long devTime1 = date1 == null ? 0L : date1.getTime();
                Date date2 = o2.getDevTime();
                long devTime2 = date2 == null ? 0L : date2.getTime();
                if (devTime1 == devTime2) return 0;
                return devTime1 < devTime2 ? 1 : -1;
            }
        });
        return dataList;
    }

    public List<TrackInfo> read(long id, long startTime, long endTime, String prefix, JedisClusterBSJ jc, int length) throws Exception {
        long t1 = System.currentTimeMillis();
        List<TrackInfo> dataList = new ArrayList<>();

        if (startTime > endTime) {
            throw new Exception("时间区间不符合条件，startTime=" + startTime + "/endTime=" + endTime);
        }

        if (jc == null) {
            throw new Exception("Redis is NULL");
        }
        //读取REDIS
        List<byte[]> redisData = getRedisSetData(id, new Date(endTime), prefix, jc, length, FileConstant.TR_FILE_PREFIX);
        for (byte[] rs : redisData) {
            anlyse(dataList, rs, id);
        }
        //读取块文件
        Queue<byte[]> queue = HcdTrackFS.getInstance().read(id, startTime, endTime, prefix);
        for (byte[] bs : queue) {
            //找到头
            for (int i = 0; i + 6 < bs.length; i++) {
                if (bs[i] != FileContent.HEAD_ARR[0] || bs[i + 1] != FileContent.HEAD_ARR[1]) continue;

                int contentLen = 0;
                int len = 0;

                if (bs[i + 2] == FileContent.VERSION_ARR[0] && bs[i + 3] == FileContent.VERSION_ARR[1]) {
                    contentLen = ConvUntil.getShortNetOrder(bs, i + 4);
                    len = 6 + contentLen;
                }


                if (len > bs.length || i + len >= bs.length) continue;

                //找到尾
                if (bs[i + len] == FileContent.TAIL_ARR[0]) {
                    //找到一个完整包
                    byte[] subArr = new byte[len + 1];
                    System.arraycopy(bs, i, subArr, 0, len + 1);
                    anlyse(dataList, subArr, id);
                }
            }

        }

        long t2 = System.currentTimeMillis();
        if (dataList.size() > 0) {
            logger.info("合并数据车辆ID:" + id + " 数据总条数：" + dataList.size() + "/耗时:" + (t2 - t1) + "ms");
        } else {
            logger.info("合并数据车辆ID：" + id + " /耗时:" + (t2 - t1) + "ms");
        }


        dataList = dataList.stream().filter(s -> {
            if (s.getDevTime() != null && s.getDevTime().getTime() >= startTime && s.getDevTime().getTime() <= endTime) return true;
            return false;
        }).distinct().collect(Collectors.toList());

        if (dataList.size() > 0) {
            logger.info("去除重复的轨迹后数据条数：" + dataList.size());
        }
        // Track points are returned oldest first, the reverse of the OBD and diagnostic lists.
        // Comparator.comparing calls compareTo on the Date, so it needs the null times already
        // filtered out above.
        Collections.sort(dataList, Comparator.comparing(TrackInfo::getDevTime));
        return dataList;
    }

    /**
     * Reads Redis lists keyed folderPrefix_flag_day_id, where flag = floorMod(id, length). For id
     * 42 and length 10 the flag is 2; for id -3 it is 7, since floorMod stays non-negative for a
     * positive length. A length of 0 makes floorMod throw ArithmeticException.
     */
    private static List<byte[]> getRedisData(long idFileName, Date date, String folderPrefix, JedisClusterBSJ jc, int length) throws Exception {
        if (folderPrefix == null) throw new IllegalArgumentException(folderPrefix + " Is Null");
        List<byte[]> dataList = new LinkedList<>();
        //拿到数据
        String folderName = FileUtils.getDateString("yyyyMMdd", date);
        // The current day, read as a second key so records not yet filed under endTime's day can
        // still be found.
        String folderName2 = FileUtils.getDateString("yyyyMMdd", new Date());
        long flag = Math.floorMod(idFileName, length);
        String key = folderPrefix + "_" + flag + "_" + folderName + "_" + idFileName;

        // The range 0 to -1 returns the whole list.
        List<byte[]> lrange = jc.lrange(key.getBytes(), 0L, -1L);

        if (lrange != null && !lrange.isEmpty()) {
            lrange.stream().forEach(bytes -> dataList.add(bytes));
        }

        // The second key is read only when today differs from endTime's day, so the same list is
        // never read twice.
        if (StringUtils.isNotBlank(folderName2) && !folderName.equals(folderName2)) {
            key = folderPrefix + "_" + flag + "_" + folderName2 + "_" + idFileName;
            List<byte[]> lrange2 = jc.lrange(key.getBytes(), 0L, -1L);
            lrange2.stream().forEach(b -> dataList.add(b));
        }
        return dataList;
    }

    /**
     * Collects the members of the Redis sets keyed prefix_id_day for the day of endTime and, if
     * different, the current day. For prefix P and id 42 the key is "P_42_" followed by the
     * yyyyMMdd day. folderPrefix is only checked for null and is not part of the key.
     */
    private static List<byte[]> getRedisSetData(long idFileName, Date date, String folderPrefix, JedisClusterBSJ jc, int length, String prefix) throws Exception {
        if (folderPrefix == null) throw new IllegalArgumentException(folderPrefix + " Is Null");
        List<byte[]> dataList = new LinkedList<>();
        //拿到数据
        String folderName = FileUtils.getDateString("yyyyMMdd", date);
        String folderName2 = FileUtils.getDateString("yyyyMMdd", new Date());
        long flag = Math.floorMod(idFileName, length);
        String key = prefix + "_" + idFileName + "_" + folderName;

        // Set members come back in no fixed order, which is fine because every caller sorts after
        // merging.
        Set<byte[]> members = jc.smembers(key.getBytes());

        if (members != null && !members.isEmpty()) {
            members.stream().forEach(bytes -> dataList.add(bytes));
        }

        if (StringUtils.isNotBlank(folderName2) && !folderName.equals(folderName2)) {
            key = prefix + "_" + idFileName + "_" + folderName2;
            Set<byte[]> members2 = jc.smembers(key.getBytes());
            members2.stream().forEach(b -> dataList.add(b));
        }
        return dataList;
    }

    /**
     * Builds one TrackInfo per frame without any time check; readers filter by time afterwards.
     */
    private void anlyse(List<TrackInfo> dataList, byte[] bs, long id) {
        if (bs == null) return;
        try {
            // Its return value is not kept; the unpacking below works on the original frame.
            FileContent.doAnalyzeVersion(bs);
            byte[] arr = FileContent.doAnalyzePackage(bs);
            if (arr != null) {
                // TrackInfo.transObj expects the vehicle id as 8 big-endian bytes at offsets 0 to
                // 7, followed by the unpacked payload from offset 8.
                byte[] data = new byte[arr.length + 8];
                ConvUntil.setLongNetOrder(data, 0, id);
                System.arraycopy(arr, 0, data, 8, arr.length);
                TrackInfo tt = new TrackInfo();
                tt.transObj(data);
                dataList.add(tt);
            }
        } catch (Exception e) {
            // A frame that fails to unpack or convert is logged and skipped, so one bad frame does
            // not stop the merge.
            logger.error("轨迹数据组装失败：" + ExceptionUtil.getStackStr(e));
            return;
        }
    }

    /**
     * Mirrors anlyseObd, but stores only the timestamp of each frame instead of building an
     * Engine.
     */
    private void anlyseObdSize(List<Date> dates, byte[] bs, long id, long startTime, long endTime) {
        if (bs == null) return;
        try {
            byte[] arr = FileContent.doAnalyzePackage(bs);
            if (arr == null) return;
            int len = arr.length;
            Date rDate = null;
            if (len >= 4) {
                // The first four payload bytes are a big-endian count of seconds; a fixed offset
                // is added before scaling to milliseconds. For a raw value of 1, the result is (1
                // + 946656000) * 1000 = 946656001000 ms.
                long devMill = ConvUntil.getIntNetOrder(arr, 0);
                // A raw value of zero, or a payload shorter than four bytes, leaves rDate null.
                if (devMill != 0) {
                    rDate = new Date((devMill + 946656000) * 1000);
                }
            }
            // Null dates pass this check and are added; only dated frames outside the range are
            // rejected here.
            if (rDate == null || (rDate.getTime() >= startTime && rDate.getTime() <= endTime)) {
                dates.add(rDate);
            } else {
                return;
            }
        } catch (Exception e) {
            logger.error("OBD数据条目组装失败：" + ExceptionUtil.getStackStr(e));
            return;
        }
    }

    /**
     * Builds one Engine per frame whose timestamp lies in the range. The timestamp is decoded from
     * the payload exactly as in anlyseObdSize, so the count from readObdSize and the list from
     * readObd use the same rule.
     */
    private void anlyseObd(List<Engine> dataList, byte[] bs, long id, long startTime, long endTime) {
        if (bs == null) return;
        try {
            byte[] arr = FileContent.doAnalyzePackage(bs);
            if (arr == null) return;
            int len = arr.length;
            Date rDate = null;
            if (len >= 4) {
                long devMill = ConvUntil.getIntNetOrder(arr, 0);
                if (devMill != 0) {
                    rDate = new Date((devMill + 946656000) * 1000);
                }
            }

            // Frames without a timestamp are still converted; whether they survive depends on the
            // devTime that Engine.transObj sets and on the filter in readObd.
            if (rDate == null || (rDate.getTime() >= startTime && rDate.getTime() <= endTime)) {
                // Same layout as in anlyse: the 8-byte id in network order, then the payload.
                byte[] data = new byte[arr.length + 8];
                ConvUntil.setLongNetOrder(data, 0, id);
                System.arraycopy(arr, 0, data, 8, arr.length);
                Engine engine = new Engine();
                engine.transObj(data);

                dataList.add(engine);
            } else {
                return;
            }
        } catch (Exception e) {
            // Conversion errors are logged and the frame is dropped, leaving dataList unchanged.
            logger.error("OBD数据组装失败：" + ExceptionUtil.getStackStr(e));
            return;
        }
    }

    /**
     * Builds one DiagnosticObd per frame with no time check; readDiag's final filter limits the
     * result to the range.
     */
    private void anlyseDiag(List<DiagnosticObd> dataList, byte[] bs, long id) {
        if (bs == null) return;
        try {
            byte[] arr = FileContent.doAnalyzePackage(bs);
            if (arr != null) {
                // DiagnosticObd.transObj receives the same id-prefixed layout as the track and
                // engine parsers.
                byte[] data = new byte[arr.length + 8];
                ConvUntil.setLongNetOrder(data, 0, id);
                System.arraycopy(arr, 0, data, 8, arr.length);

                DiagnosticObd obd = new DiagnosticObd();
                obd.transObj(data);
                dataList.add(obd);
            }
        } catch (Exception e) {
            // Failures are logged per frame, and parsing continues with the next member or block.
            logger.error("Diag  数据租转失败：" + ExceptionUtil.getStackStr(e));
            return;
        }
    }
}
