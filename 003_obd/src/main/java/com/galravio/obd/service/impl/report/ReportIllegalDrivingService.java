/*
 * Builds NOx-unqualified driving reports, limited to the organizations the user is allowed to
 * view. Finished records are read per vehicle from monthly "noxUnqualified" files, decoded into
 * ReportNoxUnqualifiedDto, and filtered by begin time and an optional minimum driving mileage. A
 * still-open record held per vehicle in the Redis report cache is added on top, but only when no
 * mileage threshold is given. getIllegalDriving builds one summary per vehicle for one
 * organization, one vehicle or all visible organizations, and sets the total before paging.
 * getIllegalDrivingDetail returns one row per record for a single vehicle.
 */
package com.galravio.obd.service.impl.report;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.dto.ReportNoxUnqualifiedDto;
import com.galravio.obd.common.storage.util.FileUtil;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.common.storage.util.StorageUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.data.storage.cached.ReportRedisCached;
import com.galravio.obd.def.dto.report.NoxUnqualifiedInDto;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.report.NoxUnqualifiedDetailOutVo;
import com.galravio.obd.def.vo.report.NoxUnqualifiedOutVo;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.service.OrganizationService;
import com.galravio.obd.service.VehicleService;
import com.galravio.obd.util.DataUtil;
import com.galravio.obd.util.DateAndTimeUtils;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportIllegalDrivingService {
    private static final Logger log = LoggerFactory.getLogger(ReportIllegalDrivingService.class);


    @Autowired
    private RedisCached redisCached;
    @Autowired
    private OrganizationService organizationService;
    @Autowired
    private VehicleService vehicleService;
    @Autowired
    private ReportRedisCached reportRedisCached;

    /**
     * The organization filter wins over the vehicle filter. With neither, every visible
     * organization is scanned. NOT_AUTH is thrown when the requested organization, or the
     * vehicle's organization, is not in the user's list.
     */
    public PageJsonResult getIllegalDriving(Integer userId, NoxUnqualifiedInDto noxUnqualifiedInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);

        List<NoxUnqualifiedOutVo> result = new ArrayList<>();
        // 获取用户能够浏览的机构
        List<Integer> oidList = redisCached.getKeys(userId);
        // This check runs before any filter, so a user with no visible organizations gets an empty
        // success result even when an organization id was requested.
        if (CollectionUtils.isEmpty(oidList)) {
            jsonResult.setData(result);
            return jsonResult;
        }

        Long beginTime = noxUnqualifiedInDto.getBeginTime();
        Long endTime = noxUnqualifiedInDto.getEndTime();
        // A null mileage becomes 0, which turns off the mileage filter and lets the open cached
        // record through. intValue() drops any fraction, so 2.7 becomes 2.
        int illegalDrivingMileage = null ==noxUnqualifiedInDto.getDrivingMileage() ?0:noxUnqualifiedInDto.getDrivingMileage().intValue();

        // Page number and size are unboxed to int, so both must be present.
        int pageNumber = noxUnqualifiedInDto.getPageNumber();
        int pageSize = noxUnqualifiedInDto.getPageSize();

        // Each month key in the range names one monthly file that is read for every vehicle.
        List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);


        Integer organizationId = noxUnqualifiedInDto.getOrganizationId();
        Long vehicleId = noxUnqualifiedInDto.getVehicleId();
        // 按机构获取
        if (organizationId != null) {
            // 判断是否有这个组织权限
            if (!oidList.contains(organizationId)) {
                throw new ApiException(JsonResultEnum.NOT_AUTH);
            }
            List<Integer> singleOidList = new ArrayList<>();
            singleOidList.add(organizationId);
            handleOidListIllegalDriving(result, singleOidList, beginTime, endTime, illegalDrivingMileage, yearMonthList);
            // The total is taken before paging, so it counts all matching summaries rather than
            // only the current page.
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }
        // 按车辆
        if (vehicleId != null) {
            // The vehicle comes from the local cache, and an unknown id returns an empty success
            // result with no total set.
            Vehicle vehicle = VehicleCached.get(vehicleId);
            if (vehicle == null) {
                jsonResult.setData(result);
                return jsonResult;
            }
            // 验证是否有这个车辆的权限
            Integer oid = vehicle.getOrganizationId();
            if (!oidList.contains(oid)) {
                throw new ApiException(JsonResultEnum.NOT_AUTH);
            }
            List<Integer> singleOidList = new ArrayList<>();
            singleOidList.add(oid);
            // The name map holds only the vehicle's own organization, which is all that a single
            // summary needs.
            Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(singleOidList);
            handleSingleVehicleIllegalDriving(result, vehicleId, beginTime, endTime, illegalDrivingMileage, yearMonthList, organizationNameMap);
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }
        // 机构列表获取
        handleOidListIllegalDriving(result, oidList, beginTime, endTime, illegalDrivingMileage, yearMonthList);
        jsonResult.setTotal(result.size());
        // 排序
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Only the all-organizations path sorts, by begin time ascending. LocalDateTime.parse
        // throws if dateToStr output does not match this pattern.
        result.sort(Comparator.comparing(s -> LocalDateTime.parse(s.getBeginTimeStr(), formatter)));
        result = DataUtil.pagingByList(result, pageSize, pageNumber);

        jsonResult.setData(result);
        return jsonResult;
    }

    /**
     * 获得单车报警详情
     * @param userId
     * @param noxUnqualifiedInDto
     * @return
     */
    public PageJsonResult getIllegalDrivingDetail(Integer userId, NoxUnqualifiedInDto noxUnqualifiedInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        Long vehicleId = noxUnqualifiedInDto.getVehicleId();
        Long beginTime = noxUnqualifiedInDto.getBeginTime();
        Long endTime = noxUnqualifiedInDto.getEndTime();
        int illegalDrivingMileage = null ==noxUnqualifiedInDto.getDrivingMileage() ?0:noxUnqualifiedInDto.getDrivingMileage().intValue();


        // 检测车辆是否存在
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return jsonResult;
        }
        // 获取用户能够浏览的机构
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList)) {
            return jsonResult;
        }
        // 验证是否有这个车辆的权限
        if (!oidList.contains(vehicle.getOrganizationId())) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }

        List<NoxUnqualifiedDetailOutVo> noxUnqualifiedDetailOutVoList = new ArrayList<>();

        //查询到车辆了进行下一步
        try {
            List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);
            String curNodePath = NodeUtil.getCurNodePath(vehicleId);

            // 获取每月的NOx不合格数据，并筛选数据
            List<ReportNoxUnqualifiedDto> noxUnqualifiedDtoList = getReportNoxUnqualifiedData(vehicleId, beginTime, endTime, 0, yearMonthList, curNodePath);

            NoxUnqualifiedDetailOutVo noxUnqualifiedDetailOutVo = null;
            // 如果盘存有数据，则处理
            if (!noxUnqualifiedDtoList.isEmpty()) {
                // 查询到NOx不合格情况，根据条件筛选出来
                for (ReportNoxUnqualifiedDto reportNoxUnqualifiedDto : noxUnqualifiedDtoList) {
                    noxUnqualifiedDetailOutVo = new NoxUnqualifiedDetailOutVo();
                    double beginMileage;
                    double endMileage;
                    Double drivingMileage;


                    long reportBeginTime = reportNoxUnqualifiedDto.getBeginTime();
                    long reportEndTime = reportNoxUnqualifiedDto.getEndTime();
                    beginMileage = reportNoxUnqualifiedDto.getBeginMileage();
                    endMileage = reportNoxUnqualifiedDto.getEndMileage();
                    drivingMileage = reportNoxUnqualifiedDto.getDrivingMileage();

                    // 判断行驶里程是否满足条件
                    if (illegalDrivingMileage > drivingMileage) {
                        continue;
                    }

                    noxUnqualifiedDetailOutVo.setBeginMileage(beginMileage);
                    // End mileage is a string field, which lets the cached row below show "--".
                    noxUnqualifiedDetailOutVo.setEndMileage(endMileage+"");
                    noxUnqualifiedDetailOutVo.setDrivingMileage(drivingMileage);
                    // 时间
                    noxUnqualifiedDetailOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(reportBeginTime));
                    noxUnqualifiedDetailOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(reportEndTime));
                    // 设置车牌
                    noxUnqualifiedDetailOutVo.setPlate(vehicle.getPlate());
                    // 设置时长
                    noxUnqualifiedDetailOutVo.setAlarmDuration(DateAndTimeUtils.getOfflineTime(reportBeginTime, reportEndTime));
                    // 开始结束位置信息
                    noxUnqualifiedDetailOutVo.setBeginLat(reportNoxUnqualifiedDto.getBeginLat());
                    noxUnqualifiedDetailOutVo.setBeginLon(reportNoxUnqualifiedDto.getBeginLon());
                    noxUnqualifiedDetailOutVo.setEndLat(reportNoxUnqualifiedDto.getEndLat());
                    noxUnqualifiedDetailOutVo.setEndLon(reportNoxUnqualifiedDto.getEndLon());

                    noxUnqualifiedDetailOutVoList.add(noxUnqualifiedDetailOutVo);
                }
            }

            // 缓存中有，显示。 并且以里程作为条件时，0时。
            ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = reportRedisCached.getSingleNoxUnqualified(vehicleId);
            // The open record is shown only when no threshold is set and, as in the summary path,
            // when its begin time lies within the query range.
            if (reportNoxUnqualifiedDto != null && illegalDrivingMileage == 0
                    && beginTime <= reportNoxUnqualifiedDto.getBeginTime() && reportNoxUnqualifiedDto.getBeginTime() <= endTime) {
                double beginMileage = reportNoxUnqualifiedDto.getBeginMileage();
                reportNoxUnqualifiedDto.getEndMileage();
                String endTimeStr = "--";

                Double drivingMileage = reportNoxUnqualifiedDto.getDrivingMileage();

                // 判断行驶里程是否满足条件
                if (illegalDrivingMileage <= drivingMileage) {
                    long reportBeginTime = reportNoxUnqualifiedDto.getBeginTime();

                    noxUnqualifiedDetailOutVo = new NoxUnqualifiedDetailOutVo();
                    noxUnqualifiedDetailOutVo.setBeginMileage(beginMileage);
                    noxUnqualifiedDetailOutVo.setEndMileage("--");
                    // The cached row reports driving mileage as 0 and its end time and end mileage
                    // as "--".
                    noxUnqualifiedDetailOutVo.setDrivingMileage(0.00);
                    noxUnqualifiedDetailOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(reportBeginTime));
                    noxUnqualifiedDetailOutVo.setEndTimeStr(endTimeStr);
                    noxUnqualifiedDetailOutVo.setPlate(vehicle.getPlate());
                    // Uses the one-argument form, given only the begin time, because the record
                    // has no end time yet.
                    noxUnqualifiedDetailOutVo.setAlarmDuration(DateAndTimeUtils.getOfflineTime(reportBeginTime));
                    // 开始结束位置信息
                    noxUnqualifiedDetailOutVo.setBeginLat(reportNoxUnqualifiedDto.getBeginLat());
                    noxUnqualifiedDetailOutVo.setBeginLon(reportNoxUnqualifiedDto.getBeginLon());
                    noxUnqualifiedDetailOutVo.setEndLat(reportNoxUnqualifiedDto.getEndLat());
                    noxUnqualifiedDetailOutVo.setEndLon(reportNoxUnqualifiedDto.getEndLon());
                    // rtDataState is set to 1 only on this cached row, and rows read from files
                    // leave it unset.
                    noxUnqualifiedDetailOutVo.setRtDataState(1);

                    noxUnqualifiedDetailOutVoList.add(noxUnqualifiedDetailOutVo);
                }
            }
            jsonResult.setData(noxUnqualifiedDetailOutVoList);
        } catch (Exception e) {
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
            jsonResult.fail();
        }
        return jsonResult;
    }

    /**
     * 获取车辆的NOx不合格行驶记录
     * @param noxUnqualifiedOutVoList
     * @param vehicleId
     * @param beginTime
     * @param endTime
     * @param illegalDrivingMileage
     * @param yearMonthList
     * @param organizationNameMap
     */
    private void handleSingleVehicleIllegalDriving(
            List<NoxUnqualifiedOutVo> noxUnqualifiedOutVoList,
            Long vehicleId,
            Long beginTime,
            Long endTime,
            int illegalDrivingMileage,
            List<String> yearMonthList,
            Map<Integer, String> organizationNameMap) {
        // 获取车辆信息
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return;
        }
        try {
            int alarmNum = 0;
            String curNodePath = NodeUtil.getCurNodePath(vehicleId);

            // 获取每月的NOx不合格数据，并筛选数据
            List<ReportNoxUnqualifiedDto> noxUnqualifiedDtoList = getReportNoxUnqualifiedData(vehicleId, beginTime, endTime, illegalDrivingMileage, yearMonthList, curNodePath);

            NoxUnqualifiedOutVo noxUnqualifiedOutVo = null;
            // 如果盘存有数据，则处理
            if (!noxUnqualifiedDtoList.isEmpty()) {
                // Each stored record counts as one alarm.
                alarmNum = noxUnqualifiedDtoList.size();
                // 统计报警次数和总行驶里程
                double drivingMileage = 0;
                for (ReportNoxUnqualifiedDto reportNoxUnqualifiedDto : noxUnqualifiedDtoList) {
                    // The summary mileage is the sum of every record's mileage, accumulated
                    // through mileageAdd.
                    drivingMileage = StorageUtil.mileageAdd(drivingMileage, reportNoxUnqualifiedDto.getDrivingMileage());
                }

                // 获取报警的开始时间
                ReportNoxUnqualifiedDto beginNoxUnqualifiedDto = noxUnqualifiedDtoList.get(0);
                // 获取报警的结束时间
                ReportNoxUnqualifiedDto endNoxUnqualifiedDto = noxUnqualifiedDtoList.get(alarmNum - 1);
                long noxUnqualifiedBeginTime = beginNoxUnqualifiedDto.getBeginTime();
                long noxUnqualifiedEndTime = endNoxUnqualifiedDto.getEndTime();

                noxUnqualifiedOutVo = new NoxUnqualifiedOutVo();
                noxUnqualifiedOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(noxUnqualifiedBeginTime));
                noxUnqualifiedOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(noxUnqualifiedEndTime));
                noxUnqualifiedOutVo.setDrivingMileage(drivingMileage);
                noxUnqualifiedOutVo.setVehicleId(vehicleId);
                noxUnqualifiedOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                noxUnqualifiedOutVo.setPlate(vehicle.getPlate());
                noxUnqualifiedOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                noxUnqualifiedOutVo.setVin(vehicle.getVin());
                noxUnqualifiedOutVo.setAlarmNum(alarmNum);

                noxUnqualifiedOutVoList.add(noxUnqualifiedOutVo);
            }
            // 缓存中的NOx不合格记录
            ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = reportRedisCached.getSingleNoxUnqualified(vehicleId);
            // 并且以里程作为条件时，0时，则继续处理
            if ( !(reportNoxUnqualifiedDto == null || illegalDrivingMileage != 0)) {
                // 判断是否处于查询时间区间内
                long reportBeginTime = reportNoxUnqualifiedDto.getBeginTime();

                // Uses the same inclusive begin-time test that is applied to the stored records.
                if (( beginTime <= reportBeginTime && reportBeginTime <= endTime)){
                    double beginMileage = reportNoxUnqualifiedDto.getBeginMileage();
                    double endMileage = reportNoxUnqualifiedDto.getEndMileage();
                    double drivingMileage = reportNoxUnqualifiedDto.getDrivingMileage();

                    // 判断行驶里程是否满足条件
                    if (illegalDrivingMileage <= drivingMileage) {
                        String endTimeStr = "--";

                        // 在有盘存的情况下追加缓存
                        if (noxUnqualifiedOutVo != null) {
                            // 结束时间为无
                            noxUnqualifiedOutVo.setEndTimeStr(endTimeStr);
                            noxUnqualifiedOutVo.setDrivingMileage(noxUnqualifiedOutVo.getDrivingMileage()+drivingMileage);
                        } else {
                            // When there are no stored records in range, a summary is built from
                            // the cached record alone.
                            long recordBeginTime = reportNoxUnqualifiedDto.getBeginTime();
                            noxUnqualifiedOutVo = new NoxUnqualifiedOutVo();
                            noxUnqualifiedOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(recordBeginTime));
                            noxUnqualifiedOutVo.setEndTimeStr(endTimeStr);
                            noxUnqualifiedOutVo.setDrivingMileage(drivingMileage);
                            noxUnqualifiedOutVo.setVehicleId(vehicleId);
                            noxUnqualifiedOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                            noxUnqualifiedOutVo.setPlate(vehicle.getPlate());
                            noxUnqualifiedOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                            noxUnqualifiedOutVo.setVin(vehicle.getVin());
                            noxUnqualifiedOutVoList.add(noxUnqualifiedOutVo);
                        }
                        // 报警次数加1
                        noxUnqualifiedOutVo.setAlarmNum(alarmNum + 1);
                    }
                }
            }
        } catch (Exception e) {
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
            // The error is rethrown unchecked and is not caught by the loop over organizations, so
            // one vehicle's failure aborts the whole report.
            throw new RuntimeException(e);
        }
    }

    /**
     * 处理多个机构下车辆的NOx不合格行驶记录
     * @param noxUnqualifiedOutVoList
     * @param oidList
     * @param beginTime
     * @param endTime
     * @param illegalDrivingMileage
     * @param yearMonthList
     */
    private void handleOidListIllegalDriving(
            List<NoxUnqualifiedOutVo> noxUnqualifiedOutVoList,
            List<Integer> oidList,
            Long beginTime,
            Long endTime,
            int illegalDrivingMileage,
            List<String> yearMonthList) {
        // 获取机构信息
        Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(oidList);
        // 获取车辆信息
        List<Long> vidList = vehicleService.getVehicleByOrganizationIdList(oidList);
        // With no vehicles, the result list is left unchanged.
        if (vidList == null || vidList.isEmpty()) {
            return;
        }
        // Vehicles are processed in the order returned, and each adds at most one summary.
        for (Long vid : vidList) {
            handleSingleVehicleIllegalDriving(noxUnqualifiedOutVoList, vid, beginTime, endTime, illegalDrivingMileage, yearMonthList, organizationNameMap);
        }
    }

    /**
     * 获取指定时间内的NOx不合格数据
     *
     * @param vehicleId
     * @param beginTime
     * @param endTime
     * @param illegalDrivingMileage
     * @param yearMonthList
     * @param curNodePath
     * @return
     * @throws Exception
     */
    private List<ReportNoxUnqualifiedDto> getReportNoxUnqualifiedData(Long vehicleId,
            Long beginTime,
            Long endTime,
            int illegalDrivingMileage,
            List<String> yearMonthList,
            String curNodePath) throws Exception {
        List<ReportNoxUnqualifiedDto> noxUnqualifiedDtoList = new ArrayList<>();

        // One byte array is read per month, in the order of the month list.
        List<byte[]> list = new ArrayList<>();
        for (String yearMonth : yearMonthList) {
            byte[] bytes = FileUtil.syncReadFile(vehicleId, "noxUnqualified", yearMonth, curNodePath);
            list.add(bytes);
        }
        // 获得NOx不合格的所有数据
        List<byte[]> noxUnqualifiedBytes = StorageUtil.handleFileBytes(list);

        // 操作NOx不合格数据
        for (byte[] noxUnqualified : noxUnqualifiedBytes) {
            ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = new ReportNoxUnqualifiedDto();
            reportNoxUnqualifiedDto.changeObj(noxUnqualified);
            long recordBeginTime = reportNoxUnqualifiedDto.getBeginTime();
            // 判断是否处于查询时间区间内
            if (!(beginTime <= recordBeginTime && recordBeginTime <= endTime)) {
                continue;
            }
            // 不以里程作为条件时直接加入
            if (illegalDrivingMileage == 0) {
                noxUnqualifiedDtoList.add(reportNoxUnqualifiedDto);
                continue;
            }

            double beginMileage = reportNoxUnqualifiedDto.getBeginMileage();
            double endMileage = reportNoxUnqualifiedDto.getEndMileage();
            double drivingMileage = reportNoxUnqualifiedDto.getDrivingMileage();

            // 判断行驶里程是否满足条件
            if (!(illegalDrivingMileage <= drivingMileage)) {
                continue;
            }
            noxUnqualifiedDtoList.add(reportNoxUnqualifiedDto);
        }

        return noxUnqualifiedDtoList;
    }
}
