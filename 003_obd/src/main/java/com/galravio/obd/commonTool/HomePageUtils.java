/*
 * Works out driving figures for one vehicle over a time window from stored track frames. Raw byte
 * blocks read from HcdTrackFS are scanned for framed records, and each frame is decoded by analyse
 * into a TrackInfo. The collected points are filtered to the window, de-duplicated, sorted by
 * device time and walked once, summing mileage increases and moving-time intervals. An exception
 * before the results are stored is printed and leaves the returned map empty.
 */
package com.galravio.obd.commonTool;

import com.galravio.obd.common.storage.fileDB.HcdTrackFS;
import com.galravio.obd.common.storage.util.FileContent;
import com.galravio.obd.gateway.common.TrackInfo;
import com.galravio.obd.util.BigDecimalUtil;
import com.galravio.obd.util.DateAndTimeUtils;
import com.galravio.tools.ConvUntil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.stream.Collectors;

public class HomePageUtils {

    /**
     * Result keys are plyMil (the sum of mileage increases), distanceTime (the summed moving time
     * passed through DateAndTimeUtils.getDistanceTime), startMil and endMil.
     */
    public static Map<String, Object> getHomePagePly(long vehId, long startTime, long endTime){
        Map<String, Object> result = new HashMap<>();
        try {
            List<TrackInfo> dataList = new ArrayList<TrackInfo>();

            Queue<byte[]> queue = HcdTrackFS.getInstance().read(vehId, startTime, endTime, "OBDTRACK");
            for (byte[] bs : queue) {
                for (int i = 0; i < bs.length; i++) {
                    // A frame starts with the two head bytes; the header reads up to i+5, so a
                    // head in the last five bytes of the block starts no frame.
                    if (i + 5 < bs.length && bs[i] == FileContent.HEAD_ARR[0] && bs[i + 1] == FileContent.HEAD_ARR[1]) {
                        // total is the frame length without the tail byte: 2 head bytes, 2 version
                        // bytes, 2 length bytes and contentLen. For example, contentLen 20 gives
                        // total 26, and the 27 bytes i through i+26 are copied with the tail at
                        // i+26. Only matching version bytes give a nonzero length.
                        int total = 0;
                        int contentLen = 0;
                        if (bs[i + 2] == FileContent.VERSION_ARR[0] && bs[i + 3] == FileContent.VERSION_ARR[1]) {
                            contentLen = ConvUntil.getShortNetOrder(bs, i + 4);
                            total = 6 + contentLen;
                        }
                        // i + total < bs.length keeps the tail read and the copy inside the block.
                        // Each block is scanned on its own, so a frame split across two blocks is
                        // not taken. After a frame is found, the scan goes on at i+1, so head
                        // bytes inside a frame's content are tested as well.
                        if (total <= bs.length && i + total < bs.length && bs[i + total] == FileContent.TAIL_ARR[0]) {
                            byte[] frameArr = new byte[total + 1];
                            System.arraycopy(bs, i, frameArr, 0, total + 1);
                            analyse(dataList, frameArr, vehId);
                        }
                    }
                }
            }
            // 时间过滤 去重 正序
            dataList = dataList.stream().filter(s -> s.getDevTime().getTime() >= startTime && s.getDevTime().getTime() <= endTime).distinct().collect(Collectors.toList());
            // Both window bounds are inclusive, distinct relies on TrackInfo.equals, and every
            // point needs a non-null device time.
            System.out.println("轨迹条数:" + dataList.size());
            // The sort by device time lets the loop below treat each reading as the one after the
            // previous reading.
            Collections.sort(dataList, Comparator.comparing(TrackInfo::getDevTime));
            // 开始时间和结束时间 距离时间处理
            Date startDate = null, endDate = null;
            // 起始和截止里程
            double startMil = 0.0, endMil = 0.0, beginMil = 0.0;
            // 行驶里程距离
            double plyMil = 0.0;
            // 行驶时长距离
            List<Long> longList = new ArrayList<Long>();
            // beginMil holds the previous valid reading. A drop below it moves the baseline down
            // without adding distance, and a rise adds the difference. For example, readings 100,
            // 102, 101, 105 give plyMil 2 + 4 = 6, startMil 100 and endMil 105.
            for (int i = 0; i < dataList.size(); i++) {
                int speed = dataList.get(i).getSpeed();
                double mileage = dataList.get(i).getMileage();
                if (mileage != 99999) {
                    if (beginMil <= 0.0) {
                        beginMil = mileage;
                        if(startMil == 0.0){
                            // 起始里程
                            startMil = mileage;
                        }
                    } else {
                        if (mileage < beginMil) {
                            beginMil = mileage;
                        } else {
                            // 时间按顺序 里程必然也.按顺序
                            // s0 + (s1- s0) + (s2-s1) + ... + (sn-sn-1)
                            double sub = BigDecimalUtil.sub(mileage, beginMil);
                            plyMil = plyMil + sub;
                            beginMil = mileage;
                            // 截止里程
                            endMil = mileage;
                        }
                    }
                }
                // A moving run is a stretch of points with speed nonzero and at most 1000. It
                // starts at the first such point and ends at the time of the next point outside
                // that range, or at the last point if the run reaches the end. For example, speeds
                // 0, 5, 6, 0 at times 0, 10, 20, 30 s give one interval of 20 s.
                if (speed != 0 && speed <=1000) {
                    if (startDate == null) {
                        startDate = dataList.get(i).getDevTime();
                    }
                    // 如果是最后一个数据或者端点处理 以最后一个数据而结束
                    if(i + 1 < dataList.size()) {
                        int nextSpeed = dataList.get(i + 1).getSpeed();
                        if (nextSpeed == 0 || nextSpeed > 1000) {
                            endDate = dataList.get(i + 1).getDevTime();
                        }
                    }else {
                        endDate = dataList.get(i).getDevTime();
                    }
                    if (endDate != null) {
                        // The interval is in milliseconds. A moving run made of only the final
                        // point gives 0.
                        long time = endDate.getTime() - startDate.getTime();
                        longList.add(time);
                        startDate = null;
                        endDate = null;
                    }
                }
            }
            double plyMil01 = sub(endMil, startMil);
            // 行驶时长处理
            long sum = longList.stream().mapToLong(data -> data).sum();
            String distanceTime = DateAndTimeUtils.getDistanceTime(sum);
            result.put("plyMil", plyMil);
            result.put("distanceTime", distanceTime);
            result.put("startMil", startMil);
            result.put("endMil", endMil);
            System.out.println("行驶时长" + distanceTime + " " + "行驶里程："+plyMil+"km");
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The subtraction goes through Double.toString and BigDecimal, so the decimal texts are
     * subtracted exactly: 0.3 minus 0.1 gives 0.2, not the plain double result
     * 0.19999999999999998. A null argument throws NullPointerException.
     */
    public static Double sub(Double d1, Double d2) {

        BigDecimal b1 = new BigDecimal(d1.toString());
        BigDecimal b2 = new BigDecimal(d2.toString());

        return b1.subtract(b2).doubleValue();
    }

    // 用于解析协议内容
    private static void analyse(List<TrackInfo> dataList, byte[] bs, long id) {
        if (bs == null) {
            return;
        }
        try {
            FileContent.doAnalyzeVersion(bs);
            byte[] arr = FileContent.doAnalyzePackage(bs);
            // A frame that doesn't decode to a package adds nothing. Exceptions are printed and
            // swallowed, so one bad frame does not stop the scan.
            if (arr != null) {

                byte[] data = new byte[arr.length + 8];
                ConvUntil.setLongNetOrder(data, 0, id);
                System.arraycopy(arr, 0, data, 8, arr.length);
                TrackInfo trackInfo = new TrackInfo();
                trackInfo.transObj(data);
                dataList.add(trackInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
