/*
 * Builds urea-tank-empty reports for vehicles that belong to organizations the caller may see.
 * Closed events are read per vehicle from month files under that vehicle's storage node, decoded
 * into ReportUreaTankEmptyDto records and kept when their begin time falls in the requested range.
 * A single record from ReportRedisCached is then treated as the still-open event and shown with an
 * end of "--". getUreaTankEmpty folds each vehicle's events into one summary row, then counts and
 * pages those rows in memory, while getUreaTankEmptyDetail lists every event of one vehicle.
 */
package com.galravio.obd.service.impl.report;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.dto.ReportUreaTankEmptyDto;
import com.galravio.obd.common.storage.util.FileUtil;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.common.storage.util.StorageUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.data.storage.cached.ReportRedisCached;
import com.galravio.obd.def.dto.report.UreaTankEmptyInDto;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.report.UreaTankEmptyDetailOutVo;
import com.galravio.obd.def.vo.report.UreaTankEmptyOutVo;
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

/**
 * 尿素空罐事件
 */
@Service
public class ReportUreaTankEmptyService {

    private static final Logger log = LoggerFactory.getLogger(ReportUreaTankEmptyService.class);

    /**
     * Supplies, per user id, the organization ids that user may query; every public method checks
     * access against this list.
     */
    @Autowired
    private RedisCached redisCached;

    @Autowired
    private OrganizationService organizationService;

    @Autowired
    private VehicleService vehicleService;

    /**
     * Holds at most one event per vehicle, which both reports treat as still open and show with
     * "--" in place of an end time.
     */
    @Autowired
    private ReportRedisCached reportRedisCached;

    /**
     * 查询尿素空罐事件分页列表
     */
    public PageJsonResult getUreaTankEmpty(Integer userId, UreaTankEmptyInDto ureaTankEmptyInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        List<UreaTankEmptyOutVo> result = new ArrayList<>();

        // An empty organization list ends the call with an empty page whose total is never set, so
        // nothing is read from storage.
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList)) {
            jsonResult.setData(result);
            return jsonResult;
        }

        Long beginTime = ureaTankEmptyInDto.getBeginTime();
        Long endTime = ureaTankEmptyInDto.getEndTime();
        int pageNumber = ureaTankEmptyInDto.getPageNumber();
        int pageSize = ureaTankEmptyInDto.getPageSize();
        // The month keys name the per-month files to read; records are still filtered by exact
        // begin time later, because a month file can hold events outside the range.
        List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);

        Integer organizationId = ureaTankEmptyInDto.getOrganizationId();
        Long vehicleId = ureaTankEmptyInDto.getVehicleId();
        //查询单个企业下面的
        if (organizationId != null) {
            if (!oidList.contains(organizationId)) {
                throw new ApiException(JsonResultEnum.NOT_AUTH);
            }
            List<Integer> singleOidList = new ArrayList<>();
            singleOidList.add(organizationId);
            handleOidListUreaTankEmpty(result, singleOidList, beginTime, endTime, yearMonthList);
            // The total is taken from the full list before paging, so it counts every vehicle row,
            // not just the rows on the requested page.
            jsonResult.setTotal(result.size());
            //进行分页
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }
        //查询车辆
        if (vehicleId != null) {
            Vehicle vehicle = VehicleCached.get(vehicleId);
            // An unknown vehicle gives an empty successful page rather than an authorization
            // error, because the owning organization cannot be looked up.
            if (vehicle == null) {
                jsonResult.setData(result);
                return jsonResult;
            }

            Integer oid = vehicle.getOrganizationId();
            if (!oidList.contains(oid)) {
                throw new ApiException(JsonResultEnum.NOT_AUTH);
            }
            List<Integer> singleOidList = new ArrayList<>();
            singleOidList.add(oid);
            // Only the vehicle's own organization is named here, which is all the single-vehicle
            // handler needs to fill the organization name.
            Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(singleOidList);
            handleSingleVehicleUreaTankEmpty(result, vehicleId, beginTime, endTime, yearMonthList, organizationNameMap);
            jsonResult.setTotal(result.size());
            //进行分页
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }

        //默认查询用户有权限的全部企业
        handleOidListUreaTankEmpty(result, oidList, beginTime, endTime, yearMonthList);
        jsonResult.setTotal(result.size());
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Only this branch sorts, earliest begin first. The parse expects beginTimeStr in
        // yyyy-MM-dd HH:mm:ss form and throws DateTimeParseException on any other form, so this
        // pattern must stay in step with what DateAndTimeUtils.dateToStr produces.
        result.sort(Comparator.comparing(s -> LocalDateTime.parse(s.getBeginTimeStr(), formatter)));

        //进行分页
        result = DataUtil.pagingByList(result, pageSize, pageNumber);
        jsonResult.setData(result);
        return jsonResult;
    }

    /**
     * Appends one summary row for each vehicle of the given organizations that has events in
     * range; vehicles without events add nothing, and organization names are looked up once for
     * all of them.
     */
    private void handleOidListUreaTankEmpty(List<UreaTankEmptyOutVo> ureaTankEmptyOutVoList, List<Integer> oidList, Long beginTime, Long endTime, List<String> yearMonthList) {
        Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(oidList);
        List<Long> vidList = vehicleService.getVehicleByOrganizationIdList(oidList);
        if (vidList == null || vidList.isEmpty()) {
            return;
        }

        for (Long vid : vidList) {
            handleSingleVehicleUreaTankEmpty(ureaTankEmptyOutVoList, vid, beginTime, endTime, yearMonthList, organizationNameMap);
        }
    }


    /**
     * Adds at most one row for the vehicle to the shared output list. All errors are logged and
     * swallowed, so a failing vehicle is left out or keeps only the row it had already added, and
     * the other vehicles still report.
     */
    private void handleSingleVehicleUreaTankEmpty(List<UreaTankEmptyOutVo> ureaTankEmptyOutVoList, Long vehicleId, Long beginTime, Long endTime,
                                                  List<String> yearMonthList, Map<Integer, String> organizationNameMap) {
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return;
        }
        String curNodePath = NodeUtil.getCurNodePath(vehicleId);
        try {
            int alarmNum = 0;

            List<byte[]> list = new ArrayList<>();
            for (String yearMonth : yearMonthList) {
                // Reads one file per month under the vehicle's node path;
                // StorageUtil.handleFileBytes then turns these per-month arrays into the list of
                // record byte arrays decoded below.
                byte[] bytes = FileUtil.syncReadFile(vehicleId, "ureaTankEmpty", yearMonth, curNodePath);
                list.add(bytes);
            }

            List<byte[]> ureaTankEmptyBytes = StorageUtil.handleFileBytes(list);

            List<ReportUreaTankEmptyDto> ureaTankEmptyDtoList = new ArrayList<>();
            for (byte[] ureaTankEmpty : ureaTankEmptyBytes) {

                ReportUreaTankEmptyDto reportUreaTankEmptyDto = new ReportUreaTankEmptyDto();
                reportUreaTankEmptyDto.changeObj(ureaTankEmpty);
                long recordBeginTime = reportUreaTankEmptyDto.getBeginTime();
                // The bounds are inclusive on both ends and test only the record's begin time, so
                // an event that starts in range but ends after endTime is still counted.
                if (beginTime <= recordBeginTime && recordBeginTime <= endTime) {
                    ureaTankEmptyDtoList.add(reportUreaTankEmptyDto);
                }
            }
            //将符合条件的里程报告转换
            UreaTankEmptyOutVo ureaTankEmptyOutVo = null;
            if (!ureaTankEmptyDtoList.isEmpty()) {
                int size = ureaTankEmptyDtoList.size();
                // alarmNum is the number of stored events in range; for example, three matching
                // records give 3 before the open event is considered.
                alarmNum = size;
                // The row spans from the first kept record to the last kept record in read order,
                // and its driving mileage comes from the first record's begin mileage and the last
                // record's end mileage.
                ReportUreaTankEmptyDto beginUreaTankEmptyDto = ureaTankEmptyDtoList.get(0);
                double beginMileage = beginUreaTankEmptyDto.getBeginMileage();
                long ureaTankEmptyBeginTime = beginUreaTankEmptyDto.getBeginTime();

                ReportUreaTankEmptyDto endUreaTankEmptyDto = ureaTankEmptyDtoList.get(size - 1);
                double endMileage = endUreaTankEmptyDto.getEndMileage();
                long ureaTankEmptyEndTime = endUreaTankEmptyDto.getEndTime();

                ureaTankEmptyOutVo = new UreaTankEmptyOutVo();
                ureaTankEmptyOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(ureaTankEmptyBeginTime));
                ureaTankEmptyOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(ureaTankEmptyEndTime));
                ureaTankEmptyOutVo.setDrivingMileage(StorageUtil.mileageConvertKm(beginMileage, endMileage));
                ureaTankEmptyOutVo.setVehicleId(vehicleId);
                ureaTankEmptyOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                ureaTankEmptyOutVo.setPlate(vehicle.getPlate());
                ureaTankEmptyOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                ureaTankEmptyOutVo.setVin(vehicle.getVin());
                ureaTankEmptyOutVo.setAlarmNum(alarmNum);

                ureaTankEmptyOutVoList.add(ureaTankEmptyOutVo);
            }


            //查询单个redis当中的
            ReportUreaTankEmptyDto reportUreaTankEmptyDto = reportRedisCached.getSingleUreaTankEmpty(vehicleId);
            // With no open event the row built above, if any, is final.
            if (reportUreaTankEmptyDto == null) {
                return;
            }

            long reportBeginTime = reportUreaTankEmptyDto.getBeginTime();

            // An open event counts only when its own begin time is inside the requested range, by
            // the same inclusive test used for stored records.
            if (beginTime <= reportBeginTime && reportBeginTime <= endTime) {
                String endTimeStr = "--";
                // When stored events exist, their row is reused and only its end becomes "--", so
                // the row still begins at the earliest stored event.
                if (ureaTankEmptyOutVo != null) {
                    ureaTankEmptyOutVo.setEndTimeStr(endTimeStr);
                } else {
                    // With no stored events, a row is built from the open event alone; its driving
                    // mileage is left unset because no end mileage is known.
                    ureaTankEmptyOutVo = new UreaTankEmptyOutVo();
                    ureaTankEmptyOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(reportBeginTime));
                    ureaTankEmptyOutVo.setEndTimeStr(endTimeStr);
                    ureaTankEmptyOutVo.setVehicleId(vehicleId);
                    ureaTankEmptyOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                    ureaTankEmptyOutVo.setPlate(vehicle.getPlate());
                    ureaTankEmptyOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                    ureaTankEmptyOutVo.setVin(vehicle.getVin());
                    ureaTankEmptyOutVoList.add(ureaTankEmptyOutVo);
                }
                // The open event adds one to the count: three stored events plus an open one give
                // 4, and an open event alone gives 1.
                ureaTankEmptyOutVo.setAlarmNum(alarmNum + 1);
            }
        } catch (Exception e) {
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
        }
    }

    /**
     * 查询尿素空罐事件明细
     */
    public PageJsonResult getUreaTankEmptyDetail(Integer userId, UreaTankEmptyInDto ureaTankEmptyInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        Long vehicleId = ureaTankEmptyInDto.getVehicleId();
        Long beginTime = ureaTankEmptyInDto.getBeginTime();
        Long endTime = ureaTankEmptyInDto.getEndTime();

        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            // An unknown vehicle returns success with no data, before any access check is made.
            return jsonResult;
        }
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList)) {
            return jsonResult;
        }
        // The vehicle must belong to one of the caller's organizations, otherwise NOT_AUTH is
        // thrown outside the try block and is not turned into a failed result.
        if (!oidList.contains(vehicle.getOrganizationId())) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        List<UreaTankEmptyDetailOutVo> ureaTankEmptyDetailOutVoList = new ArrayList<>();
        try {
            List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);
            String curNodePath = NodeUtil.getCurNodePath(vehicleId);

            //将符合条件的里程报告转换
            List<ReportUreaTankEmptyDto> ureaTankEmptyDtoList = getReportUreaTankEmptyData(vehicleId, beginTime, endTime, 0, yearMonthList, curNodePath);
            UreaTankEmptyDetailOutVo ureaTankEmptyDetailOutVo = null;
            if (!ureaTankEmptyDtoList.isEmpty()) {
                for (ReportUreaTankEmptyDto reportUreaTankEmptyDto : ureaTankEmptyDtoList) {
                    // Each stored event becomes its own detail row, in the order the records were
                    // read; no sorting is applied.
                    ureaTankEmptyDetailOutVo = new UreaTankEmptyDetailOutVo();
                    long reportBeginTime = reportUreaTankEmptyDto.getBeginTime();
                    long reportEndTime = reportUreaTankEmptyDto.getEndTime();

                    ureaTankEmptyDetailOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(reportBeginTime));
                    ureaTankEmptyDetailOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(reportEndTime));
                    ureaTankEmptyDetailOutVo.setPlate(vehicle.getPlate());
                    // Duration is computed from the event's own begin and end times.
                    ureaTankEmptyDetailOutVo.setAlarmDuration(DateAndTimeUtils.getOfflineTime(reportBeginTime, reportEndTime));
                    ureaTankEmptyDetailOutVo.setBeginUreaTankLevel(reportUreaTankEmptyDto.getBeginUreaTankLevel());
                    // The end level is turned into text because the open-event row below needs
                    // "--" in the same field.
                    ureaTankEmptyDetailOutVo.setEndUreaTankLevel(reportUreaTankEmptyDto.getEndUreaTankLevel() + "");
                    ureaTankEmptyDetailOutVoList.add(ureaTankEmptyDetailOutVo);
                }
            }

            //查询是否有实时的数据
            ReportUreaTankEmptyDto reportUreaTankEmptyDto = reportRedisCached.getSingleUreaTankEmpty(vehicleId);
            // Unlike the summary, this step does not compare the open event's begin time with the
            // requested range.
            if (reportUreaTankEmptyDto != null) {
                String endTimeStr = "--";
                long reportBeginTime = reportUreaTankEmptyDto.getBeginTime();

                ureaTankEmptyDetailOutVo = new UreaTankEmptyDetailOutVo();
                ureaTankEmptyDetailOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(reportBeginTime));
                ureaTankEmptyDetailOutVo.setEndTimeStr(endTimeStr);
                ureaTankEmptyDetailOutVo.setPlate(vehicle.getPlate());
                // The one-argument form is used because the open event has no end time.
                ureaTankEmptyDetailOutVo.setAlarmDuration(DateAndTimeUtils.getOfflineTime(reportBeginTime));
                ureaTankEmptyDetailOutVo.setBeginUreaTankLevel(reportUreaTankEmptyDto.getBeginUreaTankLevel());
                ureaTankEmptyDetailOutVo.setEndUreaTankLevel("--");
                ureaTankEmptyDetailOutVoList.add(ureaTankEmptyDetailOutVo);
            }

            jsonResult.setData(ureaTankEmptyDetailOutVoList);
        } catch (Exception e) {
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
            // On any error the result is marked failed and no data is set, so rows built before
            // the error are not returned.
            jsonResult.fail();
        }

        return jsonResult;
    }

    @SuppressWarnings("all")
    private List<ReportUreaTankEmptyDto> getReportUreaTankEmptyData(Long vehicleId, Long beginTime, Long endTime,
                                                                    int illegalDrivingMileage, List<String> yearMonthList, String curNodePath) throws Exception {
        List<ReportUreaTankEmptyDto> ureaTankEmptyDtoList = new ArrayList<>();

        List<byte[]> list = new ArrayList<>();
        for (String yearMonth : yearMonthList) {
            byte[] bytes = FileUtil.syncReadFile(vehicleId, "ureaTankEmpty", yearMonth, curNodePath);
            list.add(bytes);
        }
        List<byte[]> ureaTankEmptyBytes = StorageUtil.handleFileBytes(list);

        for (byte[] ureaTankEmpty : ureaTankEmptyBytes) {
            ReportUreaTankEmptyDto reportUreaTankEmptyDto = new ReportUreaTankEmptyDto();
            reportUreaTankEmptyDto.changeObj(ureaTankEmpty);
            long recordBeginTime = reportUreaTankEmptyDto.getBeginTime();
            if (beginTime <= recordBeginTime && recordBeginTime <= endTime) {
                //不控制最小值
                if (illegalDrivingMileage == 0) {
                    ureaTankEmptyDtoList.add(reportUreaTankEmptyDto);
                } else {
                    double beginMileage = reportUreaTankEmptyDto.getBeginMileage();
                    double endMileage = reportUreaTankEmptyDto.getEndMileage();
                    double drivingMileage = StorageUtil.mileageConvertKm(beginMileage, endMileage);
                    if (illegalDrivingMileage <= drivingMileage) {
                        ureaTankEmptyDtoList.add(reportUreaTankEmptyDto);
                    }
                }
            }
        }
        return ureaTankEmptyDtoList;
    }


}
