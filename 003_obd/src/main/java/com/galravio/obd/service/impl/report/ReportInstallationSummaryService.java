/*
 * Builds a paged installation-status report for the vehicles of one requested organization, or of
 * every organization id that RedisCached.getKeys returns for the user. Vehicle ids come from
 * VehicleMapper and vehicle entities from VehicleCached. Location, run/stop, OBD and login/logout
 * snapshots come from Redis maps keyed by vehicle id, fetched once for the whole organization
 * list. Each vehicle gets a state code: 0 online, 1 offline, 2 never online, 3 not started, or 5
 * expired. The rows are then filtered by onlineType and issueType, counted, paged, and the page is
 * sorted by organization id.
 */
package com.galravio.obd.service.impl.report;

import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.VehicleIssueVo;
import com.galravio.obd.gateway.common.ObdInfo;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.util.DataUtil;
import com.galravio.obd.util.DateAndTimeUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * 报表 安装信息汇总表
 */
@Service
public class ReportInstallationSummaryService {

    private static final Logger log = LoggerFactory.getLogger(ReportInstallationSummaryService.class);

    @Autowired
    private RedisCached redisCached;

    @Autowired
    private VehicleMapper vehicleMapper;

    @Autowired
    private UserCommon userCommon;

    public PageJsonResult getAllVehicleInfoGather(TokenUser tokenUser, Integer organizationId, Integer onlineType
            , Integer issueType, Integer pageNumber, Integer pageSize) throws Exception {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        // The token check comes first, so an unauthenticated call fails before any organization
        // lookup.
        if (tokenUser == null) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        //获取用户ID
        int userId = tokenUser.getUserId();

        List<Integer> oidList = null;
        //所有机构 通过顶级机构查询车辆
        if (organizationId != null) {
            //校验该用户是否允许访问该组织
            userCommon.checkOrganization(userId, organizationId);
            // The requested organization goes through UserCommon.checkOrganization before it
            // becomes the single-element list used by every query below.
            oidList = Arrays.asList(organizationId);
        } else {
            oidList = redisCached.getKeys(userId);
        }
        // StringUtils.isEmpty(Object) is true for null, so a missing organization list returns a
        // success result with no data and no total.
        if (StringUtils.isEmpty(oidList)) {
            return jsonResult;
        }
        List<VehicleIssueVo> result = new ArrayList<>();
        List<Long> vehicleIds = vehicleMapper.getVehicleByOrganizationIdList(oidList);
        List<Vehicle> allVehicle = VehicleCached.getAllVehicle(vehicleIds);
        Map<Long, RunStopData> runStopMap = redisCached.getRunStopMapByOidList(oidList);
        Map<Long, VehicleViDto> viDtoMap = redisCached.getObdVIData(oidList);
        Map<Long, ObdInfo> obdInfoMap = redisCached.getObdDataByGroupIds(oidList);
        //获取车辆登入登出
        Map<Long, DormantData> dormantDataMap = redisCached.getLoginOut(oidList);
        List<DormantData> dormantDataList = dormantDataMap.values().stream().collect(Collectors.toList());
        List<Long> dormantVidList = dormantDataList.stream().filter(dormantData -> dormantData.getOutInt() == 2).map(DormantData::getVehicleId).collect(Collectors.toList());

        if (allVehicle == null) {
            return jsonResult;
        }
        for (Vehicle vehicle : allVehicle) {
            VehicleIssueVo issueVo = null;
            Long vid = vehicle.getVehicleId();
            VehicleViDto viDto = viDtoMap.get(vid);
            RunStopData runStopData = runStopMap.get(vid);
            ObdInfo obdInfo = obdInfoMap.get(vid);

            //获取车辆休眠信息
            DormantData dormantData = dormantDataMap.get(vid);

            // The current time is taken once per vehicle and used for the expiry and 15-minute
            // staleness checks of that vehicle.
            long nowTime = System.currentTimeMillis();

            //1: 离线  0：在线 2:未上线
            //3:未启动 5:超期
            if (vehicle.getActiveTime() != null) {
                //超期
                Date expireDate = vehicle.getExpireDate();
                // Expiry is checked only for vehicles with an activation time. An expire date at
                // or before now gives state 5 with no telemetry attached and skips every later
                // check.
                if (expireDate != null && expireDate.getTime() <= nowTime) {
                    issueVo = new VehicleIssueVo(vehicle, null, null);
                    issueVo.setState(5);
                    result.add(issueVo);
                    continue;
                }
            }
            // No location data and no login/logout record means the device has never reported, so
            // the state is 2.
            if (viDto == null && dormantData == null) {
                //从未上线
                issueVo = new VehicleIssueVo(vehicle, null, null);
                issueVo.setState(2);
                result.add(issueVo);
                continue;
            }
            // A login/logout record without location data is classified by getOutInt and
            // getOutTime. With outInt 1, an outTime 20 minutes back measures over 15 and gives
            // offline (1), while 10 minutes back gives not started (3). Any other outInt value
            // gives offline directly.
            if (viDto == null && dormantData != null) {
                //说明以前上线过
                //登入
                int outInt = dormantData.getOutInt();
                if (outInt == 1) {
                    if (DateAndTimeUtils.getDistanceTimeMin(nowTime, dormantData.getOutTime()) > 15) {
                        issueVo = new VehicleIssueVo(vehicle, viDto, obdInfo);
                        issueVo.setState(1);
                    } else {
                        issueVo = new VehicleIssueVo(vehicle, viDto, obdInfo);
                        issueVo.setState(3);
                    }
                } else {
                    issueVo = new VehicleIssueVo(vehicle, viDto, obdInfo);
                    issueVo.setState(1);
                }
                result.add(issueVo);
                continue;
            }
            // A location older than 15 by getDistanceTimeMin is offline, and the time field holds
            // the elapsed-time text from getDistanceTime.
            if (DateAndTimeUtils.getDistanceTimeMin(nowTime, viDto.getLocationTime()) > 15) {
                issueVo = new VehicleIssueVo(vehicle, viDto, obdInfo);
                issueVo.setState(1);
                issueVo.setTime(DateAndTimeUtils.getDistanceTime(nowTime, viDto.getLocationTime()));
            } else {
                // With a fresh location but no run/stop record, issueVo stays null and the vehicle
                // is dropped at the null check below.
                if (runStopData != null) {
                    issueVo = new VehicleIssueVo(vehicle, viDto, obdInfo);
                    // The state byte is read as unsigned, so it compares as 0 to 255. Value 1
                    // means ignition on and maps to state 0; every other value maps to 3.
                    int runState = Byte.toUnsignedInt(runStopData.getRunStopState());
                    //1启动 2熄火
                    if (runState == 1) {
                        //在线
                        issueVo.setState(0);
                    } else {
                        //未启动
                        issueVo.setState(3);
                    }
                    issueVo.setTime(DateAndTimeUtils.getDistanceTime(System.currentTimeMillis(), runStopData.getBeginTime()));
                }
            }
            if (issueVo == null) continue;
            result.add(issueVo);
        }

        //在线车辆 0:在线车辆 1：离线车辆 2：未上线车辆 3：未启动车辆
        if (onlineType != null) {
            if (onlineType == 0) {
                // The online filter (0) keeps both running (0) and not-started (3) vehicles. Value
                // 2 keeps never-online vehicles. Any other value, such as 1 or 5, keeps an exact
                // state match.
                result = result.stream().filter(b -> b.getState().equals(0) || b.getState().equals(3)).collect(Collectors.toList());
            } else if (onlineType == 2) {
                result = result.stream().filter(b -> b.getState().equals(2)).collect(Collectors.toList());
            } else {
                result = result.stream().filter(b -> b.getState().equals(onlineType)).collect(Collectors.toList());
            }
        }
        if (issueType != null) {
            result = result.stream().filter(b -> b.getEmissionStandard().equals(issueType)).collect(Collectors.toList());
        }
        // The total is taken after filtering but before paging, so it counts every matching
        // vehicle, not just this page.
        int total = result.size();
        result = DataUtil.pagingByList(result, pageSize, pageNumber);

        //按照机构ID 正序排序
        result.sort(Comparator.comparing(VehicleIssueVo::getOrganizationId));

        jsonResult.setTotal(total);
        jsonResult.setMsg("请求成功");
        jsonResult.setData(result);
        return jsonResult;
    }

}
