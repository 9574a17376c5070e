/*
 * Wraps one injected Redis cluster client in a Spring component that other code calls to store and
 * read JSON or byte-encoded records. Plain string keys hold serialized objects and login sessions.
 * Sets under "OS/" plus a user id hold organization ids. Hashes named by a prefix plus an
 * organization id hold one field per vehicle id. Single-key methods call the client directly,
 * while the list and map variants build one key per organization id and hand the batch to
 * JedisClusterHelper, then rebuild DTOs, recovering the organization id by stripping the prefix
 * from each returned key.
 */
package com.galravio.obd.cached;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.common.storage.dto.ReportNoxUnqualifiedDto;
import com.galravio.obd.common.storage.dto.ReportUreaTankEmptyDto;
import com.galravio.obd.common.storage.util.JedisNewClusterHelper;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.UserOrganization;
import com.galravio.obd.gateway.common.ObdInfo;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import redis.clients.bsj.HKeyValue;
import redis.clients.bsj.JedisClusterBSJ;
import redis.clients.bsj.JedisClusterHelper;

/**
 * Spring creates this bean, so every caller shares the same instance and the same cluster client;
 * the class keeps no other mutable state of its own.
 */
@Component
public class RedisCached {
    /**
     * Only getRunStopMapByMap logs through this logger; the other methods that catch exceptions
     * print the stack trace instead.
     */
    private static final Logger log = LoggerFactory.getLogger(RedisCached.class);
    /**
     * The single cluster client behind every method; nothing here opens or closes it, so its
     * lifecycle belongs to whatever Spring configuration supplies the bean.
     */
    @Autowired
    private JedisClusterBSJ jedisClusterBSJ;

    /**
     * 序列化对象保存到Redis
     *
     * @param key
     * @param value
     * @return
     */
    public <T> boolean set(String key, T value) {
        // Serializes with fastjson and passes an expireTime of 0, which the overload below treats
        // as "no expiry", so the key lives until it is deleted or given a TTL later.
        return set(key, JSON.toJSONString(value), 0);
    }

    /**
     * 写入缓存
     *
     * @param key
     * @param value
     * @return
     */
    public boolean set(String key, String value, int expireTime) {
        // The value is written first and the TTL applied in a second call, so for a positive
        // expireTime there is a short moment where the key exists without expiry.
        jedisClusterBSJ.set(key, value);
        // Zero or negative expireTime skips the expire call; for example set(k, v, 0) stores v
        // permanently, while set(k, v, 60) stores it for 60 seconds.
        if (expireTime > 0) {
            jedisClusterBSJ.expire(key, expireTime);
        }
        // Reports true whenever both client calls return; a client failure is not caught here and
        // reaches the caller as an exception.
        return true;
    }

    /**
     * 获取值
     *
     * @param key
     * @param clazz
     * @param <T>
     * @return
     */
    public <T> T get(String key, Class<T> clazz) {
        // Reads the raw string through get(key) and lets fastjson map it onto clazz, so the stored
        // text must be JSON compatible with that class.
        return JSONObject.parseObject(get(key), clazz);
    }

    /**
     * 查询字符串值
     *
     * @param key
     * @return
     */
    public String get(String key) {
        return jedisClusterBSJ.get(key);
    }

    /**
     * 删除key
     *
     * @param key
     * @return
     */
    public boolean del(String key) {
        // The client returns the number of keys it removed, so true means the key existed and was
        // deleted, and false means it was already absent.
        return jedisClusterBSJ.del(key) > 0;
    }

    /**
     * 删除key
     *
     * @param key
     */
    public void del(String... key) {
        // A null or zero-length argument array returns without contacting Redis.
        if (key != null && key.length > 0) {
            jedisClusterBSJ.del(key);
        }
    }

    /**
     * 获取登录用户信息
     *
     * @param sessionId
     * @return
     */
    public TokenUser getUserInfo(String sessionId) {
        // Session keys are the fixed prefix "PC-USER:" followed by the session id, matching what
        // setUserInfo writes.
        String userStr = get("PC-USER:" + sessionId);
        // A missing key or a blank stored value both yield null, so callers can treat null as "not
        // logged in".
        if (StringUtils.isBlank(userStr)) {
            return null;
        }
        return JSON.parseObject(userStr, TokenUser.class);
    }

    /**
     * 设置用户登录信息
     *
     * @param sessionId
     * @param tokenUser
     */
    public void setUserInfo(String sessionId, TokenUser tokenUser) {
        set("PC-USER:" + sessionId, tokenUser);
        // The session TTL is 12 * 60 * 60 = 43200 seconds; each call to setUserInfo rewrites the
        // value and restarts this window.
        jedisClusterBSJ.expire("PC-USER:" + sessionId, 12 * 60 * 60);
    }



    /**
     * 设定key的过期时间
     *
     * @param key
     * @param time
     * @return
     */
    public boolean expire(String key, int time) {
        try {
            // A time of zero or less leaves any existing TTL untouched but still returns true.
            if (time > 0) {
                jedisClusterBSJ.expire(key, time);
            }
            return true;
        } catch (Exception e) {
            // Only an exception from the client turns the result into false; the error is printed
            // to standard error rather than rethrown.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询过期时间
     *
     * @param key 一定不能为null
     * @return 剩余过期时间（秒）
     */
    public long getExpire(String key) {
        // Returns the Redis TTL in seconds; by Redis convention -1 means the key has no expiry and
        // -2 means the key does not exist.
        return jedisClusterBSJ.ttl(key);
    }

    /**
     * 查询key是否存在
     *
     * @param key
     * @return
     */
    public boolean hasKey(String key) {
        try {
            // A connection or client error is reported as false, so a false result does not prove
            // the key is absent.
            return jedisClusterBSJ.exists(key);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 查询用户关联的组织
     *
     * @return
     */
    public List<Integer> getKeys(Integer userId) {
        try {
            // Organization ids for a user live as string members of the set "OS/" plus the user
            // id, e.g. "OS/15".
            Set<String> set = jedisClusterBSJ.smembers("OS/" + userId);
            // An empty or missing set returns null rather than an empty list, so callers must
            // check for null.
            if (CollectionUtils.isEmpty(set)) {
                return null;
            }
            List<Integer> list = new LinkedList<>();
            for (String s : set) {
                // Each member must be plain integer text; one non-numeric member throws, which the
                // catch below turns into a null result for the whole set.
                list.add(Integer.parseInt(s));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 添加用户关联的组织
     */
    public void add(Integer userId, Object value) {
        try {
            // The member is the fastjson text of value; for an Integer such as 7 this is "7",
            // which is the form getKeys parses back and the srem methods remove.
            jedisClusterBSJ.sadd("OS/" + userId, JSON.toJSONString(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addUser(List<UserOrganization> list) {
        try {
            // Issues one sadd per entry; if one fails, the entries already added stay in Redis.
            for (UserOrganization userOrganization : list) {
                // Uses the same "OS/" key and JSON member form as add, so each pair lands in that
                // user's organization set.
                jedisClusterBSJ.sadd("OS/" + userOrganization.getUserId(), JSON.toJSONString(userOrganization.getOrganizationId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the other set methods, a failure here is rethrown as ApiException with
            // JsonResultEnum.FAIL so the caller's request fails.
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    public void delete(Integer userId, List<Integer> organizationIds) {
        try {
            for (Integer organizationId : organizationIds) {
                // The member text is built with organizationId + "", which equals the JSON form
                // stored by add for an Integer, so it matches the stored member.
                jedisClusterBSJ.srem("OS/" + userId, organizationId + "");
            }
        } catch (Exception e) {
            // An exception stops the loop and is only printed; removals done before it remain and
            // the caller is not told.
            e.printStackTrace();
        }
    }

    public void sremAllUser(List<Integer> userIds, List<Integer> organizationIds) {
        try {
            // Removes every listed organization from every listed user, one srem per pair; 2 users
            // and 3 organizations give 6 calls.
            for (Integer userId : userIds) {
                for (Integer organizationId : organizationIds) {
                    jedisClusterBSJ.srem("OS/" + userId, organizationId + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sremUser(Integer userId, List<Integer> organizationIds) {
        try {
            for (Integer organizationId : organizationIds) {
                // Same removal as delete: one srem per organization id on the single user's set,
                // stopping silently at the first error.
                jedisClusterBSJ.srem("OS/" + userId, organizationId + "");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<VehicleViDto> getLocationData(Integer organizationId) {
        try {
            // Reads the whole hash "OVI" plus the organization id, where each field is a vehicle
            // id and each value a JSON VehicleViDto.
            Map<String, String> locationDatas = jedisClusterBSJ.hgetAll("OVI" + organizationId + "");
            Iterator<Map.Entry<String, String>> iterator = locationDatas.entrySet().iterator();
            List<VehicleViDto> vehicleViDtos = new LinkedList<>();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                // Only the values are used; the vehicle-id field names and the organization id are
                // not copied into the DTO here, unlike getVehicleViByOidList.
                VehicleViDto transferData = JSON.parseObject(entry.getValue(), VehicleViDto.class);
                vehicleViDtos.add(transferData);
            }
            return vehicleViDtos;
        } catch (Exception e) {
            e.printStackTrace();
            // Any client or parse error makes the method return null instead of a partial list.
            return null;
        }
    }

    public VehicleViDto getLocationDataByVehicle(Integer organizationId, Long vehicleId) {
        try {
            // The hash field is the decimal vehicle id; a null vehicleId throws inside the try and
            // ends as a null result.
            String locationData = jedisClusterBSJ.hget("OVI" + organizationId + "", vehicleId.toString());
            if (StringUtils.isBlank(locationData)) {
                return null;
            }
            return JSON.parseObject(locationData, VehicleViDto.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     *
     * @param oidList 组织id的集合
     * @return 车辆集合
     */
    public List<VehicleViDto> getVehicleViByOidList(List<Integer> oidList) {
        List<VehicleViDto> vehicleViDtoList = new LinkedList<>();
        // Builds one hash key per organization id, e.g. [3, 12] becomes ["OVI3", "OVI12"], and
        // fetches them in one helper call.
        List<String> bigKeyList = oidList.stream().map(oid -> "OVI" + oid).collect(Collectors.toList());
        Map<String, Map<String, String>> posMap = JedisClusterHelper.hgetall(jedisClusterBSJ, bigKeyList);
        for(Iterator<Map.Entry<String, Map<String, String>>> iter = posMap.entrySet().iterator(); iter.hasNext();){
            Map.Entry<String, Map<String, String>> entry = iter.next();
            // Recovers the organization id by deleting the prefix from the returned key, e.g.
            // "OVI12" becomes 12; keys must therefore be exactly the prefix plus an integer.
            int organizationId = Integer.parseInt(entry.getKey().replace("OVI",""));
            Map<String, String> vidPosMap = entry.getValue();
            for(Iterator<Map.Entry<String, String>> vidIter = vidPosMap.entrySet().iterator(); vidIter.hasNext();){
                Map.Entry<String, String> vidEntry = vidIter.next();
                VehicleViDto pos = JSON.parseObject(vidEntry.getValue(), VehicleViDto.class);
                // Stamps each decoded vehicle record with the organization it came from; there is
                // no try block here, so a bad JSON value or a failed fetch propagates to the
                // caller.
                pos.setOrganizationId(organizationId);
                vehicleViDtoList.add(pos);
            }
        }
        return vehicleViDtoList;
    }

    /**
     *
     * @param oidList 组织id的集合
     * @return 车辆集合
     */
    public List<DormantData> getVehicleOutByOidList(List<Integer> oidList) {
        List<DormantData> result = new LinkedList<>();
        // Same flow as getVehicleViByOidList but over the "LOI" hashes, decoding each value as
        // DormantData.
        List<String> bigKeyList = oidList.stream().map(oid -> "LOI" + oid).collect(Collectors.toList());
        Map<String, Map<String, String>> posMap = JedisClusterHelper.hgetall(jedisClusterBSJ, bigKeyList);
        for(Iterator<Map.Entry<String, Map<String, String>>> iter = posMap.entrySet().iterator(); iter.hasNext();){
            Map.Entry<String, Map<String, String>> entry = iter.next();
            // "LOI7" yields organization id 7, which is then set on every DormantData read from
            // that hash.
            int organizationId = Integer.parseInt(entry.getKey().replace("LOI",""));
            Map<String, String> vidPosMap = entry.getValue();
            for(Iterator<Map.Entry<String, String>> vidIter = vidPosMap.entrySet().iterator(); vidIter.hasNext();){
                Map.Entry<String, String> vidEntry = vidIter.next();
                DormantData dormantData = JSON.parseObject(vidEntry.getValue(), DormantData.class);
                dormantData.setOrganizationId(organizationId);
                result.add(dormantData);
            }
        }
        return result;
    }

    public RunStopData getSingleRunStopData(Integer organizationId, Long vehicleId) {
        // Uses the byte-array form of hget because the "RS" hash values are raw bytes, not JSON
        // text.
        byte[] runStopDataBytes = jedisClusterBSJ.hget(("RS" + organizationId).getBytes(), vehicleId.toString().getBytes());
        // A missing organization hash or vehicle field returns null before any object is built.
        if (runStopDataBytes == null) {
            return null;
        }
        RunStopData runStopData = new RunStopData();
        // The stored bytes go to RunStopData.changeObj; the organization and vehicle ids are then
        // set from the arguments, not from the bytes.
        runStopData.changeObj(runStopDataBytes);
        runStopData.setOrganizationId(organizationId);
        runStopData.setVehicleId(vehicleId);
        return runStopData;
    }

    /**
     *
     * @param oidList 组织id的集合
     * @return 查询指定组织下的车辆启停状态数据
     */
    public Map<Long, RunStopData> getRunStopMapByOidList(List<Integer> oidList) {
        List<String> keyList = new LinkedList<>();
        for (Integer organizationId : oidList) {
            // One "RS" key per organization id, e.g. 4 becomes "RS4".
            keyList.add("RS" + organizationId);
        }
        Map<Long, RunStopData> runStopDataMap = new HashMap<>();
        Map<String, Map<byte[], byte[]>> gStrMap = JedisClusterHelper.hgetByteAll(jedisClusterBSJ, keyList);
        for (Iterator<Map.Entry<String, Map<byte[], byte[]>>> gIter = gStrMap.entrySet().iterator(); gIter.hasNext();) {
            Map.Entry<String, Map<byte[], byte[]>> entry = gIter.next();
            // The organization id comes from the key, e.g. "RS4" gives 4, and is set on each
            // record from that hash.
            Integer gid = Integer.parseInt(entry.getKey().replace("RS", ""));
            Map<byte[], byte[]> vMap = entry.getValue();
            for (Iterator<Map.Entry<byte[], byte[]>> vIter = vMap.entrySet().iterator(); vIter.hasNext();) {
                Map.Entry<byte[], byte[]> vEntry = vIter.next();
                // Field names are vehicle ids stored as decimal text, converted with the platform
                // default charset before parsing to long.
                Long vid = Long.parseLong(new String(vEntry.getKey()));
                RunStopData runStopData = new RunStopData();
                runStopData.changeObj(vEntry.getValue());
                runStopData.setOrganizationId(gid);
                runStopData.setVehicleId(vid);
                // The result is keyed by vehicle id alone; if the same vehicle id appears under
                // two organizations, the one iterated later replaces the earlier.
                runStopDataMap.put(vid, runStopData);
            }
        }
        return runStopDataMap;
    }

    /**
     * The argument maps each "RS" hash key to the set of vehicle-id fields to fetch, so only the
     * requested vehicles are read rather than whole hashes.
     */
    public Map<Long, RunStopData> getRunStopMapByMap(Map<String, Set<byte[]>> map) {
        Map<Long, RunStopData> retMap = new HashMap<>();
        try {
            Map<String, Map<byte[], byte[]>> rsData = JedisClusterHelper.hgetByteSMulti(jedisClusterBSJ, map);
            // No data, or a null answer from the helper, yields an empty map rather than null.
            if (rsData == null || rsData.isEmpty()) {
                return retMap;
            }
            Iterator<Map.Entry<String, Map<byte[], byte[]>>> entryIterator = rsData.entrySet().iterator();
            while (entryIterator.hasNext()) {
                Map.Entry<String, Map<byte[], byte[]>> bigEntry = entryIterator.next();
                Map<byte[], byte[]> value = bigEntry.getValue();
                String bigKey = bigEntry.getKey();
                // The organization id is parsed from the key before the null-value check, so a
                // malformed key fails even when its hash returned nothing.
                int oid = Integer.parseInt(bigKey.replace("RS", ""));
                if (value == null) {
                    continue;
                }
                Iterator<Map.Entry<byte[], byte[]>> iterator = value.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<byte[], byte[]> smallEntry = iterator.next();
                    byte[] vidKey = smallEntry.getKey();
                    byte[] runStopBytes = smallEntry.getValue();
                    // Fields the hash did not contain may come back with null bytes; those are
                    // skipped instead of building an empty record.
                    if (runStopBytes == null || vidKey == null) {
                        continue;
                    }
                    String vidStr = new String(vidKey);
                    long vid = Long.parseLong(vidStr);
                    RunStopData runStopData = new RunStopData();
                    runStopData.changeObj(runStopBytes);
                    runStopData.setOrganizationId(oid);
                    runStopData.setVehicleId(vid);
                    retMap.put(vid, runStopData);
                }
            }
        } catch (Exception e) {
            // Errors are logged rather than thrown, and the records already put into retMap before
            // the failure are still returned.
            log.error("getRunStopMapByMap error: {}", ExceptionUntil.getErrorStr(e));
        }
        return retMap;
    }

    public List<ObdInfo> getObdData(Integer organizationId) {
        try {
            // Reads every field of the hash "OBD" plus the organization id, each value being JSON
            // for one ObdInfo.
            Map<String, String> obdDatas = jedisClusterBSJ.hgetAll("OBD" + organizationId + "");
            Iterator<Map.Entry<String, String>> iterator = obdDatas.entrySet().iterator();
            List<ObdInfo> transferDataList = new LinkedList<>();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                ObdInfo obdInfoData = JSON.parseObject(entry.getValue(), ObdInfo.class);
                transferDataList.add(obdInfoData);
            }
            return transferDataList;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, so callers cannot tell a client error from a parse error.
            return null;
        }
    }

    public ObdInfo getObdDataByVehicle(Integer organizationId, Long vehicleId) {
        try {
            // Looks up one vehicle's field in the organization's "OBD" hash; blank or missing
            // values give null.
            String obdData = jedisClusterBSJ.hget("OBD" + organizationId + "", vehicleId.toString());
            if (StringUtils.isBlank(obdData)) {
                return null;
            }
            return JSON.parseObject(obdData, ObdInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public Map<Long, VehicleViDto> getObdVIData(List<Integer> oidList) throws Exception {
        List<String> keyList = new LinkedList<>();
        for (Integer organizationId : oidList) {
            keyList.add("OVI" + organizationId);
        }
        Map<Long, VehicleViDto> obdInfoMap = new HashMap<>();
        // Fetches all "OVI" hashes for the given organizations as raw bytes in one helper call;
        // errors propagate, as the method declares throws Exception.
        Map<String, Map<byte[], byte[]>> gStrMap = JedisClusterHelper.hgetByteAll(jedisClusterBSJ, keyList);
        for (Iterator<Map.Entry<String, Map<byte[], byte[]>>> gIter = gStrMap.entrySet().iterator(); gIter.hasNext();) {
            Map.Entry<String, Map<byte[], byte[]>> entry = gIter.next();
            Integer gid = Integer.parseInt(entry.getKey().replace("OVI", ""));
            Map<byte[], byte[]> vMap = entry.getValue();
            for (Iterator<Map.Entry<byte[], byte[]>> vIter = vMap.entrySet().iterator(); vIter.hasNext();) {
                Map.Entry<byte[], byte[]> vEntry = vIter.next();
                Long vid = Long.parseLong(new String(vEntry.getKey()));
                // Values are decoded from bytes with the default charset and parsed as JSON; the
                // DTO's organization id is not set here.
                VehicleViDto obdInfoData = JSON.parseObject(new String(vEntry.getValue()), VehicleViDto.class);
                obdInfoMap.put(vid, obdInfoData);
            }
        }
        return obdInfoMap;
    }

    public VehicleViDto getVehVi(Long vehId, Integer groupId) throws Exception{
        // Reads one vehicle's field from "OVI" plus the group id and passes the text straight to
        // fastjson without a blank check.
        String hget = jedisClusterBSJ.hget("OVI" + groupId, "" + vehId);
        return JSON.parseObject(hget, VehicleViDto.class);
    }


    public Map<Long, ObdInfo> getObdDataByGroupIds(List<Integer> oidList) {
        List<String> keyList = new LinkedList<>();
        for (Integer organizationId : oidList) {
            keyList.add("OBD" + organizationId);
        }
        Map<Long, ObdInfo> obdInfoMap = new HashMap<>();
        // Same batch byte read as getObdVIData, but over the "OBD" hashes and decoding ObdInfo.
        Map<String, Map<byte[], byte[]>> gStrMap = JedisClusterHelper.hgetByteAll(jedisClusterBSJ, keyList);
        for (Iterator<Map.Entry<String, Map<byte[], byte[]>>> gIter = gStrMap.entrySet().iterator(); gIter.hasNext();) {
            Map.Entry<String, Map<byte[], byte[]>> entry = gIter.next();
            Integer gid = Integer.parseInt(entry.getKey().replace("OBD", ""));
            Map<byte[], byte[]> vMap = entry.getValue();
            for (Iterator<Map.Entry<byte[], byte[]>> vIter = vMap.entrySet().iterator(); vIter.hasNext();) {
                Map.Entry<byte[], byte[]> vEntry = vIter.next();
                Long vid = Long.parseLong(new String(vEntry.getKey()));
                ObdInfo obdInfoData = JSON.parseObject(new String(vEntry.getValue()), ObdInfo.class);
                // Keyed only by vehicle id, so a vehicle listed under two organizations keeps
                // whichever entry is iterated last.
                obdInfoMap.put(vid, obdInfoData);
            }
        }
        return obdInfoMap;
    }

    public Map<Long, DormantData> getLoginOut(List<Integer> oidList) {
        List<String> keys = new LinkedList<>();
        for (Integer organizationId : oidList) {
            keys.add("LOI" + organizationId);
        }
        Map<Long, DormantData> dormantDataMap = new HashMap<>();
        // Batch reads the "LOI" hashes for all given organizations; the result map holds one
        // DormantData per vehicle id.
        Map<String, Map<byte[], byte[]>> msMap = JedisClusterHelper.hgetByteAll(jedisClusterBSJ, keys);
        for (Iterator<Map.Entry<String, Map<byte[], byte[]>>> msIter = msMap.entrySet().iterator(); msIter.hasNext();) {
            Map.Entry<String, Map<byte[], byte[]>> entry = msIter.next();
            Integer gid = Integer.parseInt(entry.getKey().replace("LOI", ""));
            Map<byte[], byte[]> vMap = entry.getValue();
            for (Iterator<Map.Entry<byte[], byte[]>> vIter = vMap.entrySet().iterator(); vIter.hasNext();) {
                Map.Entry<byte[], byte[]> vEntry = vIter.next();
                Long vId = Long.parseLong(new String(vEntry.getKey()));
                DormantData dormantData = JSON.parseObject(new String(vEntry.getValue()), DormantData.class);
                // The DormantData is stored as parsed; its organization id is not filled in,
                // unlike getVehicleOutByOidList.
                dormantDataMap.put(vId, dormantData);
            }
        }
        return dormantDataMap;
    }

    public DormantData getVehLoginOut(Integer groupId, Long vehId) {
        // Single-vehicle read from the "LOI" hash, with no blank check before parsing.
        String hget = jedisClusterBSJ.hget("LOI" + groupId, "" + vehId);
        return JSON.parseObject(hget, DormantData.class);
    }

    /**
     *
     * @param oidList
     * @return 返回这个集合组织下所有车辆的统计信息
     */
    public List<HomeCountData> getHomeCountByOidList(List<Integer> oidList) {
        List<HomeCountData> homeCountDataList = new LinkedList<>();
        // A null or empty id list returns an empty list before any Redis call.
        if (CollectionUtils.isEmpty(oidList)) {
            return homeCountDataList;
        }
        List<String> bigKeyList = oidList.stream().map(oid -> "HC" + oid).collect(Collectors.toList());
        Map<String, Map<String, String>> homeStringMap = JedisClusterHelper.hgetall(jedisClusterBSJ, bigKeyList);
        for(Iterator<Map.Entry<String, Map<String, String>>> iter = homeStringMap.entrySet().iterator(); iter.hasNext();){
            Map.Entry<String, Map<String, String>> entry = iter.next();
            // "HC9" gives organization id 9; both that id and the parsed vehicle-id field are set
            // on the record because msetHomeCount strips them before storing.
            int organizationId = Integer.parseInt(entry.getKey().replace("HC",""));
            Map<String, String> homeCountMap = entry.getValue();
            for(Iterator<Map.Entry<String, String>> vidIter = homeCountMap.entrySet().iterator(); vidIter.hasNext();){
                Map.Entry<String, String> vidEntry = vidIter.next();
                Long vid = Long.parseLong(vidEntry.getKey());
                HomeCountData homeCountData = JSON.parseObject(vidEntry.getValue(), HomeCountData.class);
                homeCountData.setOrganizationId(organizationId);
                homeCountData.setVehicleId(vid);
                homeCountDataList.add(homeCountData);
            }
        }
        return homeCountDataList;
    }

    /**
     *
     * @param organizationId 组织id
     * @param vehicleId 车辆id
     * @return 返回车辆的统计信息
     */
    public HomeCountData getSingleHomeCountData(Integer organizationId, Long vehicleId) {
        // Either id missing short-circuits to null without a lookup.
        if (organizationId == null || vehicleId == null) {
            return null;
        }
        String result = jedisClusterBSJ.hget("HC" + organizationId, vehicleId.toString());
        if (StringUtils.isBlank(result)) {
            return null;
        }
        HomeCountData homeCountData = JSON.parseObject(result, HomeCountData.class);
        // Restores the ids that msetHomeCount removed from the stored JSON, using the arguments as
        // the source.
        homeCountData.setOrganizationId(organizationId);
        homeCountData.setVehicleId(vehicleId);
        return homeCountData;
    }

    /**
     * 用于更新组装好的vehicleData到redis
     * @param homeCountDataList
     */
    public void msetHomeCount(List<HomeCountData> homeCountDataList) {
        if (CollectionUtils.isEmpty(homeCountDataList)) {
            return;
        }
        Map<String, List<HKeyValue>> map = new HashMap<>();
        for (HomeCountData homeCountData : homeCountDataList) {
            Integer organizationId = homeCountData.getOrganizationId();
            Long vehicleId = homeCountData.getVehicleId();
            // The ids are nulled before serializing because the hash key and field already carry
            // them; this mutates the caller's objects, which keep null ids after the call.
            homeCountData.setOrganizationId(null);
            homeCountData.setVehicleId(null);
            String hcKey = "HC" + organizationId;
            HKeyValue hKeyValue = new HKeyValue(vehicleId + "", JSON.toJSONString(homeCountData));
            // Groups values by hash key so each key is written once; e.g. two records in
            // organization 5 and one in 8 give {"HC5": 2 entries, "HC8": 1 entry}.
            List<HKeyValue> hcKeyValueList = map.computeIfAbsent(hcKey, o -> new LinkedList<>());
            hcKeyValueList.add(hKeyValue);
        }
        JedisClusterHelper.hsetMulti(jedisClusterBSJ, map);
    }

    public void hsetMulti(Map<String, List<HKeyValue>> map) {
        // A null or empty map returns without calling the helper.
        if (map == null || map.isEmpty()) {
            return;
        }
        JedisClusterHelper.hsetMulti(jedisClusterBSJ, map);
    }

    public void hsetMultiExpTime(Map<String, List<HKeyValue>> map, int time) {
        if (map == null || map.isEmpty()) {
            return;
        }
        // Delegates to JedisNewClusterHelper with the same map and the given time; how the time is
        // applied is left to that helper.
        JedisNewClusterHelper.hsetMultiExpTime(jedisClusterBSJ, map, time);
    }

    /**
     * 批量获取redis keyvalue. 返回格式  key - field - value
     * @param map
     * @return
     * @throws Exception
     */
    public Map<String, Map<String, String>> hgetMulti(Map<String, List<String>> map) throws Exception {
        Map<String, Map<String, String>> result = new HashMap<>();
        // Only the null or empty case returns the map created above; otherwise the helper's own
        // map is returned.
        if (map == null || map.isEmpty()) {
            return result;
        }
        return JedisClusterHelper.hgetMulti(jedisClusterBSJ, map);
    }


    public Map<Long, String> hgetMultiAvgNox(Map<String, List<String>> paramMap) throws Exception {
        Map<Long, String> result = new HashMap<>();
        if (paramMap == null || paramMap.isEmpty()) {
            return result;
        }
        // Each key maps to the list of fields to read; the answer is key, then field, then string
        // value.
        Map<String, Map<String, String>> bigMap = JedisClusterHelper.hgetMulti(jedisClusterBSJ, paramMap);
        // The outer hash key is dropped, so results from different keys collapse into one map
        // keyed by vehicle id.
        for (Map.Entry<String, Map<String, String>> bigEntry : bigMap.entrySet()) {
            Map<String, String> bigEntryValue = bigEntry.getValue();
            for (Map.Entry<String, String> smallEntry : bigEntryValue.entrySet()) {
                String vehicleIdStr = smallEntry.getKey();
                String avgNox = smallEntry.getValue();
                // Blank values, including fields the helper returns as missing, are left out of
                // the result instead of stored as empty strings.
                if (StringUtils.isBlank(avgNox)) {
                    continue;
                }
                result.put(Long.parseLong(vehicleIdStr), avgNox);
            }
        }
        return result;
    }


    public Map<Long, ReportNoxUnqualifiedDto> hgetMultiNoxUnqualiied(Map<String, List<String>> paramMap) throws Exception {
        Map<Long, ReportNoxUnqualifiedDto> result = new HashMap<>();
        if (paramMap == null || paramMap.isEmpty()) {
            return result;
        }
        // Same flattening as hgetMultiAvgNox, but values are raw bytes decoded through
        // ReportNoxUnqualifiedDto.changeObj.
        Map<String, Map<String, byte[]>> bigMap = JedisClusterHelper.hgetByteMulti(jedisClusterBSJ, paramMap);
        for (Map.Entry<String, Map<String, byte[]>> bigEntry : bigMap.entrySet()) {
            Map<String, byte[]> bigEntryValue = bigEntry.getValue();
            for (Map.Entry<String, byte[]> smallEntry : bigEntryValue.entrySet()) {
                String vehicleIdStr = smallEntry.getKey();
                byte[] noxUnqualifiedBytes = smallEntry.getValue();
                // Null bytes mark a field that had no value; it is skipped so no empty DTO is
                // produced.
                if (noxUnqualifiedBytes == null) {
                    continue;
                }
                ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = new ReportNoxUnqualifiedDto();
                reportNoxUnqualifiedDto.changeObj(noxUnqualifiedBytes);
                result.put(Long.parseLong(vehicleIdStr), reportNoxUnqualifiedDto);
            }
        }
        return result;
    }

    public Map<Long, ReportUreaTankEmptyDto> hgetMultiUreaTankEmpty(Map<String, List<String>> paramMap) throws Exception {
        Map<Long, ReportUreaTankEmptyDto> result = new HashMap<>();
        if (paramMap == null || paramMap.isEmpty()) {
            return result;
        }
        // Same byte-level batch read, decoding each vehicle's value with
        // ReportUreaTankEmptyDto.changeObj.
        Map<String, Map<String, byte[]>> bigMap = JedisClusterHelper.hgetByteMulti(jedisClusterBSJ, paramMap);
        for (Map.Entry<String, Map<String, byte[]>> bigEntry : bigMap.entrySet()) {
            Map<String, byte[]> bigEntryValue = bigEntry.getValue();
            for (Map.Entry<String, byte[]> smallEntry : bigEntryValue.entrySet()) {
                String vehicleIdStr = smallEntry.getKey();
                byte[] ureaTankEmptyBytes = smallEntry.getValue();
                if (ureaTankEmptyBytes == null) {
                    continue;
                }
                ReportUreaTankEmptyDto reportUreaTankEmptyDto = new ReportUreaTankEmptyDto();
                reportUreaTankEmptyDto.changeObj(ureaTankEmptyBytes);
                // Field names must be decimal vehicle ids; a non-numeric field throws and, with no
                // catch here, propagates to the caller.
                result.put(Long.parseLong(vehicleIdStr), reportUreaTankEmptyDto);
            }
        }
        return result;
    }
}
