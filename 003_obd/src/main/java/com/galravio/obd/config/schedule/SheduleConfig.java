/*
 * Runs two scheduled jobs over Redis-backed caches. Once a day, first() takes each user id from
 * the mapper and looks up that user's oid list. It loads the home-count records for those oids,
 * calls todayReset on each record and writes the list back. Every hour, noxRealTimeAverage() keeps
 * the vehicles whose last location time falls within the past 24 hours. It reads their "OBDREPORT"
 * records for that window from track files and averages each vehicle's scrDown values. The
 * averages go into "avgNox_" hash keys that expire after 24 hours, together with an "avgNoxTime"
 * marker holding the hour they were computed for.
 */
package com.galravio.obd.config.schedule;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.common.storage.fileDB.MergeTrackFile;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.mapper.OrganizationMapper;
import com.galravio.obd.mapper.UserMapper;
import com.galravio.obd.util.DateAndTimeUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

import redis.clients.bsj.HKeyValue;
import redis.clients.bsj.JedisClusterBSJ;

/**
 * @Description 定时任务
 */
@Component
public class SheduleConfig {

    private static final Logger log = LoggerFactory.getLogger(SheduleConfig.class);

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private RedisCached redisCached;

    @Autowired
    private JedisClusterBSJ jedisClusterBSJ;

    /**
     * A comma-separated list. Only its number of entries is used, passed to readObd.
     */
    @Value("${TrackServerIp}")
    private String trackServerIp;

    @Autowired
    private OrganizationMapper organizationMapper;

    /**
     * 每天凌晨重置 刷新redis信息
     */
    @Async
    @Scheduled(cron = "1 0 0 * * ?")
    public void first() {

        // Spring cron fields start with seconds, so this runs daily at 00:00:01. Nothing below
        // catches exceptions, so a failing mapper or cache call ends the run for the remaining
        // users.
        log.info("first定时任务开始执行");
        long t1 = System.currentTimeMillis();
        List<Integer> allUserId = userMapper.getUserId(1);
        for (Integer userId : allUserId) {
            List<Integer> oidList = redisCached.getKeys(userId);
            List<HomeCountData> homeCountDataList = redisCached.getHomeCountByOidList(oidList);
            for (HomeCountData countData : homeCountDataList) {
                // todayReset changes each record in place, so the batch write below stores the
                // reset values.
                countData.todayReset();
            }
            redisCached.msetHomeCount(homeCountDataList);
        }
        log.info("first定时任务执行结束,耗时:{}", (System.currentTimeMillis() - t1));
    }


    /**
     * 每小时统计近24小时内的nox平均值
     */
    @Async
    @Scheduled(cron = "0 0 0/1 * * ? ")
    public void noxRealTimeAverage() {
        // Runs at second 0 of minute 0 of every hour.
        log.info("noxRealTimeAverage定时任务开始执行");
        long t1 = System.currentTimeMillis();
        long endTime;
        long startTime;
        List<VehicleViDto> viList;
        List<Integer> allOIdList = organizationMapper.getAllOId();//查出全部组织
        viList = redisCached.getVehicleViByOidList(allOIdList);//全部车辆vi
        Set<Long> needHandleIdSet = new HashSet<>();//需要入库的vid

        LocalDateTime nowTimeLocal = LocalDateTime.now();
        // The window runs from exactly 24 hours before now up to now, converted to timestamps by
        // DateAndTimeUtils.
        LocalDateTime startTimeLocal = nowTimeLocal.minusHours(24L);//近24小时
        startTime = DateAndTimeUtils.getTimestampOftDateTime(startTimeLocal);
        endTime = DateAndTimeUtils.getTimestampOftDateTime(nowTimeLocal);

        for (VehicleViDto vehicleViDto : viList) {
            Long vehicleId = vehicleViDto.getVehicleId();
            long locationTime = vehicleViDto.getLocationTime();
            // The comparison is strict, so a vehicle last located exactly at startTime is skipped.
            // The Set also keeps each vehicle id only once.
            if (locationTime > startTime) {
                needHandleIdSet.add(vehicleId);
            }
        }
        log.info("需要查询的车辆数：{}", needHandleIdSet.size());
        MergeTrackFile mergeTrackFile = new MergeTrackFile();
        String[] split = trackServerIp.split(",");
        List<Engine> dataList = null;
        Map<String, List<HKeyValue>> paramMap = new HashMap<>();
        for (Long vehicleId : needHandleIdSet) {
            try {
                // The last argument is the count of track server entries, for example 2 for "a,b".
                dataList = mergeTrackFile.readObd(vehicleId, startTime, endTime, "OBDREPORT", jedisClusterBSJ, split.length);
                if (CollectionUtils.isNotEmpty(dataList)) {
                    BigDecimal result = new BigDecimal("0.0");
                    int total = 0;
                    for (Engine engine : dataList) {
                        double scrDown = engine.getScrDown();
                        // Readings equal to 99999 or 3076 are left out of both the sum and the
                        // count.
                        if (scrDown != 99999 && scrDown != 3076) {
                            // The double goes through String.valueOf so the BigDecimal carries its
                            // printed decimal value rather than its binary expansion.
                            result = result.add(new BigDecimal(String.valueOf(scrDown)));
                            total++;
                        }
                    }
                    // Skipping vehicles with no usable readings avoids BigDecimal division by
                    // zero, which throws ArithmeticException.
                    if (total == 0) {
                        continue;
                    }
                    // The result keeps the scale of the sum and rounds up. For example, 10.0, 11.0
                    // and 12.5 sum to 33.5 (scale 1); dividing by 3 gives 11.166…, which is stored
                    // as 11.2.
                    BigDecimal averageNoxSrcDown = result.divide(new BigDecimal(total), RoundingMode.CEILING);
                    // Vehicles are grouped by hash suffix so that each "avgNox_" key becomes one
                    // hash holding many vehicle fields.
                    String key = "avgNox_" + NodeUtil.getHashKeySuffix(vehicleId);
                    HKeyValue hKeyValue = new HKeyValue("" + vehicleId, averageNoxSrcDown.toString());
                    List<HKeyValue> hcKeyValueList = paramMap.computeIfAbsent(key, o -> new LinkedList<>());
                    hcKeyValueList.add(hKeyValue);
                }
            } catch (Exception e) {
                // A failure for one vehicle is logged and the loop moves on to the next vehicle.
                log.error("查询文件失败：{}", ExceptionUntil.getErrorStr(e));
            }
            log.info("paramMap size:{}", paramMap.size());
            if (!paramMap.isEmpty()) {
                // 24 * 60 * 60 = 86400 seconds, so each average lasts one day.
                redisCached.hsetMultiExpTime(paramMap, 24 * 60 * 60);//先缓存近24小时nox
            }
            // The stored time has hour precision, for example "yyyy-MM-dd HH" formatting of
            // endTime.
            redisCached.set("avgNoxTime", DateAndTimeUtils.dateToStr(endTime, "yyyy-MM-dd HH"), 0);
        }
        log.info("noxRealTimeAveragec定时任务执行结束,耗时:{}", (System.currentTimeMillis() - t1));
    }
}
