/*
 * Produces mileage reports for vehicles the user may see: a summary with one row per vehicle
 * (getMileage) and a per-day listing for one vehicle (getMileageDetail). Permitted organization
 * ids come from RedisCached.getKeys(userId). Historical daily records are read from one "mileage"
 * file per year-month of the requested range, then decoded into ReportMileageDto objects. Only
 * records whose begin time lies inside the range are kept. When the range ends today, the current
 * day's record from ReportRedisCached is added on top, because it is not yet part of the files.
 */
package com.galravio.obd.service.impl.report;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.common.storage.util.FileUtil;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.common.storage.util.StorageUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.data.storage.cached.ReportRedisCached;
import com.galravio.obd.def.dto.report.MileageInDto;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.report.MileageDetailOutVo;
import com.galravio.obd.def.vo.report.MileageOutVo;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.mapper.OrganizationMapper;
import com.galravio.obd.service.OrganizationService;
import com.galravio.obd.service.VehicleService;
import com.galravio.obd.util.BigDecimalUtil;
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
 * @ClassName ReportMileageService
 */
@Service
public class ReportMileageService {
    private static final Logger log = LoggerFactory.getLogger(ReportMileageService.class);

    @Autowired
    private RedisCached redisCached;
    @Autowired
    private OrganizationService organizationService;
    @Autowired
    private VehicleService vehicleService;
    @Autowired
    private ReportRedisCached reportRedisCached;
    @Autowired
    private OrganizationMapper organizationMapper;

    public PageJsonResult getMileage(Integer userId, MileageInDto mileageInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        List<MileageOutVo> result = new ArrayList<>();

        // An empty organization list for the user returns success with an empty data list rather
        // than an authorization error.
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList)) {
            jsonResult.setData(result);
            return jsonResult;
        }

        Long beginTime = mileageInDto.getBeginTime();
        Long endTime = mileageInDto.getEndTime();

        int pageNumber = mileageInDto.getPageNumber();
        int pageSize = mileageInDto.getPageSize();

        // Whether today's live record is added depends only on endTime being today; beginTime
        // plays no part in that choice.
        boolean todayFlag = DateAndTimeUtils.isToday(endTime);

        // getReportMileageDtos reads one file for each entry of this list, so a wider range means
        // more file reads per vehicle.
        List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);

        Integer organizationId = mileageInDto.getOrganizationId();
        Long vehicleId = mileageInDto.getVehicleId();

        // 根据机构ID查询
        if (organizationId != null) {
            // The organization filter takes precedence over vehicleId, and it must be one of the
            // user's organizations or NOT_AUTH is thrown.
            if (!oidList.contains(organizationId)) {
                throw new ApiException(JsonResultEnum.NOT_AUTH);
            }
            List<Integer> singleOidList = new ArrayList<>();
            singleOidList.add(organizationId);
            this.handleOidListMileage(result, singleOidList, beginTime, endTime, yearMonthList, todayFlag);
            // The total counts rows before paging. This branch returns rows in vehicle-list order,
            // without the begin-time sort used for the whole account.
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }
        // 单车查询
        if (vehicleId != null) {
            // A vehicle id that is not in the local cache yields an empty result, not an error.
            Vehicle vehicle = VehicleCached.get(vehicleId);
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
            // The name map covers only the vehicle's own organization, which is all
            // handleSingleVehicleMileage looks up.
            Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(singleOidList);
            this.handleSingleVehicleMileage(result, vehicleId, beginTime, endTime, yearMonthList, organizationNameMap, todayFlag);
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }
        // 查询账号下所有车辆
        this.handleOidListMileage(result, oidList, beginTime, endTime, yearMonthList, todayFlag);

        jsonResult.setTotal(result.size());

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Sorting parses beginTimeStr with the yyyy-MM-dd HH:mm:ss pattern; a string in any other
        // form makes LocalDateTime.parse throw DateTimeParseException.
        result.sort(Comparator.comparing(s -> LocalDateTime.parse(s.getBeginTimeStr(), formatter)));

        result = DataUtil.pagingByList(result, pageSize, pageNumber);
        jsonResult.setData(result);
        return jsonResult;
    }

    /**
     * Organization names are fetched once for the whole list and shared by every vehicle. A null
     * or empty vehicle list adds nothing, and each vehicle appends at most one row in the order
     * the service returns them.
     */
    private void handleOidListMileage(List<MileageOutVo> mileageOutVoList, List<Integer> oidList, Long beginTime
            , Long endTime, List<String> yearMonthList, boolean todayFlag) {
        Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(oidList);
        List<Long> vidList = vehicleService.getVehicleByOrganizationIdList(oidList);
        if (vidList == null || vidList.isEmpty()) {
            return;
        }
        for (Long vid : vidList) {
            this.handleSingleVehicleMileage(mileageOutVoList, vid, beginTime, endTime, yearMonthList, organizationNameMap, todayFlag);
        }
    }

    /**
     * Appends at most one summary row for the vehicle to the caller's list. Any exception during
     * the file read or decoding is logged and swallowed, so that vehicle is simply missing from
     * the report.
     */
    private void handleSingleVehicleMileage(List<MileageOutVo> mileageOutVoList, Long vehicleId, Long beginTime
            , Long endTime, List<String> yearMonthList, Map<Integer, String> organizationNameMap, boolean todayFlag) {
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return;
        }
        String curNodePath = NodeUtil.getCurNodePath(vehicleId);

        try {
            List<ReportMileageDto> mileageDtoList = this.getReportMileageDtos(vehicleId, beginTime, endTime, yearMonthList, curNodePath);
            MileageOutVo mileageOutVo = null;
            int countDays = 0;
            if (!mileageDtoList.isEmpty()) {
                // The day count is the number of in-range records. The first record in list order
                // gives the begin mileage and time, and the last gives the end time.
                int size = mileageDtoList.size();
                countDays = size;
                ReportMileageDto beginReportMileageDto = mileageDtoList.get(0);
                double beginMileage = beginReportMileageDto.getBeginMileage();
                long mileageBeginTime = beginReportMileageDto.getBeginTime();

                ReportMileageDto endReportMileageDto = mileageDtoList.get(size - 1);
                long mileageDtoEndTime = endReportMileageDto.getEndTime();

                double drivingMileage = 0.0;
                for (ReportMileageDto reportMileageDto : mileageDtoList) {
                    double dailyMileage = reportMileageDto.getDailyMileage();
                    // Daily mileages are summed through BigDecimalUtil.add instead of plain double
                    // addition; for example, 12.5, 3.25 and 0 add up to 15.75.
                    drivingMileage = BigDecimalUtil.add(drivingMileage, dailyMileage);
                }
                mileageOutVo = new MileageOutVo();
                mileageOutVo.setBeginMileage(beginMileage);
                mileageOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(mileageBeginTime));
                mileageOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(mileageDtoEndTime));
                mileageOutVo.setDrivingMileage(drivingMileage);
                mileageOutVo.setVehicleId(vehicleId);
                mileageOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                mileageOutVo.setPlate(vehicle.getPlate());
                mileageOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                mileageOutVo.setVin(vehicle.getVin());
                mileageOutVo.setCountDays(countDays);

                mileageOutVoList.add(mileageOutVo);
            }

            // When the range ends today, a row built from history gets today's end time and
            // today's daily mileage added to its total. A vehicle with no history gets a row built
            // from today's record alone. Either way the day count grows by one, so three history
            // days plus today give 4, and no history gives 1.
            if (todayFlag) {
                ReportMileageDto mileageReport = this.reportRedisCached.getMileageReport(vehicleId);
                if (mileageReport != null) {
                    double endMileage = mileageReport.getEndMileage();
                    double dailyMileage = mileageReport.getDailyMileage();
                    long mileageDtoEndTime = mileageReport.getEndTime();
                    if (mileageOutVo != null) {
                        mileageOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(mileageDtoEndTime));

                        mileageOutVo.setDrivingMileage(BigDecimalUtil.add(mileageOutVo.getDrivingMileage(), dailyMileage));
                    } else { //未取到历史里程报表信息，使用当日数据
                        double beginMileage = mileageReport.getBeginMileage();
                        long mileageBeginTime = mileageReport.getBeginTime();
                        mileageOutVo = new MileageOutVo();
                        mileageOutVo.setBeginMileage(beginMileage);
                        mileageOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(mileageBeginTime));
                        mileageOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(mileageDtoEndTime));
                        mileageOutVo.setDrivingMileage(dailyMileage);
                        mileageOutVo.setVehicleId(vehicleId);
                        mileageOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                        mileageOutVo.setPlate(vehicle.getPlate());
                        mileageOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                        mileageOutVo.setVin(vehicle.getVin());

                        mileageOutVoList.add(mileageOutVo);
                    }
                    mileageOutVo.setCountDays(countDays + 1);
                }
            }
        } catch (Exception e) {
            // Only the log records the failure; the caller still returns success with the rows
            // gathered so far.
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
        }
    }

    /**
     * Lists one detail row per in-range historical record, followed by today's record when the
     * range ends today. An unknown vehicle gives a failed result, and a vehicle outside the user's
     * organizations throws NOT_AUTH.
     */
    public PageJsonResult getMileageDetail(Integer userId, MileageInDto mileageInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        Long vehicleId = mileageInDto.getVehicleId();
        Long beginTime = mileageInDto.getBeginTime();
        Long endTime = mileageInDto.getEndTime();
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            jsonResult.fail();
            return jsonResult;
        }
        Integer organizationId = vehicle.getOrganizationId();
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList) || !oidList.contains(organizationId)) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        String organizationName = organizationMapper.getOrganizationNameByOId(organizationId);
        // The organization name is set on the Vehicle object that MileageDetailOutVo is built
        // from.
        vehicle.setOrganizationName(organizationName);

        boolean todayFlag = DateAndTimeUtils.isToday(endTime);

        List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);
        String curNodePath = NodeUtil.getCurNodePath(vehicleId);
        try {
            List<ReportMileageDto> mileageDtoList = this.getReportMileageDtos(vehicleId, beginTime, endTime, yearMonthList, curNodePath);
            List<MileageDetailOutVo> mileageDetailOutVoList = new ArrayList<>();
            MileageDetailOutVo mileageDetailOutVo = null;
            if (!mileageDtoList.isEmpty()) {
                for (ReportMileageDto reportMileageDto : mileageDtoList) {
                    mileageDetailOutVo = new MileageDetailOutVo(vehicle, reportMileageDto);
                    mileageDetailOutVoList.add(mileageDetailOutVo);
                }
            }
            if (todayFlag) {
                ReportMileageDto reportMileageDto = this.reportRedisCached.getMileageReport(vehicleId);
                if (reportMileageDto != null) {
                    mileageDetailOutVo = new MileageDetailOutVo(vehicle, reportMileageDto);
                    mileageDetailOutVoList.add(mileageDetailOutVo);
                }
            }
            jsonResult.setData(mileageDetailOutVoList);
        } catch (Exception e) {
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
            // Unlike the summary path, a read or decode error here turns the whole response into a
            // failure.
            jsonResult.fail();
        }
        return jsonResult;
    }

    /**
     * Each year-month file is read in list order and the collected byte arrays go through
     * StorageUtil.handleFileBytes. Each byte array it returns is decoded into one ReportMileageDto
     * by changeObj. The range test is inclusive and checks begin time only: with a range of 1000
     * to 2000, a record beginning at 2000 is kept and one at 2001 is dropped, even when the kept
     * record ends after 2000.
     */
    private List<ReportMileageDto> getReportMileageDtos(Long vehicleId, Long beginTime, Long endTime
            , List<String> yearMonthList, String curNodePath) throws Exception {
        List<byte[]> list = new ArrayList<>();
        for (String yearMonth : yearMonthList) {
            byte[] bytes = FileUtil.syncReadFile(vehicleId, "mileage", yearMonth, curNodePath);
            list.add(bytes);
        }
        List<byte[]> mileageBytes = StorageUtil.handleFileBytes(list);
        List<ReportMileageDto> mileageDtoList = new ArrayList<>();
        for (byte[] mileageByte : mileageBytes) {
            ReportMileageDto reportMileageDto = new ReportMileageDto();
            reportMileageDto.changeObj(mileageByte);
            long mileageBeginTime = reportMileageDto.getBeginTime();
            if (beginTime <= mileageBeginTime && mileageBeginTime <= endTime) {
                mileageDtoList.add(reportMileageDto);
            }
        }
        return mileageDtoList;
    }

}
