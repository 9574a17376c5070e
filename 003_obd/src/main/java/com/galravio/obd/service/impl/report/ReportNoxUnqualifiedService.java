/*
 * Builds NOx-unqualified reports for the vehicles a user may see: a paged summary with one row per
 * vehicle, and a per-vehicle detail list. Both entry points first check the user's organization
 * ids from Redis and raise NOT_AUTH when the target organization is outside that set. For each
 * vehicle they read the "noxUnqualified" storage file of every year-month in the range, decode
 * each record and keep those whose begin time lies in [beginTime, endTime]. They then add the
 * vehicle's in-progress episode from the report Redis cache, marked with "--" as its end time.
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
public class ReportNoxUnqualifiedService {
    private static final Logger log = LoggerFactory.getLogger(ReportNoxUnqualifiedService.class);
    @Autowired
    private RedisCached redisCached;
    @Autowired
    private OrganizationService organizationService;
    @Autowired
    private VehicleService vehicleService;
    @Autowired
    private ReportRedisCached reportRedisCached;

    //查询nox不合格数据
    public PageJsonResult getNoxUnqualified(Integer userId, NoxUnqualifiedInDto noxUnqualifiedInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        List<NoxUnqualifiedOutVo> result = new ArrayList<>();
        //查询该用户下所有的组织
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList)) {
            //该人员无组织 返回空数据
            jsonResult.setData(result);
            return jsonResult;
        }
        Long beginTime = noxUnqualifiedInDto.getBeginTime();
        Long endTime = noxUnqualifiedInDto.getEndTime();
        //判断分页情况
        int pageNumber = noxUnqualifiedInDto.getPageNumber();
        int pageSize = noxUnqualifiedInDto.getPageSize();
        boolean todayFlag = DateAndTimeUtils.isToday(endTime);
        //查询数据  查询结束时间的存储文件 和开始时间的存储文件
        List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);
        //类型 1 组织ID 2 车辆ID 3用户ID
        Integer organizationId = noxUnqualifiedInDto.getOrganizationId();
        Long vehicleId = noxUnqualifiedInDto.getVehicleId();
        if (organizationId != null) {
            if (!oidList.contains(organizationId)) {
                //用户- 判断树无此组织
                throw new ApiException(JsonResultEnum.NOT_AUTH);
            }
            List<Integer> singleOidList = new ArrayList<>();
            singleOidList.add(organizationId);
            this.handleOidListNoxUnqualified(result, singleOidList, beginTime, endTime, yearMonthList, todayFlag);
            // The total is taken before paging, so it counts every matching vehicle row, not just
            // the rows on the returned page.
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }
        if (vehicleId != null) {
            // An unknown vehicle returns an empty success before any authorization check, so the
            // caller cannot tell a missing vehicle from one with no data.
            Vehicle vehicle = VehicleCached.get(vehicleId);
            if (vehicle == null) {
                jsonResult.setData(result);
                return jsonResult;
            }
            Integer oid = vehicle.getOrganizationId();
            if (!oidList.contains(oid)) {
                //用户- 判断树无此组织
                throw new ApiException(JsonResultEnum.NOT_AUTH);
            }
            List<Integer> singleOidList = new ArrayList<>();
            singleOidList.add(oid);
            // The name map covers only this vehicle's organization, which is all the
            // single-vehicle handler looks up.
            Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(singleOidList);
            this.handleSingleVehicleNoxUnqualified(result, vehicleId, beginTime, endTime, yearMonthList, organizationNameMap, todayFlag);
            jsonResult.setTotal(result.size());
            result = DataUtil.pagingByList(result, pageSize, pageNumber);
            jsonResult.setData(result);
            return jsonResult;
        }
        //对于查询所有的数据 接口需按时间进行排序
        //循环组织
        this.handleOidListNoxUnqualified(result, oidList, beginTime, endTime, yearMonthList, todayFlag);
        // The total is counted before sorting and paging, as in the other branches.
        jsonResult.setTotal(result.size());

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // This parses each row's begin string back with this pattern, so
        // DateAndTimeUtils.dateToStr must produce exactly "yyyy-MM-dd HH:mm:ss". A mismatch throws
        // DateTimeParseException, which nothing in this method catches. Live rows still carry a
        // real begin time; only their end is "--".
        result.sort(Comparator.comparing(s -> LocalDateTime.parse(s.getBeginTimeStr(), formatter)));
        //分页
        result = DataUtil.pagingByList(result, pageSize, pageNumber);
        jsonResult.setData(result);
        return jsonResult;
    }

    //组织列表的数据
    private void handleOidListNoxUnqualified(List<NoxUnqualifiedOutVo> noxUnqualifiedOutVoList, List<Integer> oidList,
                                           Long beginTime, Long endTime, List<String> yearMonthList, boolean todayFlag) {
        //获取所有组织和名称
        Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(oidList);
        //获取对应的车辆
        List<Long> vidList = this.vehicleService.getVehicleByOrganizationIdList(oidList);
        // With no vehicles nothing is appended, so the caller's total becomes 0.
        if (vidList == null || vidList.isEmpty()) {
            return;
        }
        //循环车辆找
        for (Long vid : vidList) {
            this.handleSingleVehicleNoxUnqualified(noxUnqualifiedOutVoList, vid, beginTime, endTime, yearMonthList, organizationNameMap, todayFlag);
        }
    }

    /**
     * Appends at most one row for the vehicle. alarmNum counts the stored records in range, plus
     * one when a live episode exists. Example: three stored records in range plus a live one give
     * one row that starts at the first record's begin time, shows "--" as its end and has alarmNum
     * 4. Any exception is logged and swallowed, so a failure drops only this vehicle's row, or
     * leaves it partly filled if it was already added.
     */
    private void handleSingleVehicleNoxUnqualified(List<NoxUnqualifiedOutVo> noxUnqualifiedOutVoList, Long vehicleId,
                                                Long beginTime, Long endTime, List<String> yearMonthList,
                                                Map<Integer, String> organizationNameMap, boolean todayFlag) {
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return;
        }
        // The node path tells syncReadFile where this vehicle's files are stored; it is computed
        // once and reused for every month.
        String curNodePath = NodeUtil.getCurNodePath(vehicleId);
        try {
            int alarmNum = 0;
            byte[] bytes;
            List<byte[]> list = new ArrayList<>();
            for (String yearMonth : yearMonthList) {
                bytes = FileUtil.syncReadFile(vehicleId, "noxUnqualified", yearMonth, curNodePath);
                list.add(bytes);
            }
            // Each array returned here is decoded by changeObj as one record, whatever file it
            // came from.
            List<byte[]> noxUnqualifiedBytes = StorageUtil.handleFileBytes(list);
            List<ReportNoxUnqualifiedDto> noxUnqualifiedDtoList = new ArrayList<>();
            for (byte[] noxUnqualified : noxUnqualifiedBytes) {
                //处理单个fileBytes文件内容
                ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = new ReportNoxUnqualifiedDto();
                reportNoxUnqualifiedDto.changeObj(noxUnqualified);
                long recordBeginTime = reportNoxUnqualifiedDto.getBeginTime();
                // Only the begin time is filtered, and both bounds are inclusive. A record that
                // starts inside the range but ends after endTime is kept, with its full end time.
                if (beginTime <= recordBeginTime && recordBeginTime <= endTime) {
                    noxUnqualifiedDtoList.add(reportNoxUnqualifiedDto);
                }
            }
            NoxUnqualifiedOutVo noxUnqualifiedOutVo = null;
            if (!noxUnqualifiedDtoList.isEmpty()) {
                int size = noxUnqualifiedDtoList.size();
                alarmNum = size;
                // The row spans from the first kept record's begin time to the last kept record's
                // end time, in the order the months and records were read.
                ReportNoxUnqualifiedDto beginNoxUnqualifiedDto = noxUnqualifiedDtoList.get(0);
                beginNoxUnqualifiedDto.getBeginMileage();
                long noxUnqualifiedBeginTime = beginNoxUnqualifiedDto.getBeginTime();
                //原结束里程
                ReportNoxUnqualifiedDto endNoxUnqualifiedDto = noxUnqualifiedDtoList.get(size - 1);
                endNoxUnqualifiedDto.getEndMileage();
                long noxUnqualifiedEndTime = endNoxUnqualifiedDto.getEndTime();
                //处理单个车辆数据
                noxUnqualifiedOutVo = new NoxUnqualifiedOutVo();
                noxUnqualifiedOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(noxUnqualifiedBeginTime));
                noxUnqualifiedOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(noxUnqualifiedEndTime));
                noxUnqualifiedOutVo.setVehicleId(vehicleId);
                // The name is null when the vehicle's organization is missing from the supplied
                // map.
                noxUnqualifiedOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                noxUnqualifiedOutVo.setPlate(vehicle.getPlate());
                noxUnqualifiedOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                noxUnqualifiedOutVo.setVin(vehicle.getVin());
                noxUnqualifiedOutVo.setAlarmNum(alarmNum);
                noxUnqualifiedOutVoList.add(noxUnqualifiedOutVo);
            }
            //查询实时缓存 内的 nox不合格
            ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = reportRedisCached.getSingleNoxUnqualified(vehicleId);
            //判断如果当前持续时间和已存的时间重合 则更新已存得结束时间
            if (reportNoxUnqualifiedDto != null) {
                //有数据
                String endTimeStr = "--";
                // When stored rows exist, the live episode merges into that row: the begin time
                // stays the stored one and the end becomes open.
                if (noxUnqualifiedOutVo != null) {
                    noxUnqualifiedOutVo.setEndTimeStr(endTimeStr);
                } else {
                    long recordBeginTime = reportNoxUnqualifiedDto.getBeginTime();
                    noxUnqualifiedOutVo = new NoxUnqualifiedOutVo();
                    noxUnqualifiedOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(recordBeginTime));
                    noxUnqualifiedOutVo.setEndTimeStr(endTimeStr);
                    noxUnqualifiedOutVo.setVehicleId(vehicleId);
                    noxUnqualifiedOutVo.setOrganizationName(organizationNameMap.get(vehicle.getOrganizationId()));
                    noxUnqualifiedOutVo.setPlate(vehicle.getPlate());
                    noxUnqualifiedOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                    noxUnqualifiedOutVo.setVin(vehicle.getVin());
                    noxUnqualifiedOutVoList.add(noxUnqualifiedOutVo);
                }
                // This applies to both branches. A vehicle with only a live episode gets alarmNum
                // 1, because alarmNum is still 0 there.
                noxUnqualifiedOutVo.setAlarmNum(alarmNum + 1);
            }
        } catch (Exception e) {
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
        }
    }

    //查询nox不合格详情数据
    public PageJsonResult getNoxUnqualifiedDetail(Integer userId, NoxUnqualifiedInDto noxUnqualifiedInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        Long vehicleId = noxUnqualifiedInDto.getVehicleId();
        Long beginTime = noxUnqualifiedInDto.getBeginTime();
        Long endTime = noxUnqualifiedInDto.getEndTime();

        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return jsonResult;
        }
        //查询该用户下所有的组织
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList)) {
            //该人员无组织 返回空数据
            return jsonResult;
        }
        if (!oidList.contains(vehicle.getOrganizationId())) {
            //用户- 判断树无此组织
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        List<NoxUnqualifiedDetailOutVo> noxUnqualifiedDetailOutVoList = new ArrayList<>();
        try {
            List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);
            String curNodePath = NodeUtil.getCurNodePath(vehicleId);
            // Passing 0 for illegalDrivingMileage makes the helper keep every record whose begin
            // time is in range.
            List<ReportNoxUnqualifiedDto> noxUnqualifiedDtoList = this.getReportNoxUnqualifiedData(vehicleId, beginTime, endTime, 0,
                    yearMonthList, curNodePath);
            //处理单个车辆数据
            NoxUnqualifiedDetailOutVo noxUnqualifiedDetailOutVo = null;
            if (!noxUnqualifiedDtoList.isEmpty()) {
                for (ReportNoxUnqualifiedDto reportNoxUnqualifiedDto : noxUnqualifiedDtoList) {
                    noxUnqualifiedDetailOutVo = new NoxUnqualifiedDetailOutVo();
                    long reportBeginTime = reportNoxUnqualifiedDto.getBeginTime();
                    long reportEndTime = reportNoxUnqualifiedDto.getEndTime();
                    noxUnqualifiedDetailOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(reportBeginTime));
                    noxUnqualifiedDetailOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(reportEndTime));
                    noxUnqualifiedDetailOutVo.setPlate(vehicle.getPlate());
                    //持续时间
                    noxUnqualifiedDetailOutVo.setAlarmDuration(DateAndTimeUtils.getOfflineTime(reportBeginTime, reportEndTime));
                    noxUnqualifiedDetailOutVo.setBeginAverageNoxSrcDown(reportNoxUnqualifiedDto.getBeginAverageNoxSrcDown());
                    // The end average is stored as a string so that the live row can carry "--" in
                    // the same field.
                    noxUnqualifiedDetailOutVo.setEndAverageNoxSrcDownStr(reportNoxUnqualifiedDto.getEndAverageNoxSrcDown() + "");
                    noxUnqualifiedDetailOutVoList.add(noxUnqualifiedDetailOutVo);
                }
            }
            //查询实时缓存 内的 nox不合格
            ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = reportRedisCached.getSingleNoxUnqualified(vehicleId);
            if (reportNoxUnqualifiedDto != null) {
                //有数据
                String endTimeStr = "--";
                // The live row's begin time is not checked against the requested range, just as in
                // the summary.
                long reportBeginTime = reportNoxUnqualifiedDto.getBeginTime();
                noxUnqualifiedDetailOutVo = new NoxUnqualifiedDetailOutVo();
                noxUnqualifiedDetailOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(reportBeginTime));
                noxUnqualifiedDetailOutVo.setEndTimeStr(endTimeStr);
                noxUnqualifiedDetailOutVo.setPlate(vehicle.getPlate());
                //持续时间
                noxUnqualifiedDetailOutVo.setAlarmDuration(DateAndTimeUtils.getOfflineTime(reportBeginTime));
                noxUnqualifiedDetailOutVo.setBeginAverageNoxSrcDown(reportNoxUnqualifiedDto.getBeginAverageNoxSrcDown());
                noxUnqualifiedDetailOutVo.setEndAverageNoxSrcDownStr("--");
                noxUnqualifiedDetailOutVoList.add(noxUnqualifiedDetailOutVo);
            }
            jsonResult.setData(noxUnqualifiedDetailOutVoList);
        } catch (Exception e) {
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
            jsonResult.fail();
        }
        return jsonResult;
    }

    /**
     * Reads and decodes the vehicle's monthly files the same way handleSingleVehicleNoxUnqualified
     * does, keeping records whose begin time is in [beginTime, endTime] inclusive. Records are
     * added only when illegalDrivingMileage is 0, so any other value returns an empty list. I/O
     * and decoding exceptions propagate to the caller, whose catch turns them into a failed
     * result.
     */
    private List<ReportNoxUnqualifiedDto> getReportNoxUnqualifiedData(Long vehicleId, Long beginTime, Long endTime, int illegalDrivingMileage,
                                                                List<String> yearMonthList, String curNodePath) throws Exception {
        byte[] bytes;
        List<ReportNoxUnqualifiedDto> noxUnqualifiedDtoList = new ArrayList<>();
        List<byte[]> list = new ArrayList<>();
        for (String yearMonth : yearMonthList) {
            bytes = FileUtil.syncReadFile(vehicleId, "noxUnqualified", yearMonth, curNodePath);
            list.add(bytes);
        }
        List<byte[]> noxUnqualifiedBytes = StorageUtil.handleFileBytes(list);
        for (byte[] noxUnqualified : noxUnqualifiedBytes) {
            //处理单个fileBytes文件内容
            ReportNoxUnqualifiedDto reportNoxUnqualifiedDto = new ReportNoxUnqualifiedDto();
            reportNoxUnqualifiedDto.changeObj(noxUnqualified);
            long recordBeginTime = reportNoxUnqualifiedDto.getBeginTime();
            if (beginTime <= recordBeginTime && recordBeginTime <= endTime) {
                if(illegalDrivingMileage == 0){
                    noxUnqualifiedDtoList.add(reportNoxUnqualifiedDto);
                }
            }
        }
        // Records stay in read order, month by month as listed in yearMonthList, and this order
        // becomes the order of the detail rows.
        return noxUnqualifiedDtoList;
    }


}
