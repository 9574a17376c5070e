/*
 * Serves the real-time monitoring endpoints under /monitoring: a paged list of vehicle states for
 * a set of organizations, a plate search, one vehicle's monitoring entry and its historical track.
 * Paging is done here in memory, on the full list that MonitoringService returns in a map under
 * "vehicleMonitoringVos". Track queries run in a fixed order: access check, input validation, date
 * parsing, a lookup in the local vehicle cache, a required Redis location record and a cap on the
 * time span. Only after all of these pass does the controller read from VehicleService. The
 * class-level annotations apply to every endpoint.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.AdminUser;
import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.commonTool.VehicleCommon;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.constonts.ReportConstant;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.VehicleMonitoringVo;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.service.MonitoringService;
import com.galravio.obd.service.VehicleService;
import com.galravio.obd.vo.TrackInfoVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Authorization
@AdminUser
@RequestMapping("/monitoring")
public class MonitoringController {

    private static final Logger log = LoggerFactory.getLogger(MonitoringController.class);

    @Resource
    private MonitoringService monitoringService;
    @Resource
    private VehicleService vehicleService;
    @Resource
    private RedisCached redisCached;
    @Resource
    private VehicleCommon vehicleCommon;
    @Resource
    private UserCommon userCommon;

    /**
     * 根据组织机构Id获取实时监控
     * @param user
     * @param organizationIds
     * @param pagger
     * @param total
     * @param type
     * @param filterType
     * @return
     * @throws Exception
     */
    @GetMapping("/getVehicleMonitoringByOrganizationId.json")
    public JsonResult getVehicleMonitoringByOrganizationId(TokenUser user, String organizationIds, Integer pagger, Integer total
            ,Integer type,String filterType) throws Exception {
        // An empty result with no data is returned when no organization ids are given, so the
        // service is not called at all.
        JsonResult jsonResult = new JsonResult();
        if (StringUtils.isBlank(organizationIds)){
            return jsonResult;
        }
        // The service returns the full, unpaged list together with any other entries. The map is
        // sent back as the response data after its list entry is replaced by the requested page.
        Map<String,Object> map = monitoringService.getVehicleMonitoringByOrganizationId(user,organizationIds,type,filterType);
        Object object = map.get("vehicleMonitoringVos");
        List<VehicleMonitoringVo> vehicleMonitoringVos = null;
        if (object!=null){
            vehicleMonitoringVos = (List<VehicleMonitoringVo>) object;
        }else {
            vehicleMonitoringVos = new LinkedList<>();
        }
        List<VehicleMonitoringVo> vehicleMonitoringVoList = new LinkedList<>();
        // pagger is 1-based and total is the page size, and both must be non-null to unbox. For
        // example, pagger=2 and total=10 with 25 items passes, because 25 >= 10 and 10 >= 0. A
        // page that starts past the end, or an offset below zero, falls through to the empty list.
        if (!CollectionUtils.isEmpty(vehicleMonitoringVos) && vehicleMonitoringVos.size() >= (total * (pagger-1)) && (pagger-1)*total>=0){
            // Continuing the example, 25 > 20 gives the full slice [10,20). With 15 items the else
            // branch cuts the slice off at the end as [10,15). With exactly 10 items the slice is
            // [10,10), which is empty.
            if (vehicleMonitoringVos.size() > (total * pagger)){
                // subList returns views backed by the service's list, so the elements are the same
                // objects stored in the map.
                vehicleMonitoringVoList = vehicleMonitoringVos.subList((pagger-1)*total,total*pagger);
                map.put("vehicleMonitoringVos", vehicleMonitoringVos.subList((pagger-1)*total,total*pagger));
            }else {
                vehicleMonitoringVoList = vehicleMonitoringVos.subList((pagger-1)*total,vehicleMonitoringVos.size());
                map.put("vehicleMonitoringVos", vehicleMonitoringVoList);
            }
        }else {
            // Out-of-range or empty results still send an empty list, so the key is always
            // present.
            map.put("vehicleMonitoringVos",new LinkedList<>());
        }
        if (CollectionUtils.isNotEmpty(vehicleMonitoringVoList)){
            for (VehicleMonitoringVo vehicleMonitoringVo : vehicleMonitoringVoList){
                if (vehicleMonitoringVo==null){
                    continue;
                }
                // Each element on the returned page is tagged with the page number it came from.
                // Null entries are skipped.
                vehicleMonitoringVo.setPagger(pagger);
            }
        }
        jsonResult.setData(map);
        return jsonResult;
    }

    /**
     * 根据车牌号获取车辆
     * @param user
     * @param string
     * @return
     */
    @GetMapping("/getVehiclesMonitoringByString.json")
    public JsonResult getVehiclesMonitoringByString(TokenUser user, String string){
        if (StringUtils.isBlank(string)){
            throw new ApiException(JsonResultEnum.CHECK_NO_ALLOW_NULL);
        }
        // Both the upper-case and lower-case forms of the input are passed, so the search can
        // match plates regardless of the case typed.
        List<Vehicle> vehicleList = vehicleService.getVehicleByString(user, string.toUpperCase(), string.toLowerCase());

        JsonResult jsonResult = new JsonResult();
        jsonResult.setData(vehicleList);
        jsonResult.setTotal(vehicleList.size());
        return jsonResult;
    }

    @GetMapping("/getMonitor.json")
    public VehicleMonitoringVo getMonitor (TokenUser user,String organizationId,Long vehicleId,Integer total){
        // Organization access is checked before anything is read. organizationId may be a
        // delimited list that userCommon turns into a list.
        userCommon.checkOrganization(user.getUserId(), userCommon.getList(organizationId));
        try {
            // The whole paged-vehicle list is fetched and scanned linearly for the one vehicle.
            // Null is returned when the vehicle is absent, when the list is empty, or when any
            // exception is thrown.
            List<VehicleMonitoringVo> allVehicleMonitoringVo = monitoringService.getVehicleAndPagger(organizationId, total);
            if (CollectionUtils.isEmpty(allVehicleMonitoringVo)){
                return null;
            }
            for (VehicleMonitoringVo monitoringCenterVo : allVehicleMonitoringVo){
                if (monitoringCenterVo.getVehicleId().equals(vehicleId)){
                    return monitoringCenterVo;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    @GetMapping("/getVehicleTrackInfo.json")
    public JsonResult getVehicleTrackInfo(TokenUser user,Long vehicleId,String startTime,String endTime,Integer posStatus,Integer stopStatus) throws Exception {
        // Ownership of the vehicle is checked before the required-field check that follows.
        vehicleCommon.checkVehicleById(user,vehicleId);
        if(vehicleId == null || startTime == null || endTime == null){
            throw new ApiException(JsonResultEnum.MUST_FILL_NULL);
        }

        // A new formatter is made for each request because SimpleDateFormat is not thread-safe.
        // Both times must match the pattern, or the request fails with ERROR_DATE.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<TrackInfoVo> dataList = null;
        Date timeBegin;
        Date timeEnd;
        try {
            timeBegin = sdf.parse(startTime);
            timeEnd = sdf.parse(endTime);
        } catch (ParseException e) {
            throw new ApiException(JsonResultEnum.ERROR_DATE);
        }
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if(vehicle == null) throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        // A track is only served for vehicles that have a location record in Redis under their
        // organization.
        VehicleViDto viDto = redisCached.getLocationDataByVehicle(vehicle.getOrganizationId(), vehicleId);
        if(viDto == null)
            throw new ApiException(JsonResultEnum.NOT_VEHICLE_OVI);
        // The span is in milliseconds. An end time before the start time gives a negative span,
        // which passes this check.
        long diffTime = timeEnd.getTime() - timeBegin.getTime();
        if(diffTime > ReportConstant.DIFF_TIME){//大于30天
            throw new ApiException(JsonResultEnum.GET_INTERVAL_ANOMALY);
        }

        dataList = vehicleService.getTrackInfo(vehicle,timeBegin,timeEnd,posStatus,stopStatus);
        JsonResult jsonResult = new JsonResult();
        jsonResult.setTotal(dataList.size());
        jsonResult.setData(dataList);
        return jsonResult;
    }
}
