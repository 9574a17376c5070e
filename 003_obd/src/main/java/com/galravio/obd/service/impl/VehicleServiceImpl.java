/*
 * Spring service that adds, edits, moves and deletes vehicle records, builds track playback,
 * imports and exports vehicles through Excel, and reports one vehicle's live monitoring state.
 * Each write first checks the caller's organization ids from redisCached.getKeys, then writes
 * through VehicleMapper, then publishes the vehicle as JSON bytes on a RocketMQ tag for add, move
 * or delete so that listeners can refresh their caches. Excel import runs in two phases:
 * checkVehicle stages rows in the cursor table with a per-row error tip, and insertVehicle copies
 * the staged rows into the vehicle table and clears them for that user. Track playback reads
 * merged track points, drops points with out-of-range coordinates, removes jump points in
 * filerTracks and folds runs of stopped points into summaries in statTracks.
 */
package com.galravio.obd.service.impl;

import com.alibaba.fastjson.JSON;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.fileDB.MergeTrackFile;
import com.galravio.obd.common.storage.util.DistanceUtil;
import com.galravio.obd.common.storage.util.ExceptionUtil;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.commonTool.VehicleCommon;
import com.galravio.obd.config.excel.EasyExcelUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.config.rocketmq.producer.BaseMqPushUtil;
import com.galravio.obd.constants.RocketMqConstant;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.WirelessVehicleExcelDto;
import com.galravio.obd.def.entity.CursorVehicle;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.VehicleDto;
import com.galravio.obd.def.vo.VehicleMonitoringVo;
import com.galravio.obd.gateway.common.ObdInfo;
import com.galravio.obd.gateway.common.TrackInfo;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.mapper.CursorVehicleMapper;
import com.galravio.obd.mapper.OrganizationMapper;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.service.VehicleService;
import com.galravio.obd.util.DateAndTimeUtils;
import com.galravio.obd.vo.TrackInfoVo;
import com.galravio.tools.DateUntil;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

import redis.clients.bsj.JedisClusterBSJ;

/**
 * 车辆基本信息实现类
 */
@Service
public class VehicleServiceImpl implements VehicleService {

    private final static Logger log = LoggerFactory.getLogger(VehicleServiceImpl.class);

    @Resource
    private VehicleCommon vehicleCommon;

    @Resource
    private VehicleMapper vehicleMapper;

    @Resource
    private RedisCached redisCached;

    @Autowired
    private BaseMqPushUtil baseMqPushUtil;

    @Autowired
    private RocketMqConstant rocketMqConstant;

    @Resource
    private OrganizationMapper organizationMapper;

    @Resource
    private UserCommon userCommon;

    @Autowired
    private JedisClusterBSJ jc;

    @Resource
    private CursorVehicleMapper cursorVehicleMapper;

    /**
     * Comma-separated list of track servers; only the number of entries is passed to the track
     * reader, and when the property is null no track is read at all.
     */
    @Value("${TrackServerIp}")
    private String trackServerIp;

    /**
     * Mode flag 1: passed to vehicleCommon.updateDate when a vehicle enters an organization, and
     * to checkVehicle to skip the header row and insert new staging rows.
     */
    private final static Integer insertType = 1;

    /**
     * Mode flag 2: passed to updateDate on delete, and to checkVehicle to update staging rows that
     * already exist instead of inserting them.
     */
    private final static Integer noInsertType = 2;

    //给车辆续费时间（月），360 为30年默认
    private static final int RENEWNUM = 360;

    /**
     * Labels used in checkVehicle's duplicate message, indexed in check order: 0 plate, 1 SIM, 2
     * owner phone, 3 frame number, 4 VIN, 5 equipment number.
     */
    private static final String[] checkHaving = {"车牌号", "sim卡号", "联系方式", "车架号", "vin号", "设备号"};

    /**
     * Prefix put in front of the comma-joined duplicate labels, giving for example
     * "重复字段:车牌号,vin号".
     */
    private static final String[] errorTip = {"重复字段:"};

    private static final String errorTNo = "总客数需要输入数字";

    /**
     * Creates one vehicle after it passes vehicleCommon.checkVehicle, and only if its organization
     * and its user are both visible to the caller; failures are thrown as ApiException rather than
     * returned in the JsonResult.
     */
    @Override
    public JsonResult addVehicle(TokenUser tokenUser, Vehicle vehicle) {
        vehicleCommon.checkVehicle(vehicle);
        //判断该用户的 所属组织集合
        JsonResult jsonResult = new JsonResult();
        // The caller's organization ids; an empty list and a target organization outside the list
        // are rejected with different errors.
        List<Integer> organizationIdList = redisCached.getKeys(tokenUser.getUserId());
        if (CollectionUtils.isEmpty(organizationIdList)) {
            throw new ApiException(JsonResultEnum.NO_ORGANIZATION);
        }
        if (!organizationIdList.contains(vehicle.getOrganizationId())) {
            throw new ApiException(JsonResultEnum.ORGANIZATION_VEHICLE_NO);
        }
        //从缓存中得到 该用户 所能看见的userId集合
        List<Integer> userIdList = UserCached.getAllUserId(tokenUser.getUserId());

        // The vehicle's owner must be one of the user ids that UserCached lists for the caller, so
        // no user can create vehicles for accounts outside their own tree.
        if (CollectionUtils.isEmpty(userIdList) || !userIdList.contains(vehicle.getUserId())) {
            throw new ApiException(JsonResultEnum.NO_ALLOW_ADD);
        }
        // A new SimpleDateFormat is made on each call because that class is not thread-safe and
        // this service is a shared singleton.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String addTime = simpleDateFormat.format(new Date());
        vehicle.setAddVehicleTime(addTime);

        // Comparing through Integer.valueOf(0).equals makes a null auth type count as non-zero
        // instead of throwing; auth type 0 gets a renewal of RENEWNUM months (360, i.e. 30 years).
        if(Integer.valueOf(0).equals(tokenUser.getAuthType())){
            LocalDateTime dateTime = LocalDateTime.now().plusYears(30);
            dateTime.atZone(ZoneId.systemDefault());
            vehicle.setRenewNum(RENEWNUM);
        }

        // The row is inserted first; the organization name is then looked up only so the MQ
        // message carries it. Any failure in the insert, the lookup or the send is logged and
        // turned into JsonResultEnum.FAIL.
        try {
            //数据库操作
            vehicleMapper.addVehicle(vehicle);
            //异步更新缓存
            vehicle.setOrganizationName(organizationMapper.getOrganizationNameByOId(vehicle.getOrganizationId()));

            // Listeners on tagAddVehicle receive the full vehicle including organizationName.
            baseMqPushUtil.sendBytes(JSON.toJSONBytes(vehicle), rocketMqConstant.tagAddVehicle);
            return jsonResult;
        } catch (Exception e) {
            log.error("添加车辆发送MQ有误,{}", ExceptionUtil.getStackStr(e));
            throw new ApiException(JsonResultEnum.FAIL);
        }

    }

    /**
     * Creates the vehicle when vehicleId is null and updates it otherwise, returning the vehicle
     * id in data in both cases.
     */
    @Override
    public JsonResult addWeVehicle(TokenUser tokenUser, Vehicle vehicle) {
        //判断车辆信息非空
        vehicleCommon.checkVehicle(vehicle);
        //判断该用户的 所属组织集合
        JsonResult jsonResult = new JsonResult();
        Long veId = vehicle.getVehicleId();
        List<Integer> organizationIdList = redisCached.getKeys(tokenUser.getUserId());
        if (CollectionUtils.isEmpty(organizationIdList)) {
            throw new ApiException(JsonResultEnum.NO_ORGANIZATION);
        }

        if (veId == null) {
            // A new vehicle is always placed in the first organization of the caller's list, so
            // any organizationId given in the request is replaced.
            vehicle.setOrganizationId(organizationIdList.get(0));
            vehicle.setAddVehicleTime(DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", new Date()));
        } else {
            Vehicle oldVehicle = VehicleCached.get(veId);
            // For an edit, the stored vehicle must be in VehicleCached and belong to one of the
            // caller's organizations.
            if (null == oldVehicle || !organizationIdList.contains(oldVehicle.getOrganizationId())) {
                throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
            }
            Integer newOid = vehicle.getOrganizationId();
            // A null target organization passes this check; a non-null one must belong to the
            // caller.
            if (null != newOid && !organizationIdList.contains(newOid)) {
                throw new ApiException(JsonResultEnum.NO_ORGANIZATION_ALLOW);
            }
        }
        try {

            if (null == veId) {
                if(Integer.valueOf(0).equals(tokenUser.getAuthType())){
                    LocalDateTime dateTime = LocalDateTime.now().plusYears(30);
                    ZonedDateTime zdt = dateTime.atZone(ZoneId.systemDefault());
                    Date.from(zdt.toInstant());
                    vehicle.setRenewNum(RENEWNUM);
                }
                //添加
                vehicleMapper.addVehicle(vehicle);
                vehicle.setOrganizationName(organizationMapper.getOrganizationNameByOId(vehicle.getOrganizationId()));
                baseMqPushUtil.sendBytes(JSON.toJSONBytes(vehicle), rocketMqConstant.tagAddVehicle);
                // The id is read back from the vehicle after addVehicle, so the mapper is expected
                // to fill the generated key into the object.
                jsonResult.setData(vehicle.getVehicleId());
            } else {
                //修改
                vehicleMapper.updateVehicle(vehicle);
                // The row is reloaded so the move message carries every stored field, not only the
                // fields sent in the request; get(0) throws if the reload returns nothing.
                vehicle = vehicleMapper.getAllVehicleByVids(List.of(veId)).get(0);
                baseMqPushUtil.sendBytes(JSON.toJSONBytes(vehicle), rocketMqConstant.tagMoveVehicle);
                jsonResult.setData(vehicle.getVehicleId());
            }
            return jsonResult;

        } catch (Exception e) {
            log.error("微信添加车辆发送MQ有误:{}", ExceptionUtil.getStackStr(e));
            throw new ApiException(JsonResultEnum.FAIL);
        }

    }

    /**
     * Full edit of one vehicle. Both its current organization and its target organization must
     * belong to the caller; a change of organization is first recorded through
     * vehicleCommon.updateDate.
     */
    @Override
    public JsonResult updateVehicle(TokenUser tokenUser, Vehicle vehicle) {
        vehicleCommon.checkVehicle(vehicle);
        JsonResult jsonResult = new JsonResult();
        //业务判断 目标组织是不是属于你的组织 车辆是不是属于你的
        List<Integer> organizationIds = redisCached.getKeys(tokenUser.getUserId());
        Integer newOid = vehicle.getOrganizationId();
        // contains(newOid) also rejects a null target organization, so newOid is non-null from
        // here on.
        if (CollectionUtils.isEmpty(organizationIds) || !organizationIds.contains(newOid)) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        Long vehicleId = vehicle.getVehicleId();
        Vehicle oldVehicle = VehicleCached.get(vehicleId);
        if (null == oldVehicle || !organizationIds.contains(oldVehicle.getOrganizationId())) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        Integer oldOid = oldVehicle.getOrganizationId();
        List<Integer> organizationIdList = redisCached.getKeys(tokenUser.getUserId());
        // vehicleCommon.updateDate with insertType runs only when the organization really changes;
        // a plain edit skips it.
        if (!newOid.equals(oldOid)) {
            //判断目标组织编号是否属于你
            if (CollectionUtils.isEmpty(organizationIdList) || !organizationIdList.contains(newOid)) {
                throw new ApiException(JsonResultEnum.NO_ORGANIZATION_ALLOW);
            }
            vehicleCommon.updateDate(oldOid, newOid, vehicleId, insertType);
        }
        // The organization name is put on the vehicle before the update so that both the database
        // write and the MQ message have it.
        String organizationName = organizationMapper.getOrganizationNameByOId(newOid);
        vehicle.setOrganizationName(organizationName);
        //数据库操作
        try {
            vehicleMapper.updateVehicle(vehicle);
            //修改缓存
            vehicle.setAddVehicleTime(vehicle.getAddVehicleTime());
            baseMqPushUtil.sendBytes(JSON.toJSONBytes(vehicle), rocketMqConstant.tagMoveVehicle);
            jsonResult.setData(vehicle);

            return jsonResult;

        } catch (Exception e) {
            log.error("修改车辆发送MQ有误", e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }


    }

    /**
     * Deletes the vehicles named by a plate string. vehicleCommon.checkPlates resolves the plates
     * the caller may touch into vehicleList and returns error text; non-blank text ends the call
     * with code -1 and nothing deleted.
     */
    @Override
    public JsonResult deleteVehicle(TokenUser tokenUser, String plates) {
        //根据车牌号 删除车辆
        JsonResult jsonResult = new JsonResult();
        List<Vehicle> vehicleList = new LinkedList<>();
        String errorString = vehicleCommon.checkPlates(plates, tokenUser, vehicleList);
        if (!StringUtils.isBlank(errorString)) {
            jsonResult.setCode(-1);
            jsonResult.setMsg(errorString);
            return jsonResult;
        }
        List<Long> vehicleIds = new LinkedList<>();
        for (Vehicle vehicle : vehicleList) {
            Integer organizationId = vehicle.getOrganizationId();
            // Passing the same organization as old and new with noInsertType records the removal
            // without any move.
            vehicleCommon.updateDate(organizationId, organizationId, vehicle.getVehicleId(), noInsertType);
            vehicleIds.add(vehicle.getVehicleId());
        }
        //缓存
        baseMqPushUtil.sendBytes(JSON.toJSONString(vehicleList).getBytes(), rocketMqConstant.tagDelVehicle);
        //数据库操作
        try {
            vehicleMapper.deleteVehicleById(vehicleIds);
            return jsonResult;
        } catch (Exception e) {
            log.error("删除车辆发送MQ有误", e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * Moves the vehicles named by the plate string into organizationId, which must be one of the
     * caller's organizations.
     */
    @Override
    public JsonResult moveVehicle(TokenUser tokenUser, String plates, Integer organizationId) {
        JsonResult jsonResult = new JsonResult();
        //业务判断目标组织必须属于自己
        List<Integer> organizationIdList = redisCached.getKeys(tokenUser.getUserId());
        if (CollectionUtils.isEmpty(organizationIdList) || !organizationIdList.contains(organizationId)) {
            throw new ApiException(JsonResultEnum.NO_ALLOW_MOVE_TO_OTHER);
        }
        // Only whether this list is empty matters: a caller whose organizations hold no vehicles
        // at all is rejected before the plates are parsed.
        List<Long> vehicleIdList = vehicleMapper.getVehicleByOrganizationIdList(organizationIdList);
        if (CollectionUtils.isEmpty(vehicleIdList)) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        //根据传入的 车牌号 得到那些牌号是属于自己的
        List<Vehicle> vehicleList = new LinkedList<>();
        String errorString = vehicleCommon.checkPlates(plates, tokenUser, vehicleList);
        if (!StringUtils.isBlank(errorString)) {
            jsonResult.setMsg(errorString);
            jsonResult.setCode(-1);
            return jsonResult;
        }
        List<Long> vehicleIds = new LinkedList<>();
        for (Vehicle vehicle : vehicleList) {
            // Each vehicle is recorded as leaving its own current organization and entering the
            // target, in insert mode.
            vehicleCommon.updateDate(vehicle.getOrganizationId(), organizationId, vehicle.getVehicleId(), insertType);
            vehicleIds.add(vehicle.getVehicleId());
        }
        //数据库操作
        vehicleMapper.updateOrganizationId(vehicleIds, organizationId);
        //更新缓存组织ID
        Vehicle vehicle = null;
        String organizationName = organizationMapper.getOrganizationNameByOId(organizationId);

        // A move message is sent only for ids found in VehicleCached; before sending, the object
        // returned from the cache gets the new organization id and name.
        for (Long vehicleId : vehicleIds) {
            vehicle = VehicleCached.get(vehicleId);
            if (vehicle != null) {
                vehicle.setOrganizationName(organizationName);
                vehicle.setOrganizationId(organizationId);
                baseMqPushUtil.sendBytes(JSON.toJSONBytes(vehicle), rocketMqConstant.tagMoveVehicle);
            }
        }

        return jsonResult;

    }

    /**
     * Returns the vehicles of one organization, but only if that organization is among the
     * caller's; otherwise USER_NO_BELONG is thrown.
     */
    @Override
    public List<VehicleDto> getVehicleByOrganizationId(TokenUser tokenUser, Integer organizationId) {
        List<Integer> organizationIds = redisCached.getKeys(tokenUser.getUserId());
        if (CollectionUtils.isEmpty(organizationIds) || !organizationIds.contains(organizationId)) {
            //用户不属于该组织
            throw new ApiException(JsonResultEnum.USER_NO_BELONG);
        }
        return vehicleMapper.getVehicleByOrganizationId(organizationId);
    }

    /**
     * Wraps the mapper query so that any database error reaches the caller as JsonResultEnum.FAIL.
     */
    @Override
    public List<Long> getVehicleByOrganizationIdList(List<Integer> organizationIds) {
        try {
            return vehicleMapper.getVehicleByOrganizationIdList(organizationIds);
        } catch (Exception e) {
            log.error("根据组织id获取车辆id有误", e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * Filters the caller's cached vehicles by one attribute: type 1 compares emissionStandard,
     * type 2 compares fuelType, and any other type compares vehicleType. For example, type=2 with
     * vehicleType=3 keeps the vehicles whose fuel type code is 3.
     */
    @Override
    public List<Vehicle> getVehicleByType(TokenUser tokenUser, Integer type, Integer vehicleType) {
        List<Vehicle> vehicleList1 = new LinkedList<>();
        //1为排放，2为燃油，其他为车辆类型
        List<Long> vehicleIds = vehicleCommon.getAllVehicleId(tokenUser.getUserId());

        // No visible ids, or no cached vehicles for those ids, gives an empty list instead of an
        // exception.
        if (CollectionUtils.isEmpty(vehicleIds)) {
            return vehicleList1;
        }
        List<Vehicle> vehicleList = VehicleCached.getAllVehicle(vehicleIds);
        if (CollectionUtils.isEmpty(vehicleList) || vehicleList.isEmpty()) {
            return vehicleList1;
        }
        for (Vehicle vehicle : vehicleList) {
            if (type == 1) {
                if (vehicle.getEmissionStandard().equals(vehicleType)) {
                    vehicleList1.add(vehicle);
                }

            } else if (type == 2) {
                if (vehicle.getFuelType().equals(vehicleType)) {
                    vehicleList1.add(vehicle);
                }
            } else {
                if (vehicle.getVehicleType().equals(vehicleType)) {
                    vehicleList1.add(vehicle);
                }
            }
        }
        return vehicleList1;

    }

    /**
     * Bulk delete by organization; returns the mapper's count and turns errors into FAIL.
     */
    @Override
    public Integer deleteVehicleByOrganizationId(List<Integer> organizationIdList) {
        try {
            return vehicleMapper.deleteVehicleByOrganizationId(organizationIdList);
        } catch (Exception e) {
            log.error("根据组织id批量删除车辆信息有误", e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * Returns null for a vehicle that is not in VehicleCached, before any permission check; a
     * cached vehicle outside the caller's organizations throws instead.
     */
    @Override
    public Vehicle selectVehicleById(TokenUser tokenUser, Long vehicleId) {
        List<Integer> organizationIdList = redisCached.getKeys(tokenUser.getUserId());
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return null;
        }
        if (CollectionUtils.isEmpty(organizationIdList) || !organizationIdList.contains(vehicle.getOrganizationId())) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        return vehicle;

    }

    /**
     * Search box lookup. The query comes in upper-case and lower-case forms, and each cached
     * vehicle is tested on plate, then VIN, then equipment number; the first field that matches
     * sets checkType to 1, 2 or 3.
     */
    @Override
    public List<Vehicle> getVehicleByString(TokenUser tokenUser, String upperString, String lowerString) {
        List<Integer> organizationIds = redisCached.getKeys(tokenUser.getUserId());
        List<Vehicle> vehicles = new LinkedList<>();
        if (CollectionUtils.isEmpty(organizationIds)) {
            return vehicles;
        }
        List<Long> vehicleIds = getVehicleByOrganizationIdList(organizationIds);
        if (CollectionUtils.isEmpty(vehicleIds)) {
            return vehicles;
        }
        List<Vehicle> vehicleList = VehicleCached.getAllVehicle(vehicleIds);
        for (Vehicle vehicle : vehicleList) {
            if (vehicle.getPlate().contains(upperString) || vehicle.getPlate().contains(lowerString)) {
                vehicle.setCheckType(1);
                vehicles.add(vehicle);
            } else if (vehicle.getVin().contains(upperString) || vehicle.getVin().contains(lowerString)) {
                vehicle.setCheckType(2);
                vehicles.add(vehicle);
            } else if (vehicle.getEquipmentNumber().contains(upperString) || vehicle.getEquipmentNumber().contains(lowerString)) {
                vehicle.setCheckType(3);
                vehicles.add(vehicle);
            }
            // Stops after 10 matches, so with 25 matching vehicles only the first 10 in cache
            // order are returned.
            if (vehicles.size() >= 10) {
                break;
            }
        }
        return vehicles;

    }

    /**
     * Builds track playback rows for one vehicle between two instants. posStatus other than 1
     * keeps only positioned points, and stopStatus other than 1 drops the stopped-run summaries.
     */
    @Override
    public List<TrackInfoVo> getTrackInfo(Vehicle vehicle, Date timeBegin,
                                          Date timeEnd, Integer posStatus, Integer stopStatus) throws Exception {
        MergeTrackFile mergeTrackFile = new MergeTrackFile();
        List<TrackInfo> list = new ArrayList<>();
        if (null != trackServerIp) {
            String[] ipArr = trackServerIp.split(",");
            // Points come from the "OBDTRACK" store through the Jedis cluster; the number of
            // configured track servers is passed with them.
            list = mergeTrackFile.read(vehicle.getVehicleId(), timeBegin.getTime(), timeEnd.getTime(), "OBDTRACK", jc,
                    ipArr.length);
        }
        List<TrackInfoVo> result = new ArrayList<>();
        if (list.isEmpty())
            return result;
        List<TrackInfo> collect;
        // Keeps points whose longitude and latitude are non-zero and strictly inside (-180, 180);
        // for example lon=0 or lat=-180 is dropped. Latitude uses the same 180 bound as longitude.
        collect = list.stream().
                filter(b -> b.getLon() < 180 && b.getLon() > 0 || b.getLon() < 0 && b.getLon() > -180).
                filter(c -> c.getLat() < 180 && c.getLat() > 0 || c.getLat() < 0 && c.getLat() > -180)
                .collect(Collectors.toList());
        // Only a filtered list of 5 or more fixes goes through filerTracks.
        if (collect.size() >= 5) {
            collect = filerTracks(collect);
        }
        // statTracks appends into result in place; its return value is the same list.
        statTracks(vehicle.getPlate(), vehicle.getOrganizationName(), result, collect);
        if (!posStatus.equals(1)) {
            // Stop summaries are built from a TrackInfo copy, so this filter applies to them as
            // well as to plain points.
            result = result.stream().filter(trackInfoVo -> trackInfoVo.getIsPos() == 1).collect(Collectors.toList());
        }
        if (!stopStatus.equals(1)) {
            // Stop summaries have isStop set to 1, so this removes exactly those rows and keeps
            // the moving points.
            result = result.stream().filter(trackInfoVo -> trackInfoVo.getIsStop() == 0).collect(Collectors.toList());
        }

        return result;
    }

    /**
     * Turns track points into display rows in one pass. Speed 0 or 1000 and above counts as
     * stopped, and sTime holds the device time where the current stopped run began. A moving point
     * closes the run: the run's last point becomes a summary unless the run had a single point,
     * and then the moving point itself is added.
     */
    private static List<TrackInfoVo> statTracks(String plate, String groupName, List<TrackInfoVo> trackInfoList, List<TrackInfo> newlist) {
        int newSize = newlist.size();
        Date sTime = null;
        for (int i = 0; i < newSize; i++) {
            int speed = newlist.get(i).getSpeed();
            // Trace with speeds [30,0,0,0,40] at t0..t4: t0 is added as a point, t1 opens the run,
            // t2 and t3 add nothing, and t4 emits the summary "t1~~t3" followed by point t4,
            // giving three rows.
            if (speed == 0 || speed >= 1000) {
                if (sTime == null) {
                    sTime = newlist.get(i).getDevTime();
                } else {
                    // A run that lasts to the final point is closed there, using the final point's
                    // time as its end. A single stopped final point only sets sTime and produces
                    // no row.
                    if (i == newSize - 1) {
                        TrackInfo trackInfo = newlist.get(i);
                        TrackInfoVo trackInfoVo = new TrackInfoVo(trackInfo);
                        String stNow = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", sTime) + "~~" + DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", trackInfo.getDevTime());
                        trackInfoVo.setDevTime(stNow);
                        // The speed column holds "静止" followed by the run length that
                        // DateAndTimeUtils.getDistanceTime1 formats from the two millisecond
                        // times.
                        trackInfoVo.setSpeed("静止" + DateAndTimeUtils.getDistanceTime1(sTime.getTime(), trackInfo.getDevTime().getTime()));
                        trackInfoVo.setPlate(plate);
                        trackInfoVo.setGroupName(groupName);
                        trackInfoVo.setIsStop(1);
                        trackInfoList.add(trackInfoVo);
                        sTime = null;
                    }
                }
            } else {
                if (sTime != null) {
                    TrackInfo trackInfo = newlist.get(i - 1);
                    // This compares Date references, not values. sTime was taken from the run's
                    // first point, so the same reference means the run held only that one point,
                    // which is then output as a plain point.
                    if (sTime != trackInfo.getDevTime()) {
                        TrackInfoVo trackInfoVo = new TrackInfoVo(trackInfo);
                        String stNow = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", sTime) + "~~" + DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", trackInfo.getDevTime());
                        trackInfoVo.setDevTime(stNow);
                        trackInfoVo.setSpeed("静止" + DateAndTimeUtils.getDistanceTime1(sTime.getTime(), trackInfo.getDevTime().getTime()));
                        trackInfoVo.setPlate(plate);
                        trackInfoVo.setGroupName(groupName);
                        trackInfoVo.setIsStop(1);
                        trackInfoList.add(trackInfoVo);
                        sTime = null;
                    } else {
                        TrackInfoVo trackInfoVo = new TrackInfoVo(trackInfo);
                        trackInfoVo.setPlate(plate);
                        trackInfoVo.setGroupName(groupName);
                        trackInfoList.add(trackInfoVo);
                        sTime = null;
                    }

                }
                // Every moving point is added after any summary, so rows stay in time order.
                trackInfoList.add(new TrackInfoVo(newlist.get(i), plate, groupName));
            }
        }
        return trackInfoList;
    }

    private static List<TrackInfo> filerErrorPos(List<TrackInfo> dataList) {
        List<TrackInfo> newlist = new ArrayList<>();
        int startPoint = 0;
        int floatPoint = 2;
        int nowPoint = 1;
        int size = dataList.size();

        while (true) {
            boolean flag = false;
            double jumpV = 70d;
            for (TrackInfo trackInfo : dataList) {
                TrackInfo t1 = dataList.get(startPoint);
                Date time1 = t1.getDevTime();
                TrackInfo t2 = dataList.get(floatPoint);
                Date time2 = t2.getDevTime();
                double disOfTwo = DistanceUtil.GetDistance(t1.getLat(), t1.getLon(), t2.getLat(), t2.getLon());
                int timebi1 = DateAndTimeUtils.calculationTimeBySecond(time2, time1);
                double jump = disOfTwo / (double) timebi1;
            }
        }
    }

    /**
     * Removes jump points: an interior point is dropped only if it sits far too fast from both of
     * its two earlier neighbours and also from both of its two later neighbours. The first two and
     * last two points are always kept, so the loop needs at least four points.
     */
    private static List<TrackInfo> filerTracks(List<TrackInfo> dataList) {
        List<TrackInfo> newlist = new ArrayList<>();
        // The caller passes 5 or more coordinate-filtered points.
        newlist.add(dataList.get(0));
        newlist.add(dataList.get(1));
        int size = dataList.size();
        // Covers indexes 2 through size-3, so i-2 and i+2 stay in range.
        for (int i = 2; i < size - 2; i++) {

            TrackInfo before1 = dataList.get(i - 2);
            double beforelat1 = before1.getLat();
            double beforeLon1 = before1.getLon();
            Date beforeTime1 = before1.getDevTime();

            TrackInfo before2 = dataList.get(i - 1);
            double beforelat2 = before2.getLat();
            double beforelon2 = before2.getLon();
            Date beforeTime2 = before2.getDevTime();

            TrackInfo after1 = dataList.get(i + 1);
            double afterlat1 = after1.getLat();
            double afterlon1 = after1.getLon();
            Date afterTime1 = after1.getDevTime();

            TrackInfo after2 = dataList.get(i + 2);
            double afterlat2 = after2.getLat();
            double afterlon2 = after2.getLon();
            Date afterTime2 = after2.getDevTime();

            TrackInfo trackInfoi = dataList.get(i);
            double ilat = trackInfoi.getLat();
            double ilon = trackInfoi.getLon();
            Date iTime = trackInfoi.getDevTime();

            double ibi1 = DistanceUtil.GetDistance(beforelat1, beforeLon1, ilat, ilon);
            double ibi2 = DistanceUtil.GetDistance(beforelat2, beforelon2, ilat, ilon);
            double iai1 = DistanceUtil.GetDistance(afterlat1, afterlon1, ilat, ilon);
            double iai2 = DistanceUtil.GetDistance(afterlat2, afterlon2, ilat, ilon);

            // Time gaps in whole seconds between point i and each neighbour, as computed by
            // DateAndTimeUtils.calculationTimeBySecond.
            int timebi1 = DateAndTimeUtils.calculationTimeBySecond(beforeTime1, iTime);
            int timebi2 = DateAndTimeUtils.calculationTimeBySecond(beforeTime2, iTime);

            int timeai1 = DateAndTimeUtils.calculationTimeBySecond(iTime, afterTime1);
            int timeai2 = DateAndTimeUtils.calculationTimeBySecond(iTime, afterTime2);
            // The threshold applies to distance per second in the units returned by
            // DistanceUtil.GetDistance. For example, gaps of 800 over 10 s and 400 over 5 s both
            // give 80 > 70, so the earlier side counts as a jump.
            double jumpV = 70d;
            boolean jumpBefore = false;
            // A zero-second gap to either earlier neighbour skips the division and leaves
            // jumpBefore false, so the point is kept.
            if (timebi1 != 0 && timebi2 != 0) {
                double jumpViBi1 = ibi1 / timebi1;
                double jumpViBi2 = ibi2 / timebi2;
                if (jumpViBi1 > jumpV && jumpViBi2 > jumpV) {
                    jumpBefore = true;
                }
            }
            boolean jumpAfter = false;
            if (timeai1 != 0 && timeai2 != 0) {
                double jumpViAi1 = iai1 / timeai1;
                double jumpViAi2 = iai2 / timeai2;
                if (jumpViAi1 > jumpV && jumpViAi2 > jumpV) {
                    jumpAfter = true;
                }
            }
            // A point that is far from only one side is kept, so the first point of a genuine fast
            // leg is not removed.
            if (jumpBefore && jumpAfter) {
                log.warn("过滤跳点：" + trackInfoi);
            } else {
                newlist.add(trackInfoi);
            }
        }
        newlist.add(dataList.get(size - 2));
        newlist.add(dataList.get(size - 1));
        return newlist;
    }

    /**
     * Builds export rows for the given organization ids after userCommon.checkOrganization
     * verifies they belong to the caller; no vehicles at all raises NO_MESSAGE_WRITE.
     */
    @Override
    public List<WirelessVehicleExcelDto> writeExcelVehicle(String organizationIds, TokenUser tokenUser) throws FileNotFoundException {
        //检查组织编号是否属于登录用户
        List<Integer> organizationIdList = userCommon.getList(organizationIds);
        userCommon.checkOrganization(tokenUser.getUserId(), organizationIdList);

        List<Long> vehicleIds = this.getVehicleByOrganizationIdList(organizationIdList);

        if (CollectionUtils.isEmpty(vehicleIds)) {
            throw new ApiException(JsonResultEnum.NO_MESSAGE_WRITE);
        }
        List<WirelessVehicleExcelDto> wirelessVehicleExcelDtos = new LinkedList<>();

        for (Long vehicleId : vehicleIds) {
            Vehicle vehicle = VehicleCached.get(vehicleId);
            if (vehicle == null) {
                // If a vehicle is not in the cache, it is read from the database; get(0) throws if
                // that query also finds nothing.
                vehicle = vehicleMapper.getAllVehicleByVids(List.of(vehicleId)).get(0);
            }
            WirelessVehicleExcelDto wirelessVehicleExcelDto = new WirelessVehicleExcelDto();
            // The numeric vehicle type is turned into its display text by
            // vehicleCommon.changeVType.
            wirelessVehicleExcelDto.setVehicleType(vehicleCommon.changeVType(vehicle.getVehicleType()));
            wirelessVehicleExcelDto.setAddVehicleTime(vehicle.getAddVehicleTime());
            wirelessVehicleExcelDto.setModel(vehicle.getModel());
            wirelessVehicleExcelDto.setOrganizationName(vehicle.getOrganizationName());
            wirelessVehicleExcelDto.setPlate(vehicle.getPlate());
            wirelessVehicleExcelDto.setPlateColor(vehicle.getPlateColor());
            wirelessVehicleExcelDto.setProductionTime(vehicle.getProductionTime());
            wirelessVehicleExcelDto.setVin(vehicle.getVin());
            wirelessVehicleExcelDtos.add(wirelessVehicleExcelDto);
        }
        return wirelessVehicleExcelDtos;
    }

    /**
     * Imports vehicles from an uploaded sheet. If the caller still has staged error rows, the
     * import is refused until they are fixed or cleared; otherwise the rows are staged and moved
     * into the vehicle table only when none of them has an error.
     */
    @Override
    public JsonResult importExcelVehicle(MultipartFile multipartFile, Integer organizationId, TokenUser tokenUser) throws IOException {
        List<CursorVehicle> cursorVehicleList = cursorVehicleMapper.getErrorVehicle(tokenUser.getUserId());
        if (CollectionUtils.isNotEmpty(cursorVehicleList)) {
            throw new ApiException(JsonResultEnum.RETURN_FIRST);
        }
        if (null == multipartFile) {
            throw new ApiException(JsonResultEnum.FILE_NULL);
        }
        JsonResult jsonResult = new JsonResult();
        int userId = tokenUser.getUserId();

        userCommon.checkOrganization(userId, organizationId);

        //非空情况下处理文件
        String fileName = multipartFile.getOriginalFilename();
        // A name without a dot gives an empty extension, which the next check rejects. The test is
        // case-insensitive, so "cars.Xlsx" passes.
        int dotIndex = fileName.lastIndexOf(".");
        String fileTyle = dotIndex < 0 ? "" : fileName.substring(dotIndex, fileName.length());
        if (StringUtils.isBlank(fileTyle) || !(fileTyle.toUpperCase().equals(".XLSX") || fileTyle.toUpperCase().equals(".XLS"))) {
            throw new ApiException(JsonResultEnum.FILE_ERROR);
        }
        InputStream inputStream = new BufferedInputStream(multipartFile.getInputStream());
        List<CursorVehicle> list = (List) EasyExcelUtil.readExcelWithModelList(fileName, inputStream, new CursorVehicle(), 1, 0);
        // At least two rows are needed, because row 0 is the header.
        if (CollectionUtils.isEmpty(list) || list.size() <= 1) {
            throw new ApiException(JsonResultEnum.MESSAGE_IS_NULL);
        }
        // The header row is turned into a string list and compared with the template; a mismatch
        // raises TEMPLATE_ERROR.
        Boolean topError = vehicleCommon.checkExcel(vehicleCommon.vehicleToList(list.get(0)));
        if (!topError)
            throw new ApiException(JsonResultEnum.TEMPLATE_ERROR);
        // 1001 rows means the header plus at most 1000 vehicles.
        if (list.size() > 1001) {
            throw new ApiException(JsonResultEnum.SO_MAX_EXCEL);
        }

        int allSum = this.checkVehicle(list, organizationId, tokenUser, insertType);
        List<CursorVehicle> cursorVehicles;
        // Error rows are looked up again after staging. With none, every staged row is inserted
        // and total is the insert count; otherwise the error rows are returned with code -1 and
        // total is the number of error rows.
        if (CollectionUtils.isEmpty(cursorVehicles = cursorVehicleMapper.getErrorVehicle(tokenUser.getUserId()))) {
            allSum = insertVehicle(tokenUser, organizationId);
        } else {
            allSum = cursorVehicles.size();
            jsonResult.setData(cursorVehicles);
            jsonResult.setCode(-1);
        }
        jsonResult.setTotal(allSum);
        return jsonResult;

    }

    /**
     * Validates sheet rows and writes them to the cursor (staging) table with an error tip on
     * each, returning the mapper's row count. Duplicates are checked against every stored vehicle
     * plus the caller's staged vehicles, and also against earlier rows of the same batch.
     */
    @Override
    public Integer checkVehicle(List<CursorVehicle> lists, Integer organizationId, TokenUser tokenUser, Integer type) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        int userId = tokenUser.getUserId();
        userCommon.checkOrganization(userId, organizationId);
        String organizationName = organizationMapper.getOrganizationNameByOId(organizationId);

        // vehicleList holds every vehicle in the table, not just the caller's, so uniqueness is
        // checked across all organizations.
        List<Vehicle> vehicleList = vehicleMapper.getAllVehcile();
        List<Vehicle> cursorVehicleList = cursorVehicleMapper.getVehicletoChrck(userId);
        if (CollectionUtils.isNotEmpty(cursorVehicleList)) {
            vehicleList.addAll(cursorVehicleList);
        }
        Set<String> plates = new HashSet<>();
        Set<String> sims = new HashSet<>();
        Set<String> phones = new HashSet<>();
        Set<String> frameNos = new HashSet<>();
        Set<String> vins = new HashSet<>();
        Set<String> equipmentNumbers = new HashSet<>();

        if (CollectionUtils.isNotEmpty(vehicleList)) {
            plates = vehicleList.stream().filter(w -> StringUtils.isNotBlank(w.getPlate())).map(s -> s.getPlate()).collect(Collectors.toSet());
            sims = vehicleList.stream().filter(w -> StringUtils.isNotBlank(w.getSim())).map(s -> s.getSim()).collect(Collectors.toSet());
            phones = vehicleList.stream().filter(w -> StringUtils.isNotBlank(w.getOwnerPhone())).map(s -> s.getOwnerPhone()).collect(Collectors.toSet());
            frameNos = vehicleList.stream().filter(w -> StringUtils.isNotBlank(w.getFrameNo())).map(s -> s.getFrameNo()).collect(Collectors.toSet());
            vins = vehicleList.stream().filter(w -> StringUtils.isNotBlank(w.getVin())).map(s -> s.getVin()).collect(Collectors.toSet());
            equipmentNumbers = vehicleList.stream().filter(w -> StringUtils.isNotBlank(w.getEquipmentNumber())).map(s -> s.getEquipmentNumber()).collect(Collectors.toSet());
        }
        int sum = 1;
        List<CursorVehicle> vehicles = new LinkedList<>();
        // The checks and staging below run only when vehicleList is non-empty; with no stored and
        // no staged vehicles, no row is collected and 0 is returned.
        for (int i = 0; i < lists.size(); i++) {
            CursorVehicle vehicle = lists.get(i);
            // Rows that vehicleCommon.checkVehicleNull flags are skipped without raising sum, so
            // excelNum counts collected rows, not sheet rows.
            if (vehicleCommon.checkVehicleNull(vehicle)) {
                continue;
            }
            // In insert mode index 0 is the header; in update mode every row is data.
            if (type.equals(insertType) && i == 0) {
                continue;
            }
            List<String> errorList = new LinkedList<>();
            vehicle.setUserId(userId);

            Integer vehicleType = vehicle.getVehicleType();
            if (null == vehicleType) {
                vehicle.setVehicleType(0);
            }
            String vehType = vehicle.getVehType();
            // Text columns for vehicle type, emission and fuel are turned into codes and override
            // any numeric value; a row with neither keeps vehicle type 0.
            if (StringUtils.isNotBlank(vehType)) {
                vehicle.setVehicleType(vehicleCommon.changeVType(vehType));
            }
            String emissionStandard = vehicle.getEmitType();
            if (StringUtils.isNotBlank(emissionStandard)) {
                vehicle.setEmissionStandard(vehicleCommon.changeEType(emissionStandard));
            }
            String fuelType = vehicle.getOilType();
            if (StringUtils.isNotBlank(fuelType)) {
                vehicle.setFuelType(vehicleCommon.changeOType(fuelType));
            }
            vehicle.setOrganizationId(organizationId);
            vehicle.setOrganizationName(organizationName);

            vehicle.setAddVehicleTime(simpleDateFormat.format(date));

            // Text describing missing required fields, checked before the duplicate tests; it is
            // appended after the duplicate labels when both exist.
            String error = vehicleCommon.checkVehicleNoNull(vehicle);

            StringBuilder stringBuilder = new StringBuilder();

            if (!CollectionUtils.isEmpty(vehicleList)) {
                //plate
                String plate = vehicle.getPlate();
                // A non-duplicate value is added to its set, so a later row of the same file with
                // that value is reported as a duplicate.
                if (StringUtils.isNotBlank(plate) && plates.contains(plate)) {
                    stringBuilder.append(checkHaving[0]);
                } else {
                    plates.add(plate);
                }
                //sim
                String sim = vehicle.getSim();
                if (StringUtils.isNotBlank(sim) && sims.contains(sim)) {
                    if (StringUtils.isNotBlank(stringBuilder.toString())) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(checkHaving[1]);
                } else {
                    sims.add(sim);
                }
                //phone
                String phone = vehicle.getOwnerPhone();
                if (StringUtils.isNotBlank(phone) && phones.contains(phone)) {
                    if (StringUtils.isNotBlank(stringBuilder.toString())) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(checkHaving[2]);
                } else {
                    phones.add(phone);
                }
                //frameNo
                String frameNo = vehicle.getFrameNo();
                if (StringUtils.isNotBlank(frameNo) && frameNos.contains(frameNo)) {
                    if (StringUtils.isNotBlank(stringBuilder.toString())) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(checkHaving[3]);
                } else {
                    frameNos.add(frameNo);
                }
                //vin
                String vin = vehicle.getVin();
                if (StringUtils.isNotBlank(vin) && vins.contains(vin)) {
                    if (StringUtils.isNotBlank(stringBuilder.toString())) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(checkHaving[4]);
                } else {
                    vins.add(vin);
                }
                //equipmentNumber
                String equipmentNumber = vehicle.getEquipmentNumber();
                if (StringUtils.isNotBlank(equipmentNumber) && equipmentNumbers.contains(equipmentNumber)) {
                    if (StringUtils.isNotBlank(stringBuilder.toString())) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(checkHaving[5]);
                } else {
                    equipmentNumbers.add(equipmentNumber);
                }
                // sum starts at 1, so the first collected row gets excelNum 2, which is its sheet
                // row number when the header is row 1 and no rows were skipped.
                sum++;
                if (!StringUtils.isBlank(stringBuilder.toString())) {
                    stringBuilder.insert(0, errorTip[0]);
                    if (!StringUtils.isBlank(error)) {
                        stringBuilder.append("   " + error);
                    }
                    errorList.add(stringBuilder.toString());
                } else if (!StringUtils.isBlank(error)) {
                    errorList.add(error);
                }
                if (!CollectionUtils.isEmpty(errorList)) {
                    // The tip is the list's toString, so one duplicate plate becomes "[重复字段:车牌号]";
                    // a row with no errors gets an empty tip.
                    vehicle.setErrorTip(errorList.toString());
                } else {
                    vehicle.setErrorTip("");
                }
                vehicle.setExcelNum(sum);
                vehicles.add(vehicle);
            }
        }
        int allSum = 0;
        if (!CollectionUtils.isEmpty(vehicles)) {
            // Insert mode adds new staging rows; update mode rewrites the edited ones.
            if (type.equals(insertType)) {
                allSum = cursorVehicleMapper.insertCursourVehicle(vehicles);
            } else {
                allSum = cursorVehicleMapper.updateErrorVehicle(vehicles);
            }

        }
        return allSum;
    }

    /**
     * Returns staged rows for the given id under "error", with their codes also given as display
     * text, and the rows from cursorVehicleMapper.getVehicle under "right".
     */
    @Override
    public Map<String, Object> getErrorVehicleMessage(int batchId) {
        Map<String, Object> map = new HashMap<>();
        List<CursorVehicle> cursorVehicles = cursorVehicleMapper.getErrorVehicle(batchId);

        if (CollectionUtils.isNotEmpty(cursorVehicles)) {
            for (CursorVehicle cursorVehicle : cursorVehicles) {
                cursorVehicle.setEmitType(vehicleCommon.changeEType(cursorVehicle.getEmissionStandard()));
                cursorVehicle.setOilType(vehicleCommon.changeOType(cursorVehicle.getFuelType()));
                cursorVehicle.setVehType(vehicleCommon.changeVType(cursorVehicle.getVehicleType()));
            }
        }
        List<Vehicle> vehicleList = cursorVehicleMapper.getVehicle(batchId);
        map.put("error", cursorVehicles);
        map.put("right", vehicleList);
        return map;
    }

    /**
     * Re-runs checkVehicle in update mode on the edited rows, then returns whatever error rows are
     * still staged for the caller.
     */
    @Override
    public List<CursorVehicle> updateErrorVehicleMessage(List<CursorVehicle> cursorVehicleList, TokenUser tokenUser, Integer organizationId) {
        try {
            this.checkVehicle(cursorVehicleList, organizationId, tokenUser, noInsertType);
            return cursorVehicleMapper.getErrorVehicle(tokenUser.getUserId());

        } catch (Exception e) {
            log.error(" 修改错误车辆信息有误", e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }

    }

    /**
     * Second import phase: copies the caller's staged rows into the vehicle table, deletes the
     * staged rows, and publishes one add message per vehicle. Returns the insert count, or 0 when
     * nothing is staged.
     */
    @Override
    public Integer insertVehicle(TokenUser tokenUser, Integer organizationId) {
        List<Vehicle> vehicleList = cursorVehicleMapper.getVehicle(tokenUser.getUserId());
        Integer sum = 0;
        if (!CollectionUtils.isEmpty(vehicleList)) {
            if(tokenUser.getAuthType()==0){
                LocalDateTime dateTime = LocalDateTime.now().plusYears(30);
                ZonedDateTime zdt = dateTime.atZone(ZoneId.systemDefault());
                Date.from(zdt.toInstant());
                // Auth type 0 gives every imported vehicle a renewal of RENEWNUM months, the same
                // as in addVehicle.
                vehicleList.stream().forEach(b -> b.setRenewNum(RENEWNUM));
            }
            userCommon.checkOrganization(tokenUser.getUserId(), organizationId);
            String organizationName = organizationMapper.getOrganizationNameByOId(organizationId);


            sum = vehicleMapper.insertAllVehicle(vehicleList);

            cursorVehicleMapper.delCVehicle(tokenUser.getUserId());
            for (Vehicle vehicle : vehicleList) {
                // The organization name is set only on the objects being published, after the
                // insert.
                vehicle.setOrganizationName(organizationName);
                baseMqPushUtil.sendBytes(JSON.toJSONBytes(vehicle), rocketMqConstant.tagAddVehicle);

            }
        }
        return sum;
    }

    /**
     * Returns the caller's staged vehicles as read by cursorVehicleMapper.getVehicle.
     */
    @Override
    public List<Vehicle> getAllCVehicle(TokenUser tokenUser) {

        return cursorVehicleMapper.getVehicle(tokenUser.getUserId());
    }

    @Override
    public Integer getExcelLine(Integer userId) {
        return cursorVehicleMapper.getExcelLine(userId);
    }

    /**
     * Clears the caller's staged import rows; any error becomes FAIL.
     */
    @Override
    public void delCVehicle(TokenUser tokenUser) {
        try {
            cursorVehicleMapper.delCVehicle(tokenUser.getUserId());
        } catch (Exception e) {
            log.error("删除临时表中的数据有误", e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * 根据车辆绑定id 返回车辆详细信息
     */
    @Override
    public JsonResult getVehicleById(TokenUser user, Integer vehicleId) {
        // The state codes set below are: 2 when there is no location data, 1 when the last fix is
        // older than 15 minutes, 0 when running, 3 when stopped, and 4 when stopped and the
        // dormancy record has outInt 2.
        JsonResult result = new JsonResult();

        //根据车辆id 得到车辆详细信息
        Vehicle vehicle = VehicleCached.get(vehicleId.intValue());
        if (null == vehicle) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        List<Integer> organizationIdList = redisCached.getKeys(user.getUserId());
        if (CollectionUtils.isEmpty(organizationIdList) || !organizationIdList.contains(vehicle.getOrganizationId())) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        VehicleMonitoringVo vehicleMonitoringVo = null;
        VehicleViDto viData = redisCached.getLocationDataByVehicle(vehicle.getOrganizationId(), vehicle.getVehicleId());

        RunStopData rsData = redisCached.getSingleRunStopData(vehicle.getOrganizationId(), vehicle.getVehicleId());

        //根据车辆拿到obd 信息
        ObdInfo obdInfo = redisCached.getObdDataByVehicle(vehicle.getOrganizationId(), vehicle.getVehicleId());
        // Without location data the view gets neither location nor OBD data.
        if (viData == null) {
            //离线
            vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, null, null);
            vehicleMonitoringVo.setState(2);
        } else {
            long timeMillis = System.currentTimeMillis();
            // A location 20 minutes old falls in this branch, and time shows how long ago that fix
            // was taken.
            if (DateAndTimeUtils.getDistanceTimeMin(timeMillis, viData.getLocationTime()) > 15) {
                vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viData, obdInfo);
                vehicleMonitoringVo.setState(1);
                vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(timeMillis, viData.getLocationTime()));
            } else {
                vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viData, obdInfo);

                // The run/stop byte is read as unsigned before it is compared with 1.
                Integer rsState = Byte.toUnsignedInt(rsData.getRunStopState());
                if (rsState.equals(1)) {
                    vehicleMonitoringVo.setState(0);
                } else {
                    vehicleMonitoringVo.setState(3);
                    DormantData dormantData = null;
                    // The dormancy record is JSON stored in the Redis hash "LOI"+organization id,
                    // under the vehicle id as field; a blank value leaves state 3.
                    String value = jc.hget("LOI" + viData.getOrganizationId(), "" + viData.getVehicleId());
                    if (StringUtils.isNotBlank(value)) {
                        dormantData = JSON.parseObject(value, DormantData.class);
                    }
                    if (dormantData != null) {
                        int type = dormantData.getOutInt();
                        if (type == 2)
                            vehicleMonitoringVo.setState(4);
                    }
                }
                vehicleMonitoringVo.setRunStopState(rsData.getRunStopState());
                // For a fresh fix, time measures from when the current run or stop began, not from
                // the last fix.
                vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(timeMillis, rsData.getBeginTime()));
            }
        }
        result.setData(vehicleMonitoringVo);
        return result;
    }
}
