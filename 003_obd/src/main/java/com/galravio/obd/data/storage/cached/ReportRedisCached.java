/*
 * Caches report data in a Redis cluster through JedisClusterBSJ and the JedisClusterHelper batch
 * helpers. It offers plain JSON get/set and key management, plus batch writes of per-vehicle
 * records grouped into hash keys. Each hash field is the vehicle id and each value is the record's
 * changeBytes() output or JSON. Mileage records live in daily hashes named "storageMR" + yyyyMMdd
 * + "_" + suffix. msetMileageReport writes to today's hashes, the get methods read them back
 * through changeObj, and mdelMileageReport drops one day's set. The NOx-unqualified and urea-tank
 * records are read from hashes whose names carry no date.
 */
package com.galravio.obd.data.storage.cached;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.common.storage.dto.ReportNoxUnqualifiedDto;
import com.galravio.obd.common.storage.dto.ReportUreaTankEmptyDto;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.tools.DateUntil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.bsj.HKeyValue;
import redis.clients.bsj.JKeyValue;
import redis.clients.bsj.JedisClusterBSJ;
import redis.clients.bsj.JedisClusterHelper;
import redis.clients.bsj.RedisEval;
import redis.clients.jedis.exceptions.JedisException;

@Component
public class ReportRedisCached {

    private static final Logger log = LoggerFactory.getLogger(ReportRedisCached.class);

    @Autowired
    public JedisClusterBSJ jedisClusterBSJ;

    /**
     * 缓存参数设置
     */
    public <T> boolean set(String key, T value) {
        // Serializes any value to JSON with fastjson and stores it with no expiry.
        return set(key, JSON.toJSONString(value), 0);
    }

    /**
     * SET and EXPIRE are two separate calls. With expireTime <= 0 the plain SET leaves the key
     * without a TTL. The method returns true on every normal path, and client errors surface as
     * exceptions.
     */
    public boolean set(String key, String value, int expireTime) {
        jedisClusterBSJ.set(key, value);
        if (expireTime > 0) {
            jedisClusterBSJ.expire(key, expireTime);
        }
        return true;
    }


    /**
     * 缓存获取
     */
    public <T> T get(String key, Class<T> clazz) {
        return JSONObject.parseObject(get(key), clazz);
    }

    public String get(String key) {
        return jedisClusterBSJ.get(key);
    }

    /**
     * @Description:删除缓存, 根据key精确匹配删除
     */
    public boolean del(String key) {
        // True only when Redis reports at least one key removed, so a missing key gives false.
        return jedisClusterBSJ.del(key) > 0;
    }

    public void del(String... key) {
        // A null or empty argument is skipped, so no DEL with zero keys is sent.
        if (key != null && key.length > 0) {
            jedisClusterBSJ.del(key);
        }
    }

    public boolean expire(String key, int time) {
        try {
            // A time <= 0 leaves the key untouched but still returns true; false means the client
            // threw.
            if (time > 0) {
                jedisClusterBSJ.expire(key, time);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public long getExpire(String key) {
        // Returns Redis TTL in seconds: -1 for a key with no expiry and -2 for a missing key.
        return jedisClusterBSJ.ttl(key);
    }

    public boolean hasKey(String key) {
        try {
            // Client errors are reported as false, the same as a missing key.
            return jedisClusterBSJ.exists(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Set<Object> mUniqueEval(String luaScriptStr, List<RedisEval> redisEvalList) throws Exception {
        return JedisClusterHelper.mUniqueEval(jedisClusterBSJ, luaScriptStr, redisEvalList);
    }

    public Map<String, String> mget(List<String> keys) {
        return JedisClusterHelper.mget(jedisClusterBSJ, keys);
    }

    public void mset(Map<String, String> map) {
        JedisClusterHelper.mset(jedisClusterBSJ, map);
    }

    public void msetRunStop(List<RunStopData> runStopDataList) throws JedisException {
        if (CollectionUtils.isEmpty(runStopDataList)) {
            return;
        }
        Map<String, List<JKeyValue<String, byte[]>>> suGidMap = new HashMap<>();
        for (RunStopData info : runStopDataList) {
            // Records are grouped per organization under "RS" + organizationId, with one field per
            // vehicle id.
            String sukey = "RS" + info.getOrganizationId();
            List<JKeyValue<String, byte[]>> kvList = suGidMap.computeIfAbsent(sukey, k -> new LinkedList<>());
            byte[] array = info.changeBytes();
            kvList.add(new JKeyValue<>("" + info.getVehicleId(), array));
        }
        try {
            JedisClusterHelper.hsetByteMulti(jedisClusterBSJ, suGidMap);
        } catch (Exception e) {
            // Write failures are only logged, so callers do not see them despite the declared
            // JedisException.
            log.error("JedisClusterHelper.hsetByteMulti(jedis, suGidMap) fail" + e.getLocalizedMessage());
        }
    }

    public void msetHomeCount(List<HomeCountData> homeCountDataList) {
        if (CollectionUtils.isEmpty(homeCountDataList)) {
            return;
        }
        Map<String, List<HKeyValue>> map = new HashMap<>();
        for (HomeCountData homeCountData : homeCountDataList) {
            Integer organizationId = homeCountData.getOrganizationId();
            Long vehicleId = homeCountData.getVehicleId();
            // Clearing both ids keeps them out of the JSON, because fastjson omits null fields by
            // default. The caller's objects are left with these ids set to null.
            homeCountData.setOrganizationId(null);
            homeCountData.setVehicleId(null);
            String hcKey = "HC" + organizationId;
            HKeyValue hKeyValue = new HKeyValue("" + vehicleId, JSON.toJSONString(homeCountData));
            List<HKeyValue> hcKeyValueList = map.computeIfAbsent(hcKey, o -> new ArrayList<>());
            hcKeyValueList.add(hKeyValue);
        }
        JedisClusterHelper.hsetMulti(jedisClusterBSJ, map);
    }

    /**
     * 常规里程报表存储,存满天删
     */
    public void msetMileageReport(List<ReportMileageDto> mileageList) {
        if (CollectionUtils.isEmpty(mileageList)) {
            return;
        }
        Map<String, List<JKeyValue<String, byte[]>>> map = new HashMap<>();
        // The date part comes from the clock at call time, so each call writes into the current
        // day's hashes.
        String defaultKey = "storageMR" + DateUntil.dateToStr("yyyyMMdd", new Date()) + "_";
        for (ReportMileageDto reportMileageDto : mileageList) {
            long vehicleId = reportMileageDto.getVehicleId();
            String key = defaultKey + NodeUtil.getHashKeySuffix(vehicleId);
            List<JKeyValue<String, byte[]>> kvList = map.computeIfAbsent(key, k -> new LinkedList<>());
            byte[] array = reportMileageDto.changeBytes();
            kvList.add(new JKeyValue<>("" + vehicleId, array));
        }
        JedisClusterHelper.hsetByteMulti(jedisClusterBSJ, map);
    }

    /**
     * 获取缓存的全部的里程报表信息
     */
    public List<ReportMileageDto> mgetAllMileageReportList(String dateStr) {
        List<ReportMileageDto> result = new ArrayList<>();
        String defaultKey = "storageMR" + dateStr + "_";
        List<String> keyList = new ArrayList<>();
        // Rebuilds every hash name for the day from suffix 0 to MILEAGE_HASH_COUNT - 1. This
        // relies on getHashKeySuffix producing values in that range.
        for (int i = 0; i < NodeUtil.MILEAGE_HASH_COUNT; i++) {
            String key = defaultKey + i;
            keyList.add(key);
        }
        Map<String, Map<byte[], byte[]>> resultMap = JedisClusterHelper.hgetByteAll(jedisClusterBSJ, keyList);
        if (resultMap == null || resultMap.isEmpty()) {
            return result;
        }
        // Field names are dropped, and each stored value is decoded on its own with changeObj.
        // Result order follows the HashMap iteration and is not defined.
        resultMap.values().stream()
                .flatMap(value -> value.entrySet().stream())
                .map(Map.Entry::getValue)
                .forEach(smallValue -> {
                    ReportMileageDto reportMileageDto = new ReportMileageDto();
                    reportMileageDto.changeObj(smallValue);
                    result.add(reportMileageDto);
                });
        return result;
    }

    /**
     * 获取缓存的里程报表信息
     */
    public List<ReportMileageDto> mgetMileageReportList(List<Long> vidList) throws Exception {
        List<ReportMileageDto> result = new ArrayList<>();
        if (CollectionUtils.isEmpty(vidList)) {
            return result;
        }
        Map<String, Set<byte[]>> paramMap = new HashMap<>();
        // Only today's hashes are queried, so records from earlier days are not found here.
        String defaultKey = "storageMR" + DateUntil.dateToStr("yyyyMMdd", new Date()) + "_";
        for (Long vid : vidList) {
            String key = defaultKey + NodeUtil.getHashKeySuffix(vid);
            // Vehicle ids are grouped by their hash key so each hash is read with one multi-field
            // request.
            Set<byte[]> bytes = paramMap.computeIfAbsent(key, k -> new HashSet<>());
            bytes.add(("" + vid).getBytes());
        }

        Map<String, Map<byte[], byte[]>> resultMap = JedisClusterHelper.hgetByteSMulti(jedisClusterBSJ, paramMap);
        if (resultMap == null || resultMap.isEmpty()) {
            return result;
        }
        resultMap.values().stream()
                .flatMap(value -> value.entrySet().stream())
                .map(Map.Entry::getValue)
                .forEach(smallValue -> {
                    ReportMileageDto reportMileageDto = new ReportMileageDto();
                    reportMileageDto.changeObj(smallValue);
                    result.add(reportMileageDto);
                });
        return result;
    }

    /**
     * 唯一英寻项查询mget
     */
    public Map<Long, ReportMileageDto> mgetMileageReportMap(List<Long> vidList) throws Exception {
        Map<Long, ReportMileageDto> result = new HashMap<>();
        List<ReportMileageDto> reportMileageDtoList = mgetMileageReportList(vidList);
        if (reportMileageDtoList.isEmpty()) {
            return result;
        }
        // Keys the records by vehicle id. If two records share an id, the later one in the list is
        // kept.
        return reportMileageDtoList.stream().collect(Collectors.toMap(ReportMileageDto::getVehicleId, reportMileageDto -> reportMileageDto, (a, b) -> b));

    }

    /**
     * 唯一英寻项查询
     */
    public ReportMileageDto getMileageReport(long vehicleId) {
        // Returns null when today's hash has no field for this vehicle.
        String defaultKey = "storageMR" + DateUntil.dateToStr("yyyyMMdd", new Date()) + "_";
        String key = defaultKey + NodeUtil.getHashKeySuffix(vehicleId);
        byte[] value = jedisClusterBSJ.hget(key.getBytes(), ("" + vehicleId).getBytes());
        if (value != null) {
            ReportMileageDto reportMileageDto = new ReportMileageDto();
            reportMileageDto.changeObj(value);
            return reportMileageDto;
        }
        return null;
    }

    /**
     * 唯一车辆nox不合格查询
     */
    public ReportNoxUnqualifiedDto getSingleNoxUnqualified(long vehicleId) {
        // The key has no date part, so one hash per suffix serves every day.
        String defaultKey = "storageNUR_";
        String key = defaultKey + NodeUtil.getHashKeySuffix(vehicleId);
        byte[] value = jedisClusterBSJ.hget(key.getBytes(), ("" + vehicleId).getBytes());
        if (value != null) {
            ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = new ReportNoxUnqualifiedDto();
            reportNoxUnqualifiedDto.changeObj(value);
            return reportNoxUnqualifiedDto;
        }
        return null;
    }

    /**
     * 删除指定日期的里程报表信息
     */
    public void mdelMileageReport(String dateStr) throws Exception {
        // dateStr must use the same yyyyMMdd pattern that msetMileageReport uses when writing, or
        // no keys match.
        String defaultKey = "storageMR" + dateStr + "_";
        List<String> keyList = new ArrayList<>();
        for (int i = 0; i < NodeUtil.MILEAGE_HASH_COUNT; i++) {
            String key = defaultKey + i;
            keyList.add(key);
        }
        //从redis删除
        JedisClusterHelper.mdel(jedisClusterBSJ, keyList);
    }

    /**
     * 获取单个尿素箱空车辆现象记录结果
     */
    public ReportUreaTankEmptyDto getSingleUreaTankEmpty(long vehicleId) {
        // Like the NOx lookup, this uses a dateless hash per suffix and returns null when the
        // vehicle has no entry.
        String defaultKey = "storageUTER_";
        String key = defaultKey + NodeUtil.getHashKeySuffix(vehicleId);
        byte[] value = jedisClusterBSJ.hget(key.getBytes(), ("" + vehicleId).getBytes());
        if (value != null) {
            ReportUreaTankEmptyDto reportUreaTankEmptyDto = new ReportUreaTankEmptyDto();
            reportUreaTankEmptyDto.changeObj(value);
            return reportUreaTankEmptyDto;
        }
        return null;
    }

}
