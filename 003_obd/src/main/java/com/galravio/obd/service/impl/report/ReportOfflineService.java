/*
 * Builds a paged report of offline and dormant vehicles limited to the organizations a user may
 * see. getOfflineVehicle loads the user's organization IDs from Redis and takes one of three
 * paths: a single requested organization, a single vehicle, or every allowed organization. Each
 * path fills one shared result list, records its full size as the total, then cuts out the
 * requested page with DataUtil.pagingByList. Each vehicle is classified by comparing its last
 * location timestamp with its latest login/logout record, filtered by an inclusive minute range,
 * and tagged with dormType. A requested organization or vehicle outside the user's list raises
 * ApiException NOT_AUTH.
 */
package com.galravio.obd.service.impl.report;

import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.report.OfflineVehicleInDto;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.report.OfflineVehicleOutVo;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.service.OrganizationService;
import com.galravio.obd.util.DataUtil;
import com.galravio.obd.util.DateAndTimeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportOfflineService {

    private final static Logger log = LoggerFactory.getLogger(ReportOfflineService.class);

    /**
     * Supplies the user's organization IDs, per-organization vehicle location data and
     * login/logout records, all read per request.
     */
    @Autowired
    private RedisCached redisCached;


    @Autowired
    private OrganizationService organizationService;


    /**
     * organizationId takes precedence over vehicleId; when both are null every organization in the
     * user's list is scanned.
     */
    public PageJsonResult getOfflineVehicle(Integer userId, OfflineVehicleInDto offlineVehicleInDto) {
        // Status is set to success up front; failures leave this method as exceptions, not as a
        // different status.
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);

        List<OfflineVehicleOutVo> result = new ArrayList<>();
        List<Integer> oidList = redisCached.getKeys(userId);
        // Returns before reading the request, so an empty organization list yields empty data with
        // no total set.
        if (CollectionUtils.isEmpty(oidList)) {
            jsonResult.setData(result);
            return jsonResult;
        }
        Integer organizationId = offlineVehicleInDto.getOrganizationId();
        Long vehicleId = offlineVehicleInDto.getVehicleId();
        Integer beginTimeMin = offlineVehicleInDto.getBeginTimeMin();
        Integer endTimeMin = offlineVehicleInDto.getEndTimeMin();
        Integer sortType = offlineVehicleInDto.getSortType();
        // dormType picks which classified rows handleOidList keeps: 0 keeps offline rows over 15
        // minutes, 1 keeps dormant rows, 2 keeps both.
        int dormType = offlineVehicleInDto.getDormType();
        int pageNumber = offlineVehicleInDto.getPageNumber();
        int pageSize = offlineVehicleInDto.getPageSize();

        // The requested organization must be one the user can see; a one-element list then limits
        // every Redis lookup in handleOidList to that organization.
        if (organizationId != null) {
            if (!oidList.contains(organizationId)) {
                throw new ApiException(JsonResultEnum.NOT_AUTH);
            }
            List<Integer> singleOidList = new ArrayList<>();
            singleOidList.add(organizationId);
            handleOidList(result, singleOidList, beginTimeMin, endTimeMin, sortType, dormType);
            // The total is taken before paging, so the client gets the full match count while data
            // holds only one page.
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        } else if (vehicleId != null) {
            // This path ignores sortType and dormType; authorization is checked inside against the
            // vehicle's own organization.
            handleSingleVehicle(result, oidList, vehicleId, beginTimeMin, endTimeMin);
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        } else {
            handleOidList(result, oidList, beginTimeMin, endTimeMin, sortType, dormType);
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }
    }

    /**
     * 通过公司ID列表，计算离线统计列表
     *
     * @param result
     * @param oidList
     * @param beginTimeMin
     * @param endTimeMin
     * @param sortType     null-默认排序 1-离线时间升序 2-离线时间降序
     * @return
     */
    private boolean handleOidList(List<OfflineVehicleOutVo> result, List<Integer> oidList,
                                  Integer beginTimeMin,
                                  Integer endTimeMin, Integer sortType, int dormType) {
        // An empty location list leaves result untouched; the boolean return is always true and
        // callers ignore it.
        List<VehicleViDto> vehicleViDtoList = redisCached.getVehicleViByOidList(oidList);
        if (CollectionUtils.isEmpty(vehicleViDtoList)) {
            return true;
        }
        try {
            // Organization names keyed by organization ID, used only to label output rows.
            Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(oidList);
            // Latest login/logout record per vehicle ID; it is split below into outInt 2 vehicles
            // and outInt 1 vehicles for the branch tests.
            Map<Long, DormantData> dormantDataMap = redisCached.getLoginOut(oidList);
            List<DormantData> dormantDataList = dormantDataMap.values().stream().collect(Collectors.toList());
            List<Long> dormantVidList = dormantDataList.stream().filter(dormantData -> dormantData.getOutInt() == 2).map(DormantData::getVehicleId).collect(Collectors.toList());
            List<Long> dormantInVidList = dormantDataList.stream().filter(dormantData -> dormantData.getOutInt() == 1).map(DormantData::getVehicleId).collect(Collectors.toList());

            // A second location lookup, used only for the longitude and latitude written to each
            // row.
            Map<Long, VehicleViDto> viDtoMap = redisCached.getObdVIData(oidList);
            vehicleViDtoList.forEach(vehicleViDto -> {
                long vid = vehicleViDto.getVehicleId();
                int oid = vehicleViDto.getOrganizationId();
                // A vehicle missing from the local cache is logged and skipped; return inside the
                // forEach lambda acts like continue.
                Vehicle vehicle = VehicleCached.get(vid);
                if (vehicle == null) {
                    log.error("handleAllVehicle.errorVehicleId={}", vid);
                    return;
                }
                DormantData dormantData = dormantDataMap.get(vid);
                // Vehicles with no login/logout record never appear in the report.
                if(dormantData == null){
                    return;
                }
                long loginOrLogoutTime = dormantData.getOutTime();
                long locationTime = vehicleViDto.getLocationTime();
                // outInt 2 with the record at or after the last location means dormant; minutes
                // count from the location time. An outInt 2 record older than the location matches
                // no branch, so that vehicle is dropped.
                if (dormantVidList.contains(vid) && loginOrLogoutTime >= locationTime) {
                    // 2 =  计算休眠时间
                    long offlineMinutes = DateAndTimeUtils.getOfflineMinutes(locationTime);
                    // Both bounds are inclusive; with begin 0 and end 60, a vehicle 45 minutes out
                    // is kept and one 61 minutes out is not.
                    if (beginTimeMin <= offlineMinutes && endTimeMin >= offlineMinutes) {
                        String offlineTime = DateAndTimeUtils.getOfflineTime(locationTime);
                        OfflineVehicleOutVo offlineVehicleOutVo = new OfflineVehicleOutVo(vehicle.getPlate(), vehicle.getVin(), vehicle.getVehicleType(),
                                viDtoMap.get(vid).getLon(), viDtoMap.get(vid).getLat(), locationTime, DateAndTimeUtils.dateToStr(locationTime), offlineTime);
                        offlineVehicleOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                        offlineVehicleOutVo.setOrganizationName(organizationNameMap.get(oid));
                        offlineVehicleOutVo.setOfflineTime(offlineTime);
                        offlineVehicleOutVo.setOfflineMinutes(offlineMinutes);
                        // Dormant rows always carry dormType 1 and are kept only when the filter
                        // is 1 or 2.
                        offlineVehicleOutVo.setDormType(1);
                        if(dormType == 1 || dormType == 2){
                            result.add(offlineVehicleOutVo);
                        }
                    }
                } else if (dormantInVidList.contains(vid) && locationTime >= loginOrLogoutTime) {
                    // 1 = 计算离线时间
                    String offlineTime = DateAndTimeUtils.getOfflineTime(locationTime);
                    long offlineMinutes = DateAndTimeUtils.getOfflineMinutes(locationTime);
                    if (beginTimeMin <= offlineMinutes && endTimeMin >= offlineMinutes) {
                        OfflineVehicleOutVo offlineVehicleOutVo = new OfflineVehicleOutVo(vehicle.getPlate(), vehicle.getVin(), vehicle.getVehicleType(),
                                viDtoMap.get(vid).getLon(), viDtoMap.get(vid).getLat(), locationTime, DateAndTimeUtils.dateToStr(locationTime), offlineTime);
                        offlineVehicleOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                        offlineVehicleOutVo.setOrganizationName(organizationNameMap.get(oid));
                        offlineVehicleOutVo.setOfflineTime(offlineTime);
                        offlineVehicleOutVo.setOfflineMinutes(offlineMinutes);
                        // 只有离线15分钟内的数据，但显示为休眠车辆
                        if (offlineMinutes <= 15) {
                            offlineVehicleOutVo.setDormType(1);
                            if(dormType == 1 || dormType == 2){
                                result.add(offlineVehicleOutVo);
                            }
                        }else{
                            if(dormType == 0 || dormType == 2){
                                result.add(offlineVehicleOutVo);
                            }
                        }
                    }
                } else if (dormantInVidList.contains(vid) && locationTime < loginOrLogoutTime) {
                    // 1 = 计算离线时间
                    long offlineMinutes = DateAndTimeUtils.getOfflineMinutes(loginOrLogoutTime);
                    String offlineTime = DateAndTimeUtils.getOfflineTime(loginOrLogoutTime);
                    if (beginTimeMin <= offlineMinutes && endTimeMin >= offlineMinutes) {
                        OfflineVehicleOutVo offlineVehicleOutVo = new OfflineVehicleOutVo(vehicle.getPlate(), vehicle.getVin(), vehicle.getVehicleType(),
                                viDtoMap.get(vid).getLon(), viDtoMap.get(vid).getLat(), locationTime, DateAndTimeUtils.dateToStr(locationTime), offlineTime);
                        offlineVehicleOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                        offlineVehicleOutVo.setOrganizationName(organizationNameMap.get(oid));
                        offlineVehicleOutVo.setOfflineTime(offlineTime);
                        offlineVehicleOutVo.setOfflineMinutes(offlineMinutes);
                        // 只有离线15分钟内的数据，但显示为休眠车辆
                        if (offlineMinutes <= 15) {
                            offlineVehicleOutVo.setDormType(1);
                            if(dormType == 1 || dormType == 2){
                                result.add(offlineVehicleOutVo);
                            }
                        }else{
                            if(dormType == 0 || dormType == 2){
                                result.add(offlineVehicleOutVo);
                            }
                        }
                    }
                }
            });
            // sortType 2 sorts by offline minutes, longest first; null, 1 or any other value sorts
            // shortest first. Sorting runs once after every organization has been added, so the
            // order spans the whole list before paging.
            if (sortType != null && sortType == 2) {
                result.sort(Comparator.comparing(OfflineVehicleOutVo::getOfflineMinutes).reversed());
            } else {
                result.sort(Comparator.comparing(OfflineVehicleOutVo::getOfflineMinutes));
            }

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * 计算单辆车的离线统计
     * 在离线数据中，与之前缓存的数值做一个比较，如果离线数据在休眠数据以后，则离线时间计算方式为：离线时间=计算时间-离线时间戳，
     * 如果离线数据在休眠数据之前，离线时间就需要通过休眠时间戳计算。
     *
     * @param result
     * @param oidList
     * @param vehicleId
     * @param beginTimeMin
     * @param endTimeMin
     * @return
     */
    private boolean handleSingleVehicle(List<OfflineVehicleOutVo> result, List<Integer> oidList,
                                        Long vehicleId, Integer beginTimeMin, Integer endTimeMin) {
        // A vehicle unknown to the local cache yields an empty result rather than an authorization
        // error.
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return true;
        }
        Integer organizationId = vehicle.getOrganizationId();
        // Authorization uses the vehicle's own organization, so a valid vehicle ID from another
        // organization raises NOT_AUTH.
        if (!oidList.contains(organizationId)) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(oidList);

        // Location and login/logout data are fetched by the organization and vehicle pair; if
        // either is missing, nothing is added.
        VehicleViDto vehicleViDto = redisCached.getLocationDataByVehicle(organizationId, vehicleId);

        DormantData singleVehicleDormantData = redisCached.getVehLoginOut(organizationId, vehicleId);

        if (singleVehicleDormantData == null || vehicleViDto == null) {
            return true;
        }
        // 获取登入或登出时间
        long loginOrLogoutTime = singleVehicleDormantData.getOutTime();
        long locationTime = vehicleViDto.getLocationTime();
        // Comparisons here are strict, unlike handleOidList: a location timestamp exactly equal to
        // the record time matches no branch and produces no row.
        if (singleVehicleDormantData.getOutInt() == 2 && loginOrLogoutTime > locationTime) {
            // 休眠时间
            long minutes = DateAndTimeUtils.getOfflineMinutes(locationTime);
            // Dormant: minutes run from the last location; the row is added whenever it falls
            // inside the inclusive range.
            if (beginTimeMin <= minutes && endTimeMin >= minutes) {
                String offlineTime = DateAndTimeUtils.getOfflineTime(locationTime);
                OfflineVehicleOutVo offlineVehicleOutVo = new OfflineVehicleOutVo(vehicle.getPlate(), vehicle.getVin(), vehicle.getVehicleType(),
                        vehicleViDto.getLon(), vehicleViDto.getLat(), locationTime, DateAndTimeUtils.dateToStr(locationTime), offlineTime);
                offlineVehicleOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                offlineVehicleOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                offlineVehicleOutVo.setOfflineMinutes(minutes);
                offlineVehicleOutVo.setDormType(1);
                result.add(offlineVehicleOutVo);
            }
        } else if (singleVehicleDormantData.getOutInt() == 1 && locationTime > loginOrLogoutTime) {
            long offlineMinutes = DateAndTimeUtils.getOfflineMinutes(locationTime);
            if (beginTimeMin <= offlineMinutes && endTimeMin >= offlineMinutes) {
                String offlineTime = DateAndTimeUtils.getOfflineTime(locationTime);
                OfflineVehicleOutVo offlineVehicleOutVo = new OfflineVehicleOutVo(vehicle.getPlate(), vehicle.getVin(), vehicle.getVehicleType(),
                        vehicleViDto.getLon(), vehicleViDto.getLat(), locationTime, DateAndTimeUtils.dateToStr(locationTime), offlineTime);
                offlineVehicleOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                offlineVehicleOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                offlineVehicleOutVo.setOfflineTime(offlineTime);
                // 只有离线15分钟内的数据，但显示为休眠车辆
                if (offlineMinutes <= 15) {
                    offlineVehicleOutVo.setDormType(1);
                }
                result.add(offlineVehicleOutVo);
            }
        } else if (singleVehicleDormantData.getOutInt() == 1 && locationTime < loginOrLogoutTime) {
            // Same rule as the list path: when the login is newer than the last location, offline
            // time runs from the login timestamp.
            long offlineMinutes = DateAndTimeUtils.getOfflineMinutes(loginOrLogoutTime);
            if (beginTimeMin <= offlineMinutes && endTimeMin >= offlineMinutes) {
                String offlineTime = DateAndTimeUtils.getOfflineTime(loginOrLogoutTime);
                OfflineVehicleOutVo offlineVehicleOutVo = new OfflineVehicleOutVo(vehicle.getPlate(), vehicle.getVin(), vehicle.getVehicleType(),
                        vehicleViDto.getLon(), vehicleViDto.getLat(), locationTime, DateAndTimeUtils.dateToStr(locationTime), offlineTime);
                offlineVehicleOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                offlineVehicleOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                offlineVehicleOutVo.setOfflineTime(offlineTime);
                // 只有离线15分钟内的数据，但显示为休眠车辆
                if (offlineMinutes <= 15) {
                    offlineVehicleOutVo.setDormType(1);
                }
                result.add(offlineVehicleOutVo);
            }
        }
        // Always returns true; the outcome is carried only by what was added to result.
        return true;
    }


}
