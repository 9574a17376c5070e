/*
 * Builds a fuel-consumption report for the vehicles a user may see, over a time range of at most
 * 31 days. getOilCons checks the user's organizations and the range, then chooses summary mode
 * (findType 0, one row per vehicle) or detail mode (findType 1, one row per stored mileage
 * record). It turns an organization id, a vehicle id, or all of the user's organizations into a
 * vehicle list. Mileage comes from monthly files through getReportMileageDtos, plus the live Redis
 * record when the range ends today. Fuel figures come from OBD engine records read through
 * MergeTrackFile and are written onto rows that already hold mileage; in summary mode this happens
 * only for the rows of the requested page.
 */
package com.galravio.obd.service.impl.report;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.common.storage.fileDB.MergeTrackFile;
import com.galravio.obd.common.storage.util.ExceptionUtil;
import com.galravio.obd.common.storage.util.FileUtil;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.common.storage.util.StorageUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.data.storage.cached.ReportRedisCached;
import com.galravio.obd.def.dto.report.OilConsInDto;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.report.MileageOutVo;
import com.galravio.obd.def.vo.report.OilConsOutVo;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.service.OrganizationService;
import com.galravio.obd.service.VehicleService;
import com.galravio.obd.util.BigDecimalUtil;
import com.galravio.obd.util.DataUtil;
import com.galravio.obd.util.DateAndTimeUtils;
import com.galravio.tools.DateUntil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

import redis.clients.bsj.JedisClusterBSJ;

/**
 * @description: 油耗统计
 * 统计两个时间之间每天的末次累计里程 - 初次累计里程 得到行驶里程，
 * 油耗 = 末次总油耗相减
 */
@Service
public class ReportOilConsService {

    private static final Logger log = LoggerFactory.getLogger(ReportOilConsService.class);

    /**
     * Gives the organization ids a user id may query; every organization or vehicle filter in
     * getOilCons is checked against this list.
     */
    @Autowired
    private RedisCached redisCached;

    @Autowired
    private OrganizationService organizationService;

    @Autowired
    private VehicleService vehicleService;

    /**
     * Source of the live mileage record for the current day, merged in only when the query ends
     * today.
     */
    @Autowired
    private ReportRedisCached reportRedisCached;

    /**
     * Comma-separated value; only the number of entries is used here, passed to readObd as a count
     * on every OBD read.
     */
    @Value("${TrackServerIp}")
    private String trackServerIp;

    /**
     * Redis cluster client handed to MergeTrackFile.readObd on every OBD read.
     */
    @Autowired
    private JedisClusterBSJ jedisClusterBSJ;

    /**
     * Returns a PageJsonResult whose total is the full row count before paging and whose data is
     * one page. An organization id takes priority over a vehicle id, and with neither the user's
     * full organization list is used. Throws ApiException with NO_TIME_ERROR for a bad range,
     * REQUEST_PARAM_NULL when findType is missing, and NOT_AUTH when the organization is not the
     * user's. A findType other than 0 or 1 passes validation and returns success with empty data
     * and no total set.
     */
    public PageJsonResult getOilCons(Integer userId, OilConsInDto oilConsInDto) {
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        //存储返回结果
        List<OilConsOutVo> result = new ArrayList<>();
        //通过用户id得到对应的那些组织
        List<Integer> oidList = redisCached.getKeys(userId);
        // A user with no organizations gets a successful empty result. This check comes before the
        // time check, so such a user never sees NO_TIME_ERROR.
        if (CollectionUtils.isEmpty(oidList)) {
            jsonResult.setData(result);
            return jsonResult;
        }
        //验证时间是否合法
        Long beginTime = oilConsInDto.getBeginTime();
        Long endTime = oilConsInDto.getEndTime();
        // Span in days as computed by compareTime; together with the begin-not-after-end check it
        // gates the whole query, and a failing range falls through to the NO_TIME_ERROR throw at
        // the end.
        int day = DateAndTimeUtils.compareTime(endTime, beginTime);
        if (day <= 31 && beginTime <= endTime) {
            Integer findType = oilConsInDto.getFindType();
            //findType: 0分页，1详情
            if (findType == null) {
                throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
            }
            //分页参数
            int pageNumber = oilConsInDto.getPageNumber();
            int pageSize = oilConsInDto.getPageSize();
            //结束时间是不是今天
            boolean isToday = DateAndTimeUtils.isToday(endTime);
            //文件存储时间yyyyMM
            List<String> yearMonthList = FileUtil.getYearMonth(beginTime, endTime);
            //通过单位组织id或者车辆id得到对应的数据(两个参数同时存在则以组织id为准)
            Integer oid = oilConsInDto.getOrganizationId();
            Long vid = oilConsInDto.getVehicleId();
            // Summary mode: each vehicle with data adds at most one row.
            if (findType.equals(0)) {
                if (oid != null) {
                    //判断是否是有权限查看
                    if (!oidList.contains(oid)) {
                        throw new ApiException(JsonResultEnum.NOT_AUTH);
                    }
                    List<Integer> singleOidList = new ArrayList<>();
                    singleOidList.add(oid);
                    // The total is taken before paging, so it counts every vehicle row, not just
                    // this page's.
                    handleOidListOilCons(result, singleOidList, beginTime, endTime, yearMonthList, isToday);
                    jsonResult.setTotal(result.size());
                    result = DataUtil.pagingByList(result, pageSize, pageNumber);
                    // Fuel is computed after paging, so OBD data is read only for vehicles on the
                    // returned page; calling it before paging would read OBD data for every
                    // vehicle.
                    handleOilConsPages(result, beginTime, endTime);
                    jsonResult.setData(result);
                    return jsonResult;
                } else if (vid != null) {
                    // In summary mode an unknown vehicle id yields an empty success, whereas
                    // detail mode throws NO_PERMISSION for the same case.
                    Vehicle vehicle = VehicleCached.get(vid);
                    if (vehicle == null) {
                        jsonResult.setData(result);
                        return jsonResult;
                    }
                    Integer orid = vehicle.getOrganizationId();
                    // Access to a single vehicle is granted through its organization; the
                    // vehicle's organization must be in the user's list.
                    if (!oidList.contains(orid)) {
                        throw new ApiException(JsonResultEnum.NOT_AUTH);
                    }
                    List<Integer> singleOidList = new ArrayList<>();
                    singleOidList.add(orid);
                    // Name map holds only the vehicle's own organization, which is all
                    // handleVehicleOilCons looks up.
                    Map<Integer, String> organizationNameMap = organizationService.getOrganizationNameMap(singleOidList);
                    handleVehicleOilCons(result, vid, beginTime, endTime, yearMonthList, organizationNameMap, isToday);
                    jsonResult.setTotal(result.size());
                    result = DataUtil.pagingByList(result, pageSize, pageNumber);
                    handleOilConsPages(result, beginTime, endTime);
                    jsonResult.setData(result);
                    return jsonResult;
                } else {
                    // No filter given: rows cover every vehicle in all of the user's
                    // organizations. The method then reaches the shared return below.
                    handleOidListOilCons(result, oidList, beginTime, endTime, yearMonthList, isToday);
                    jsonResult.setTotal(result.size());
                    result = DataUtil.pagingByList(result, pageSize, pageNumber);
                    handleOilConsPages(result, beginTime, endTime);
                    jsonResult.setData(result);
                }
            } else if (findType.equals(1)) {
                //用查询最新版本的
                if (oid != null) {
                    //判断是否是有权限查看
                    if (!oidList.contains(oid)) {
                        throw new ApiException(JsonResultEnum.NOT_AUTH);
                    }
                    List<Integer> singleOidList = new ArrayList<>();
                    singleOidList.add(oid);
                    // Detail mode fills fuel figures inside handleVehicleOilConsDetail for every
                    // row before paging, so no separate fuel pass follows.
                    handleOidListOilConsDetail(result, singleOidList, beginTime, endTime, yearMonthList, isToday, null);
                    jsonResult.setTotal(result.size());
                    result = DataUtil.pagingByList(result, pageSize, pageNumber);
                    jsonResult.setData(result);
                    return jsonResult;
                } else if (vid != null) {
                    Vehicle vehicle = VehicleCached.get(vid);
                    if (vehicle == null) {
                        throw new ApiException(JsonResultEnum.NO_PERMISSION);
                    }
                    if (!oidList.contains(vehicle.getOrganizationId())) {
                        throw new ApiException(JsonResultEnum.NOT_AUTH);
                    }
                    List<Integer> singleOidList = new ArrayList<>();
                    singleOidList.add(vehicle.getOrganizationId());
                    List<Long> vidList = new ArrayList<>();
                    vidList.add(vehicle.getVehicleId());
                    // Passing a vehicle list makes handleOidListOilConsDetail skip the
                    // organization-to-vehicle lookup and report only this vehicle.
                    handleOidListOilConsDetail(result, singleOidList, beginTime, endTime, yearMonthList, isToday, vidList);
                    jsonResult.setTotal(result.size());
                    result = DataUtil.pagingByList(result, pageSize, pageNumber);
                    jsonResult.setData(result);
                    return jsonResult;
                } else {
                    handleOidListOilConsDetail(result, oidList, beginTime, endTime, yearMonthList, isToday, null);
                    jsonResult.setTotal(result.size());
                    result = DataUtil.pagingByList(result, pageSize, pageNumber);
                    jsonResult.setData(result);
                }

            }
            // Reached by both unfiltered branches and by any findType other than 0 or 1.
            return jsonResult;
        }
        throw new ApiException(JsonResultEnum.NO_TIME_ERROR);
    }

    /**
     * 通过组织id得到里程数据
     *
     * @param voList
     * @param oidList
     * @param beginTime
     * @param endTime
     * @param yearMonthList
     * @param isToday
     */
    private void handleOidListOilCons(List<OilConsOutVo> voList,
                                      List<Integer> oidList,
                                      Long beginTime, Long endTime,
                                      List<String> yearMonthList, boolean isToday) {
        // One organization name map is built for all organizations and shared by every vehicle
        // row.
        Map<Integer, String> groupNameMap = organizationService.getOrganizationNameMap(oidList);
        List<Long> vidList = vehicleService.getVehicleByOrganizationIdList(oidList);
        // Without vehicles the result list stays as it was, giving an empty page and a total of
        // zero.
        if(vidList == null || vidList.isEmpty()){
            return;
        }
        // Rows are appended in the order the vehicle service returns vehicle ids.
        for (Long vid : vidList) {
            handleVehicleOilCons(voList, vid, beginTime, endTime, yearMonthList, groupNameMap, isToday);
        }
    }

    /**
     * 通过组织id获得某一个时间段内的通行车辆详细数据
     *
     * @param voList
     * @param oidList
     * @param beginTime
     * @param endTime
     * @param yearMonthList
     * @param isToday
     */
    private void handleOidListOilConsDetail(List<OilConsOutVo> voList, List<Integer> oidList,
                                            Long beginTime, Long endTime,
                                            List<String> yearMonthList, boolean isToday, List<Long> viList) {
        Map<Integer, String> groupNameMap = organizationService.getOrganizationNameMap(oidList);
        List<Long> vidList = null;
        // A null vehicle list means "expand the organizations into their vehicles"; a given list
        // is copied and used as is.
        if(viList == null){
            vidList = vehicleService.getVehicleByOrganizationIdList(oidList);
        }else{
            vidList = new ArrayList<>();
            vidList.addAll(viList);
        }
        if(vidList == null || vidList.isEmpty()){
            return;
        }
        for (Long vid : vidList) {
            // Each call appends this vehicle's rows to the shared voList and fills fuel only for
            // those rows.
            handleVehicleOilConsDetail(voList, vid, beginTime, endTime, yearMonthList, groupNameMap, isToday);
        }
    }

    /**
     * 得到一个时间段内的里程和油耗明细
     *
     * @param oilConsOutVos
     * @param vehicleId
     * @param beginTime
     * @param endTime
     * @param yearMonthList
     * @param groupNameMap
     * @param isToday
     */
    private void handleVehicleOilConsDetailOld(List<OilConsOutVo> oilConsOutVos, Long vehicleId, Long beginTime,
                                            Long endTime,
                                            List<String> yearMonthList, Map<Integer, String> groupNameMap, boolean isToday) {
        // Builds one row per stored mileage record (plus the live record when today), then sets
        // fuel as the last usable reading minus the first usable reading within each row's time
        // window. Unknown vehicles add nothing.
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return;
        }
        //通过该车辆id获得所属组织的id然后从groupNameMap得到组织名称
        String curNodePath = NodeUtil.getCurNodePath(vehicleId);
        try {
            //通过存放在文件中的数据得到计算切换后新的里程
            List<ReportMileageDto> mileageDtoList = getReportMileageDtos(vehicleId, beginTime, endTime, yearMonthList, curNodePath);
            OilConsOutVo oilConsOutVo = null;
            if (!mileageDtoList.isEmpty()) {
                for (ReportMileageDto reportMileageDto : mileageDtoList) {
                    oilConsOutVo = new OilConsOutVo(vehicle, reportMileageDto);
                    oilConsOutVo.setPlate(vehicle.getPlate());
                    oilConsOutVo.setOrganizationName(groupNameMap.get(vehicle.getOrganizationId()));
                    oilConsOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                    oilConsOutVo.setVin(vehicle.getVin());
                    oilConsOutVos.add(oilConsOutVo);
                }
            }
            // The live record adds a separate row for the current day next to the file rows.
            if (isToday) {
                //合并redis当前时间里程数据
                ReportMileageDto reportMileageDto = reportRedisCached.getMileageReport(vehicleId);
                if (reportMileageDto != null) {
                    oilConsOutVo = new OilConsOutVo(vehicle, reportMileageDto);
                    oilConsOutVo.setPlate(vehicle.getPlate());
                    oilConsOutVo.setOrganizationName(groupNameMap.get(vehicle.getOrganizationId()));
                    oilConsOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                    oilConsOutVo.setVin(vehicle.getVin());
                    oilConsOutVos.add(oilConsOutVo);
                }
            }
            MergeTrackFile mergeTrackFile = new MergeTrackFile();
            String[] split = trackServerIp.split(",");
            // OBD records for the whole query range are read once, then filtered for each row's
            // own time window below.
            List<Engine> dataList = mergeTrackFile.readObd(vehicleId, beginTime, endTime, "OBDREPORT",jedisClusterBSJ,split.length);
            for (OilConsOutVo outVo : oilConsOutVos){
                // Rows without both time strings keep their fuel fields unset.
                if(StringUtils.isEmpty(outVo.getBeginTimeStr()) || StringUtils.isEmpty(outVo.getEndTimeStr())){
                    continue;
                }
                Date startDate = DateUntil.strToDate(outVo.getBeginTimeStr());
                Date endDate = DateUntil.strToDate(outVo.getEndTimeStr());
                // Window bounds are inclusive at both ends; distinct removes records that compare
                // equal under Engine's equals.
                List<Engine> nowData = dataList.stream().
                        filter(s -> s.getDevTime().getTime() >= startDate.getTime() && s.getDevTime().getTime() <= endDate.getTime())
                        .distinct().collect(Collectors.toList());
                // Sorted by device time so the scans below move in time order.
                nowData.sort(Comparator.comparing(Engine::getDevTime));
                double beginOilCons =0.0D;
                double endOilCons=0.0D;
                boolean flag = true;
                int sizeD = nowData.size();
                int beginIndex = 0;
                int endIndex = sizeD - 1;
                // Two-pointer scan: beginIndex moves forward past readings of 0 or 99999.0 until a
                // usable first reading is found, and endIndex moves backward the same way. Example
                // with TFC [0, 120.5, 130.0, 99999.0]: pass one moves both pointers, pass two
                // takes 120.5 and 130.0, giving 9.5.
                while (flag) {
                    // With no records beginIndex equals sizeD at once; with one record endIndex
                    // starts at 0, so the loop exits at once and both readings stay 0.
                    if (beginIndex == sizeD || endIndex == 0) {
                        flag = false;
                        continue;
                    }
                    Engine engine = nowData.get(beginIndex);
                    double tfc = engine.getTFC();
                    if (beginOilCons == 0.0D && (tfc == 0.0D || tfc == 99999.0D)) {
                        beginIndex++;

                    } else {
                        if(beginOilCons == 0.0D) {
                            beginOilCons = tfc;
                        }
                    }
                    Engine engine1 = nowData.get(endIndex);
                    double tfc1 = engine1.getTFC();
                    if (endOilCons == 0.0D && (tfc1 == 0.0D || tfc1 == 99999.0D)) {
                        endIndex--;
                    } else {
                        if(endOilCons == 0.0D){
                            endOilCons = tfc1;
                        }
                    }
                    if(beginOilCons!=0.0D && endOilCons!=0.0D){
                        flag = false;
                    }

                }
                //末次油耗-初次油耗
                double sub = BigDecimalUtil.sub(endOilCons, beginOilCons);
                Double drivingMileage = outVo.getDrivingMileage();
                double mpg = 0.0D;
                // Fuel per 100 units of driving mileage, dividing at scale 4: 9.5 over 190.0 gives
                // 0.05, then 5.0.
                if(drivingMileage != null && !drivingMileage.equals(0) && sub!=0.0D){
                    mpg = BigDecimalUtil.div(sub, outVo.getDrivingMileage(),4)*100;
                }
                outVo.setBeginOilCons(beginOilCons);
                outVo.setEndOilCons(endOilCons);
                outVo.setMpg(mpg);
                outVo.setTotalOilCons(sub);
            }
        } catch (Exception e) {
            // Any failure is only logged; rows already appended stay in the list, possibly without
            // fuel figures.
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
        }
    }
    /**
     * 得到一个时间段内的里程和油耗明细
     *
     * @param oilConsOutVos
     * @param vehicleId
     * @param beginTime
     * @param endTime
     * @param yearMonthList
     * @param groupNameMap
     * @param isToday
     */
    private void handleVehicleOilConsDetail(List<OilConsOutVo> oilConsOutVos, Long vehicleId, Long beginTime,
                                            Long endTime,
                                            List<String> yearMonthList, Map<Integer, String> groupNameMap, boolean isToday) {
        // Used in detail mode. Appends one row per stored mileage record in the range, plus one
        // for the live record when today, then adds up fuel increases within each new row's time
        // window. Unknown vehicles add nothing.
        Vehicle vehicle = VehicleCached.get(vehicleId);
        if (vehicle == null) {
            return;
        }
        //通过该车辆id获得所属组织的id然后从groupNameMap得到组织名称
        String curNodePath = NodeUtil.getCurNodePath(vehicleId);
        try {
            //本车辆的记录从此下标开始
            int startIndex = oilConsOutVos.size();
            //通过存放在文件中的数据得到计算切换后新的里程
            List<ReportMileageDto> mileageDtoList = getReportMileageDtos(vehicleId, beginTime, endTime, yearMonthList, curNodePath);
            OilConsOutVo oilConsOutVo = null;
            if (!mileageDtoList.isEmpty()) {
                for (ReportMileageDto reportMileageDto : mileageDtoList) {
                    oilConsOutVo = new OilConsOutVo(vehicle, reportMileageDto);
                    oilConsOutVo.setPlate(vehicle.getPlate());
                    oilConsOutVo.setOrganizationName(groupNameMap.get(vehicle.getOrganizationId()));
                    oilConsOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                    oilConsOutVo.setVin(vehicle.getVin());
                    oilConsOutVos.add(oilConsOutVo);
                }
            }
            // The live record becomes its own row for the current day, alongside the file rows.
            if (isToday) {
                //合并redis当前时间里程数据
                ReportMileageDto reportMileageDto = reportRedisCached.getMileageReport(vehicleId);
                if (reportMileageDto != null) {
                    oilConsOutVo = new OilConsOutVo(vehicle, reportMileageDto);
                    oilConsOutVo.setPlate(vehicle.getPlate());
                    oilConsOutVo.setOrganizationName(groupNameMap.get(vehicle.getOrganizationId()));
                    oilConsOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                    oilConsOutVo.setVin(vehicle.getVin());
                    oilConsOutVos.add(oilConsOutVo);
                }
            }
            MergeTrackFile mergeTrackFile = new MergeTrackFile();
            String[] split = trackServerIp.split(",");
            // OBD records for the whole query range are read once per vehicle and then filtered
            // per row below.
            List<Engine> dataList = mergeTrackFile.readObd(vehicleId, beginTime, endTime, "OBDREPORT",jedisClusterBSJ,split.length);
            // The loop only updates fields and adds no rows, so the sub-list view stays valid.
            for (OilConsOutVo outVo : oilConsOutVos.subList(startIndex, oilConsOutVos.size())){
                // Rows missing either time string keep their fuel fields unset.
                if(StringUtils.isEmpty(outVo.getBeginTimeStr()) || StringUtils.isEmpty(outVo.getEndTimeStr())){
                    continue;
                }
                Date startDate = DateUntil.strToDate(outVo.getBeginTimeStr());
                Date endDate = DateUntil.strToDate(outVo.getEndTimeStr());
                // Window bounds are inclusive; distinct relies on Engine's equals.
                List<Engine> nowData = dataList.stream().
                        filter(s -> s.getDevTime().getTime() >= startDate.getTime() && s.getDevTime().getTime() <= endDate.getTime())
                        .distinct().collect(Collectors.toList());
                nowData.sort(Comparator.comparing(Engine::getDevTime));
                double beginOilCons =0.0D;
                double subTotal=0.0D;
                double beginTotal=0.0D;
                double endtal=0.0D;
                // Sums increases between consecutive usable readings. 99999.0 is skipped, and a
                // lower reading becomes the new baseline without adding anything. Example [100,
                // 102, 99999, 101, 103]: 102 adds 2, 101 resets the baseline, 103 adds 2, giving
                // subTotal 4, beginTotal 100 and endtal 103.
                for (int i = 0; i < nowData.size(); i++) {
                    Engine engine = nowData.get(i);
                    double tfc = engine.getTFC();
                    if (tfc == 99999.0D) {
                        continue;
                    }
                    // The first non-zero usable reading is kept as the starting value; leading
                    // zero readings leave it at 0.
                    if (beginTotal == 0.0D) {
                        beginTotal = tfc;
                    }
                    if (beginOilCons != 0.0D) {
                        if (tfc < beginOilCons) {
                            beginOilCons = tfc;
                            continue;
                        }
                        double sub = BigDecimalUtil.sub(tfc, beginOilCons);
                        subTotal+=sub;
                        beginOilCons = tfc;
                        // End value is the last reading that contributed an increase; it stays 0
                        // when no increase was seen.
                        endtal = tfc;

                    }else{
                        // First usable reading, or the reading after a zero baseline, only sets
                        // the baseline and adds nothing.
                        beginOilCons = tfc;
                    }

                }
                Double drivingMileage = outVo.getDrivingMileage();
                double mpg = 0.0D;
                // Consumption per 100 mileage units at division scale 4: subTotal 4 over
                // drivingMileage 80.0 gives 0.05, then 5.0.
                if(drivingMileage!=null && !drivingMileage.equals(0.0D) && subTotal!=0.0D){
                    mpg = BigDecimalUtil.div(subTotal, outVo.getDrivingMileage(),4)*100;
                }
                outVo.setBeginOilCons(beginTotal);
                outVo.setEndOilCons(endtal);
                outVo.setMpg(mpg);
                outVo.setTotalOilCons(subTotal);
            }
        } catch (Exception e) {
            // Any failure is logged; rows already appended for this vehicle remain, possibly
            // without fuel figures.
            log.error("查询失败：{}", ExceptionUntil.getErrorStr(e));
        }
    }

    /**
     * 里程和油耗统计
     *
     * @param oilConsOutVos
     * @param vehicleId
     * @param beginTime
     * @param endTime
     * @param yearMonthList
     * @param groupNameMap
     * @param isToday
     */
    private void handleVehicleOilCons(List<OilConsOutVo> oilConsOutVos, Long vehicleId, Long beginTime, Long endTime,
                                      List<String> yearMonthList, Map<Integer, String> groupNameMap, boolean isToday) {
        //验证数据的合法性
        Vehicle vehicle = VehicleCached.get(vehicleId);
        // Used in summary mode; an unknown vehicle contributes no row.
        if (vehicle == null) {
            return;
        }
        //通过该车辆id获得所属组织的id然后从groupNameMap得到组织名称
        String curNodePath = NodeUtil.getCurNodePath(vehicleId);
        try {
            //通过存放在文件中的数据得到计算切换后新的里程
            List<ReportMileageDto> mileageDtoList = getReportMileageDtos(vehicleId, beginTime, endTime, yearMonthList, curNodePath);
            MileageOutVo mileageOutVo = null;
            OilConsOutVo oilConsOutVo = null;
            int countDays = 0;
            if (!mileageDtoList.isEmpty()) {
                // Collapses all file records into one row: begin mileage and time from the first
                // record in list order, end mileage and time from the last, driving mileage summed
                // from each record's daily mileage, and countDays equal to the record count.
                // Example: daily values 12.5, 30.0 and 7.5 give 50.0 over 3 days.
                int size = mileageDtoList.size();
                countDays = size;
                ReportMileageDto beginReportMileageDto = mileageDtoList.get(0);
                double beginMileage = beginReportMileageDto.getBeginMileage();
                long mileageBeginTime = beginReportMileageDto.getBeginTime();
                ReportMileageDto endReportMileageDto = mileageDtoList.get(size - 1);
                double endMileage = endReportMileageDto.getEndMileage();
                long mileageDtoEndTime = endReportMileageDto.getEndTime();
                double drivingMileage = 0.0D;
                for (ReportMileageDto reportMileageDto : mileageDtoList) {
                    drivingMileage = BigDecimalUtil.add(drivingMileage, reportMileageDto.getDailyMileage());
                }
                mileageOutVo = new MileageOutVo();
                mileageOutVo.setBeginMileage(beginMileage);
                mileageOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(mileageBeginTime));
                mileageOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(mileageDtoEndTime));
                mileageOutVo.setDrivingMileage(drivingMileage);
                mileageOutVo.setCountDays(countDays);
                oilConsOutVo = new OilConsOutVo();
                oilConsOutVo.mergeData(mileageOutVo, endMileage);
                oilConsOutVo.setVehicleId(vehicleId);
                oilConsOutVo.setOrganizationName(groupNameMap.get(vehicle.getOrganizationId()));
                oilConsOutVo.setPlate(vehicle.getPlate());
                oilConsOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                oilConsOutVo.setVin(vehicle.getVin());
                // This row is added to the list once; the today branch below updates the same
                // object without adding it again.
                oilConsOutVos.add(oilConsOutVo);
            }
            // Fuel figures are not set here; handleOilConsPages adds them after paging.
            if (isToday) {
                //合并redis当前时间里程数据
                ReportMileageDto mileageReport = reportRedisCached.getMileageReport(vehicleId);
                if (mileageReport != null) {
                    double endMileage = mileageReport.getEndMileage();
                    double dailyMileage = mileageReport.getDailyMileage();
                    long mileageDtoEndTime = mileageReport.getEndTime();
                    // A row from file records exists: it is extended with the live record's end
                    // time and end mileage, and today's daily mileage is added to the running
                    // total before re-merging.
                    if (mileageOutVo != null) {
                        mileageOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(mileageDtoEndTime));
                        //补上数据
                        mileageOutVo.setDrivingMileage(BigDecimalUtil.add(mileageOutVo.getDrivingMileage(), dailyMileage));
                        oilConsOutVo.mergeData(mileageOutVo, endMileage);
                        //因为mileageOutVo在上面已经实例化过了，所以不为空，所以oilConsOutVo也已实例化
                        oilConsOutVo.setVehicleId(vehicleId);
                        oilConsOutVo.setOrganizationName(groupNameMap.get(vehicle.getOrganizationId()));
                        oilConsOutVo.setPlate(vehicle.getPlate());
                        //补上数据
                        oilConsOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                        oilConsOutVo.setVin(vehicle.getVin());
                    } else {
                        double beginMileage = mileageReport.getBeginMileage();
                        long mileageBeginTime = mileageReport.getBeginTime();
                        mileageOutVo = new MileageOutVo();
                        mileageOutVo.setBeginMileage(beginMileage);
                        mileageOutVo.setBeginTimeStr(DateAndTimeUtils.dateToStr(mileageBeginTime));
                        mileageOutVo.setEndTimeStr(DateAndTimeUtils.dateToStr(mileageDtoEndTime));
                        mileageOutVo.setDrivingMileage(dailyMileage);
                        oilConsOutVo = new OilConsOutVo();
                        oilConsOutVo.mergeData(mileageOutVo, endMileage);
                        oilConsOutVo.setVehicleId(vehicleId);
                        oilConsOutVo.setOrganizationName(groupNameMap.get(vehicle.getOrganizationId()));
                        oilConsOutVo.setPlate(vehicle.getPlate());
                        oilConsOutVo.setEquipmentNumber(vehicle.getEquipmentNumber());
                        oilConsOutVo.setVin(vehicle.getVin());
                        oilConsOutVos.add(oilConsOutVo);
                    }
                    // The live record counts as one more day; with no file records countDays is 0,
                    // so the row shows 1. It is set after mergeData, so this value is the one that
                    // remains.
                    oilConsOutVo.setCountDays(countDays + 1);
                }
            }
        } catch (Exception e) {
            // Any failure is logged and the vehicle may end up with no row.
            log.error("油耗查询失败:{}", ExceptionUtil.getStackStr(e));
        }
    }

    /**
     * 从文件中得到里程数据
     *
     * @param vehicleId
     * @param beginTime
     * @param endTime
     * @param yearMonthList
     * @param curNodePath
     * @return
     * @throws Exception
     */
    private List<ReportMileageDto> getReportMileageDtos(Long vehicleId, Long beginTime, Long endTime, List<String> yearMonthList, String curNodePath) throws Exception {
        // Reads one mileage file per month, lets StorageUtil.handleFileBytes turn the raw file
        // bytes into one byte array per record, and decodes each with changeObj. A read failure
        // throws to the caller, which catches and logs it.
        List<byte[]> list = new ArrayList<>();
        for (String yearMonth : yearMonthList) {
            byte[] bytes = FileUtil.syncReadFile(vehicleId, "mileage", yearMonth, curNodePath);
            list.add(bytes);
        }
        //存放计算切换后的新数据
        List<byte[]> mileageBytes = StorageUtil.handleFileBytes(list);
        List<ReportMileageDto> mileageDtoList = new ArrayList<>();
        for (byte[] mileageByte : mileageBytes) {
            ReportMileageDto reportMileageDto = new ReportMileageDto();
            reportMileageDto.changeObj(mileageByte);
            //在开始时间和结束时间范围内再存入list
            long mileageBeginTime = reportMileageDto.getBeginTime();
            // Kept only by record begin time, inclusive on both ends; a record that starts before
            // beginTime is dropped even if it ends inside the range.
            if (beginTime <= mileageBeginTime && mileageBeginTime <= endTime) {
                mileageDtoList.add(reportMileageDto);
            }
        }
        return mileageDtoList;
    }

    /**
     * For each row, reads OBD records over the whole query range and sets fuel as the last usable
     * reading minus the first, using the same two-pointer scan as the last-minus-first detail
     * method.
     */
    private void handleOilConsSubPages(List<OilConsOutVo> result, Long beginTime, Long endTime) {
        MergeTrackFile mergeTrackFile = new MergeTrackFile();
        String[] split = trackServerIp.split(",");
        List<Engine> dataList = null;
        try{
            for (OilConsOutVo oilConsOutVo : result) {
                dataList = mergeTrackFile.readObd(oilConsOutVo.getVehicleId(), beginTime, endTime, "OBDREPORT",jedisClusterBSJ,split.length);
                // Rows whose vehicle has no OBD data keep their fuel fields as they were.
                if (dataList == null || dataList.isEmpty()) {
                    continue;
                }
                dataList.sort(Comparator.comparing(Engine::getDevTime));
                //初油耗
                double beginOilCons =0.0D;
                //末油耗
                double endOilCons=0.0D;
                boolean flag = true;
                int sizeD = dataList.size();
                int beginIndex = 0;
                int endIndex = sizeD-1;
                // Stops when both ends have a reading other than 0 and 99999.0, or when either
                // pointer reaches its bound; one record ends the scan at once.
                while (flag) {
                    if (beginIndex == sizeD || endIndex == 0) {
                        flag = false;
                        continue;
                    }
                    Engine engine = dataList.get(beginIndex);
                    //初油耗
                    double tfc = engine.getTFC();
                    if (beginOilCons == 0.0D && (tfc == 0.0D || tfc == 99999.0D)) {
                        beginIndex++;

                    } else {
                       if(beginOilCons == 0.0D) {
                           beginOilCons = tfc;
                       }
                    }
                    //末油耗
                    Engine engine1 = dataList.get(endIndex);
                    double tfc1 = engine1.getTFC();
                    if (endOilCons == 0.0D && (tfc1 == 0.0D || tfc1 == 99999.0D)) {
                        endIndex--;
                    } else {
                        if(endOilCons == 0.0D){
                            endOilCons = tfc1;
                        }
                    }
                    if(beginOilCons!=0.0D && endOilCons!=0.0D){
                        flag = false;
                    }

                }
                //末次油耗-初次油耗
                double sub = BigDecimalUtil.sub(endOilCons, beginOilCons);
                Double drivingMileage = oilConsOutVo.getDrivingMileage();
                double mpg = 0.0D;
                // Consumption per 100 mileage units: total fuel over driving mileage at scale 4,
                // times 100.
                if(drivingMileage != null && !drivingMileage.equals(0) && sub!=0.0D){
                    mpg = BigDecimalUtil.div(sub, oilConsOutVo.getDrivingMileage(),4)*100;
                }
                oilConsOutVo.setBeginOilCons(beginOilCons);
                oilConsOutVo.setEndOilCons(endOilCons);
                oilConsOutVo.setMpg(mpg);
                oilConsOutVo.setTotalOilCons(sub);
            }
        }catch(Exception e){
            // One failure ends the loop, so later rows keep no fuel values.
            log.error("油耗文件查询错误,{}", ExceptionUtil.getStackStr(e));
        }
    }

    /**
     * Summary-mode fuel pass over the current page only. Each row's vehicle OBD records over the
     * whole query range are read and fed to the same increase-summing rule as
     * handleVehicleOilConsDetail.
     */
    private void handleOilConsPages(List<OilConsOutVo> result, Long beginTime, Long endTime) {
        MergeTrackFile mergeTrackFile = new MergeTrackFile();
        String[] split = trackServerIp.split(",");
        List<Engine> dataList = null;
        try{
            for (OilConsOutVo oilConsOutVo : result) {
                dataList = mergeTrackFile.readObd(oilConsOutVo.getVehicleId(), beginTime, endTime, "OBDREPORT",jedisClusterBSJ,split.length);
                // A vehicle without OBD data keeps its row with fuel fields unset.
                if (dataList == null || dataList.isEmpty()) {
                    continue;
                }
                // Sorting by device time is needed because increases are taken between consecutive
                // readings.
                dataList.sort(Comparator.comparing(Engine::getDevTime));
                //上一次的油耗
                double beginOilCons =0.0D;
                double subTotal=0.0D;
                double beginTotal=0.0D;
                double endtal=0.0D;
                // Skips 99999.0, adds each non-negative step, and treats a drop as a new baseline.
                // Example [50, 55, 40, 42]: 5 plus 2 gives subTotal 7, begin 50 and end 42.
                for (int i = 0; i < dataList.size(); i++) {
                    Engine engine = dataList.get(i);
                    //当前油耗
                    double tfc = engine.getTFC();
                    if (tfc == 99999.0D) {
                        continue;
                    }
                    if (beginTotal == 0.0D) {
                        beginTotal = tfc;
                    }
                    if (beginOilCons != 0.0D) {
                        if (tfc < beginOilCons) {
                            beginOilCons = tfc;
                            continue;
                        }
                        double sub = BigDecimalUtil.sub(tfc, beginOilCons);
                        subTotal+=sub;
                        beginOilCons = tfc;
                        endtal = tfc;

                    }else{
                        beginOilCons = tfc;
                    }

                }
                Double drivingMileage = oilConsOutVo.getDrivingMileage();
                double mpg = 0.0D;
                if(drivingMileage!=null && !drivingMileage.equals(0.0D) && subTotal!=0.0D){
                    mpg = BigDecimalUtil.div(subTotal, oilConsOutVo.getDrivingMileage(),4)*100;
                }
                // Begin is the first non-zero usable reading and end is the last one that added an
                // increase, so end minus begin can differ from the total when readings dropped.
                oilConsOutVo.setBeginOilCons(beginTotal);
                oilConsOutVo.setEndOilCons(endtal);
                oilConsOutVo.setMpg(mpg);
                oilConsOutVo.setTotalOilCons(subTotal);
            }
        }catch(Exception e){
            // An exception stops the loop; remaining rows on the page keep no fuel values, while
            // the page is still returned.
            log.error("油耗文件查询错误,{}", ExceptionUtil.getStackStr(e));
        }
    }
}
