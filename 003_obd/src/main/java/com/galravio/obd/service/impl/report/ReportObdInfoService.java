/*
 * Serves the OBD diagnostic and OBD report (engine) queries, each as a paged view and as an
 * export, plus a paged monitor-log lookup by VIN. Each report method rejects a missing user and
 * picks a time window, using a default when a bound is missing. It checks that window against a
 * limit and checks the user's access to the organization. It then reads per-vehicle records
 * through MergeTrackFile with the Redis cluster client and the number of configured track server
 * entries. Every record is wrapped with its Vehicle into a view object and returned in a
 * PageJsonResult with a total. Paged organization queries count each vehicle first and read only
 * vehicles overlapping the page, while the export methods read everything and slice afterwards.
 */
package com.galravio.obd.service.impl.report;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.fileDB.MergeTrackFile;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.constonts.ReportConstant;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.gateway.baseInfo.MonitorLog;
import com.galravio.obd.gateway.common.DiagnosticObd;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.mapper.MonitorLogMapper;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.util.DataUtil;
import com.galravio.obd.vo.DiagnosticObdVo;
import com.galravio.obd.vo.EngineVo;
import com.galravio.obd.vo.MonitorLogVo;
import com.galravio.tools.DateUntil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

import redis.clients.bsj.JedisClusterBSJ;

/**
 * OBD报表实现类
 **/
@Service
public class ReportObdInfoService {
	/**
	 * Used only by the two export methods, to log a vehicle whose records could not be read.
	 */
	private final static Logger log= LoggerFactory.getLogger(ReportObdInfoService.class);
    /**
     * Each of the four report methods calls its checkOrganization before reading data;
     * getMonitorLog does not use it.
     */
    @Resource
    private  UserCommon userCommon;
    /**
     * Supplies the vehicle ids of an organization for the organization-wide branches.
     */
    @Resource
    private VehicleMapper vehicleMapper;
    /**
     * Redis cluster client handed to every MergeTrackFile size and read call.
     */
    @Autowired
    private JedisClusterBSJ jc;
    /**
     * Queried only by getMonitorLog, once for the page rows and once for the count.
     */
    @Resource
    private  MonitorLogMapper monitorLogMapper;
    /**
     * Comma-separated setting; the methods split it and pass on only the number of entries.
     */
    @Value("${TrackServerIp}")
	private String trackServerIp;

    /**
     * OBD诊断报表分页查询
     *
     * @param tokenUser      当前登录用户
     * @param organizationId 组织id
     */
    public PageJsonResult getDiagnosticReport(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception {
        // Spring's isEmpty(Object) is true for null, so this rejects a missing user before
        // anything is read.
        if (StringUtils.isEmpty(tokenUser)) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        // At least one of organization or vehicle must be given; which branch runs is decided
        // further down.
        if (organizationId == null && vehicleId == null) {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        List<DiagnosticObd> dataList = new ArrayList<>();
        List<DiagnosticObd> pageList = new ArrayList<>();
        List<DiagnosticObdVo> result = new ArrayList<>();
        MergeTrackFile mergeTrackFile = new MergeTrackFile();
        // Only ip.length is used, so a setting such as "a,b,c" passes 3 into each read.
        String[] ip=trackServerIp.split(",");
        // A new formatter per call, because SimpleDateFormat is not safe to share between threads
        // and this service is a singleton bean.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // If either bound is missing, both are replaced: end becomes now and start is 60 days
        // back, so a start given without an end is discarded.
        if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime)) {
            endTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", new Date());
            Calendar calendar = Calendar.getInstance();
            // Calendar is lenient, so taking 60 from the day of month rolls back across month
            // ends; 10 March becomes 9 January in a non-leap year.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 60);
            startTime = sdf.format(calendar.getTime());
        }
        // A caller-supplied time not in the yyyy-MM-dd HH:mm:ss pattern makes parse throw
        // ParseException, which propagates to the caller.
        Date timeBegin = sdf.parse(startTime);
        Date timeEnd = sdf.parse(endTime);
        // Span in milliseconds, checked against the configured maximum and against a reversed
        // range.
        long diffTime = timeEnd.getTime() - timeBegin.getTime();
        //OBD诊断信息查询时间限制60天
        if (diffTime > ReportConstant.DIFF_DOUBLE_TIME) {
            throw new ApiException(JsonResultEnum.GET_OBDDIAG_FAIL);
        }
        if (diffTime < 0) {
            throw new ApiException(JsonResultEnum.GET_OBDDIAG_TIME_FAIL);
        }
        int total = 0;
        //未指定车辆时，查询组织下所有车辆的数据
        if (vehicleId == null && organizationId != 0) {
            //校验该用户是否允许访问该组织
            userCommon.checkOrganization(tokenUser.getUserId(), organizationId);
            // 根据组织id获取车辆列表
            List<Long> vehicleList = vehicleMapper.getVehicleIdByOrganizationId(organizationId);
            // Vehicles come from the local VehicleCached in the order the mapper returned the ids,
            // and that order fixes the global record order used for paging.
            List<Vehicle> vehicleList1 = new LinkedList<Vehicle>();
            for (Long vId : vehicleList) {
                vehicleList1.add(VehicleCached.get(vId));
            }
            // Page window over all vehicles' records laid end to end. Example with page 2, size
            // 10, vehicles holding 6, 8 and 20 records: the window is positions 10 to 19. The
            // first vehicle is passed over, the second gives its records 4 to 7, and the third
            // gives its first 6.
            int startIndex = (pageNumber - 1) * pageSize;
            int endIndex = startIndex + pageSize;
            // Counts records already put on the page from earlier vehicles, so later vehicles fill
            // only what remains.
            int supSize = 0;

            // 按各车辆累计条数取出当前页的数据
            for (Vehicle vehicle : vehicleList1) {
    			// Counting first lets vehicles lying wholly before or after the page be passed
    			// over without reading their records.
    			int allSize=mergeTrackFile.readObdSize(vehicle.getVehicleId(),timeBegin.getTime(),timeEnd.getTime(), "OBDDIAG", jc,ip.length);
    			if (allSize == 0) {
					continue;
				}
    			// Added for every vehicle with data, even after the page is full, so total ends as
    			// the count over the whole organization.
    			total+=allSize;
    			// Offset within this vehicle where the page begins; with startIndex 10 and 6
    			// earlier records it is 4. It is 0 once the page began in an earlier vehicle.
    			int skip = Math.max(startIndex - (total - allSize), 0);
                // Reads only while the page still has room and its start lies within the records
                // counted so far; pageList serves only to measure how full the page is.
                if (!(pageList.size() < pageSize && startIndex <= total)) {
					continue;
				}
                List<DiagnosticObd> readDiag=mergeTrackFile.readDiag(vehicle.getVehicleId(),timeBegin.getTime(),timeEnd.getTime(), "OBDDIAG", jc, ip.length);
                  if (readDiag.isEmpty()) {
					continue;
				}
                  // This vehicle runs past the page end, so exactly pageSize - supSize records
                  // from skip complete the page; with 4 already taken, 6 are added. Afterwards
                  // pageList is full and later vehicles only add to total.
                  if (endIndex < total) {
                	  pageList.addAll(readDiag.subList(skip, skip + pageSize - supSize));
                      readDiag.subList(skip, skip + pageSize - supSize)
                              .stream()
                              .forEach(b -> {
                                  DiagnosticObdVo vo = new DiagnosticObdVo(b, vehicle);
                                  result.add(vo);
                              });
                      continue;
                  }
                  // The page began earlier and this vehicle has fewer records than are still
                  // needed, so all of them are taken and the loop moves on.
                  if (skip == 0 && readDiag.size() - (pageSize-supSize) < 0) {
                	  pageList.addAll(readDiag.subList(0, readDiag.size()));
                      readDiag.subList(0, readDiag.size()).stream().forEach(b -> {
                          DiagnosticObdVo vo = new DiagnosticObdVo(b, vehicle);
                          result.add(vo);
                      });
                      supSize+=readDiag.size();
                      continue;
                  }
                 // Remaining case: the page starts inside this vehicle, or the vehicle ends no
                 // later than the page does. Records from skip to the end are taken; skip 4 of 8
                 // adds 4, and supSize becomes 4.
                 int start=skip;
                 pageList.addAll(readDiag.subList(start, readDiag.size()));
                 readDiag.subList(start, readDiag.size()).stream().forEach(b -> {
                     DiagnosticObdVo vo = new DiagnosticObdVo(b, vehicle);
                     result.add(vo);
                 });
                 supSize+=(readDiag.size()-start);
            }
        } else {
            // Single-vehicle branch, also reached when no vehicle is given and the organization id
            // is 0.
            Vehicle vehicle = VehicleCached.get(vehicleId);
			if (vehicle == null) {
				throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
			}
			//校验该用户是否允许访问该车辆所属组织
			userCommon.checkOrganization(tokenUser.getUserId(), vehicle.getOrganizationId());
                if (trackServerIp!=null) {
                	// Reads every record in the range and takes the total before
                	// DataUtil.pagingByList keeps only the requested page.
                	dataList=mergeTrackFile.readDiag(vehicle.getVehicleId(),timeBegin.getTime(),timeEnd.getTime(), "OBDDIAG", jc,ip.length);
                    total = dataList.size();
                    dataList = DataUtil.pagingByList(dataList, pageSize, pageNumber);
                    dataList.stream().forEach(b -> {
                        DiagnosticObdVo vo = new DiagnosticObdVo(b, vehicle);
                        result.add(vo);
                    });
                }
        }
        // Number of records across all matching vehicles, not the size of the returned page.
        jsonResult.setTotal(total);
        jsonResult.setData(result);
        return jsonResult;
    }

    /**
     * OBD诊断报表导出数据查询
     *
     * @param tokenUser      当前登录用户
     * @param organizationId 组织id
     */
    public PageJsonResult getDiagnosticReportExport(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception {
        // Same user, parameter, 60-day default and range checks as the paged diagnostic query.
        if (StringUtils.isEmpty(tokenUser)) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        if (organizationId == null && vehicleId == null) {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        List<DiagnosticObd> dataList = new ArrayList<>();
        List<DiagnosticObdVo> obdVos = new ArrayList<>();
        List<DiagnosticObdVo> result = new ArrayList<>();
        MergeTrackFile mergeTrackFile = new MergeTrackFile();
        String[] ip=trackServerIp.split(",");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime)) {
            endTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", new Date());
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 60);
            startTime = sdf.format(calendar.getTime());
        }
        Date timeBegin = sdf.parse(startTime);
        Date timeEnd = sdf.parse(endTime);
        long diffTime = timeEnd.getTime() - timeBegin.getTime();
        //OBD诊断信息查询时间限制60天
        if (diffTime > ReportConstant.DIFF_DOUBLE_TIME) {
            throw new ApiException(JsonResultEnum.GET_OBDDIAG_FAIL);
        }
        if (diffTime < 0) {
            throw new ApiException(JsonResultEnum.GET_OBDDIAG_TIME_FAIL);
        }
        //未指定车辆时，查询组织下所有车辆的数据
        if (vehicleId == null && organizationId != 0) {
            //校验该用户是否允许访问该组织
            userCommon.checkOrganization(tokenUser.getUserId(), organizationId);
            // 根据组织id获取车辆列表
            List<Long> vehicleList = vehicleMapper.getVehicleIdByOrganizationId(organizationId);
            List<Vehicle> vehicleList1 = new LinkedList<Vehicle>();
            for (Long vId : vehicleList) {
                vehicleList1.add(VehicleCached.get(vId));
            }
            // Reads each vehicle in full. A vehicle whose read throws is logged and left out, so
            // the export still returns the others.
            for (Vehicle item : vehicleList1) {
                try {
                    // Reassigned for each vehicle; its records are copied into obdVos before the
                    // next read.
                    dataList = mergeTrackFile.readDiag(item.getVehicleId(), timeBegin.getTime(), timeEnd.getTime(), "OBDDIAG", jc, ip.length);
                    dataList.stream().forEach(b -> {
                        DiagnosticObdVo vo = new DiagnosticObdVo(b, item);
                        obdVos.add(vo);
                    });
                } catch (Exception e) {
                    log.error("批量获取组织下车辆OBD数据失败："+ExceptionUntil.getErrorStr(e));
                }
            }
        } else {
            Vehicle vehicle = VehicleCached.get(vehicleId);
            if (vehicle == null) {
                throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
            }
            //校验该用户是否允许访问该车辆所属组织
            userCommon.checkOrganization(tokenUser.getUserId(), vehicle.getOrganizationId());
                if (trackServerIp!=null) {
                    dataList = mergeTrackFile.readDiag(vehicle.getVehicleId(), timeBegin.getTime(), timeEnd.getTime(), "OBDDIAG", jc, ip.length);
                    dataList.stream().forEach(b -> {
                        DiagnosticObdVo vo = new DiagnosticObdVo(b, vehicle);
                        obdVos.add(vo);
                    });
                }
        }
        // All records are collected first, so the total counts everything before pagingByList
        // trims to the requested page.
        result.addAll(obdVos);
        jsonResult.setTotal(result.size());
        result = DataUtil.pagingByList(result, pageSize, pageNumber);
        jsonResult.setData(result);
        return jsonResult;
    }

    /**
     * OBD报表分页查询
     *
     * @param tokenUser      当前登录用户
     * @param organizationId 组织id
     */
    public PageJsonResult getObdReportInfo(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception {
        // Same flow as getDiagnosticReport but over OBDREPORT engine records, with a 30-day
        // default window and the DIFF_TIME limit.
        if (StringUtils.isEmpty(tokenUser)) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        if (organizationId == null && vehicleId == null) {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        List<Engine> dataList = new ArrayList<>();
        List<Engine> pageList = new ArrayList<>();
        List<EngineVo> result = new ArrayList<>();
        List<EngineVo> engineVos = new ArrayList<>();
        MergeTrackFile mergeTrackFile = new MergeTrackFile();
        String[] ipArr=trackServerIp.split(",");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime)) {
            endTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", new Date());
            Calendar calendar = Calendar.getInstance();
            // When either bound is missing, start is 30 days before now, rolling back across month
            // ends like the 60-day case.
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 30);
            startTime = sdf.format(calendar.getTime());
        }
        Date timeBegin = sdf.parse(startTime);
        Date timeEnd = sdf.parse(endTime);
        long diffTime = timeEnd.getTime() - timeBegin.getTime();
        //OBD报表信息查询时间限制30天
        if (diffTime > ReportConstant.DIFF_TIME) {
            throw new ApiException(JsonResultEnum.GET_OBDREPORT_FAIL);
        }
        if (diffTime < 0) {
            throw new ApiException(JsonResultEnum.GET_OBDREPORT_TIME_FAIL);
        }
        int total = 0;
        //未指定车辆时，查询组织下所有车辆的数据
        if (vehicleId == null && organizationId != 0) {
            //校验该用户是否允许访问该组织
            userCommon.checkOrganization(tokenUser.getUserId(), organizationId);
            // 根据组织id获取车辆列表
            List<Long> vehicleList = vehicleMapper.getVehicleIdByOrganizationId(organizationId);
            List<Vehicle> vehicleList1 = new LinkedList<Vehicle>();
            for (Long vId : vehicleList) {
                vehicleList1.add(VehicleCached.get(vId));
            }
            // Same end-to-end page window, offsets and fill counter as in the diagnostic query.
            int startIndex = (pageNumber - 1) * pageSize;
            int endIndex = startIndex + pageSize;
            int supSize = 0;

            // 按各车辆累计条数取出当前页的数据
            for (Vehicle vehicle : vehicleList1) {
    			// Counted with the OBDREPORT type so these totals line up with the records readObd
    			// returns below.
    			int allSize=mergeTrackFile.readObdSize(vehicle.getVehicleId(),timeBegin.getTime(),timeEnd.getTime(), "OBDREPORT", jc,ipArr.length);
    			if (allSize == 0) {
					continue;
				}
    			total+=allSize;
    			// Offset into this vehicle where the page begins; 0 once earlier vehicles have
    			// started the page.
    			int skip = Math.max(startIndex - (total - allSize), 0);
                // Stops reading once the page is full or its start lies beyond the records counted
                // so far.
                if (!(pageList.size() < pageSize && startIndex <= total)) {
					continue;
				}
                List<Engine> engines=mergeTrackFile.readObd(vehicle.getVehicleId(),timeBegin.getTime(),timeEnd.getTime(), "OBDREPORT", jc, ipArr.length);
                  if (engines.isEmpty()) {
					continue;
				}
                  // This vehicle extends past the page end, so it completes the page with pageSize
                  // - supSize records starting at skip.
                  if (endIndex < total) {
                	  pageList.addAll(engines.subList(skip, skip + pageSize - supSize));
                      engines.subList(skip, skip + pageSize - supSize)
                              .stream()
                              .forEach(b -> {
                            	  EngineVo vo = new EngineVo(b, vehicle);
                                  engineVos.add(vo);
                              });
                      continue;
                  }
                  // Page began earlier and this vehicle cannot fill it, so all of its records are
                  // added and supSize grows by their count.
                  if (skip == 0 && engines.size() - (pageSize-supSize) < 0) {
                	  pageList.addAll(engines.subList(0, engines.size()));
                	  engines.subList(0, engines.size()).stream().forEach(b -> {
                		  EngineVo vo = new EngineVo(b, vehicle);
                		  engineVos.add(vo);
                      });
                      supSize+=engines.size();
                      continue;
                  }
                 // The page begins inside this vehicle or the vehicle ends no later than the page,
                 // so records from skip to the end are added.
                 int start=skip;
                 pageList.addAll(engines.subList(start, engines.size()));
                 engines.subList(start, engines.size()).stream().forEach(b -> {
                     EngineVo vo = new EngineVo(b, vehicle);
                     engineVos.add(vo);
                 });
                 supSize+=(engines.size()-start);
            }
        } else {
            // Single-vehicle branch, also reached when no vehicle is given and the organization id
            // is 0.
            Vehicle vehicle = VehicleCached.get(vehicleId);
			if (vehicle == null) {
				throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
			}
			//校验该用户是否允许访问该车辆所属组织
			userCommon.checkOrganization(tokenUser.getUserId(), vehicle.getOrganizationId());
                if (trackServerIp!=null) {
                	// Total is taken from the full list before paging trims it to the requested
                	// page.
                	dataList=mergeTrackFile.readObd(vehicle.getVehicleId(),timeBegin.getTime(),timeEnd.getTime(), "OBDREPORT", jc,ipArr.length);
                    total = dataList.size();
                    dataList = DataUtil.pagingByList(dataList, pageSize, pageNumber);
                    dataList.stream().forEach(b -> {
                    	EngineVo vo = new EngineVo(b, vehicle);
                        engineVos.add(vo);
                    });
                }
        }
        jsonResult.setTotal(total);
        // engineVos already holds only the page here, so no further paging is applied.
        result.addAll(engineVos);
        jsonResult.setData(result);
        return jsonResult;
    }



    /**
     * OBD报表导出数据查询
     *
     * @param tokenUser      当前登录用户
     * @param organizationId 组织id
     */
    public PageJsonResult getObdReportInfoExport(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception {
        // Same user, parameter, 30-day default and range checks as getObdReportInfo.
        if (StringUtils.isEmpty(tokenUser)) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        if (organizationId == null && vehicleId == null) {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        List<Engine> dataList = new ArrayList<>();
        List<EngineVo> result = new ArrayList<>();
        List<EngineVo> engineVos = new ArrayList<>();
        MergeTrackFile mergeTrackFile = new MergeTrackFile();
        String[] ipArr=trackServerIp.split(",");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if (StringUtils.isEmpty(startTime) || StringUtils.isEmpty(endTime)) {
            endTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", new Date());
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 30);
            startTime = sdf.format(calendar.getTime());
        }
        Date timeBegin = sdf.parse(startTime);
        Date timeEnd = sdf.parse(endTime);
        long diffTime = timeEnd.getTime() - timeBegin.getTime();
        //OBD报表信息查询时间限制30天
        if (diffTime > ReportConstant.DIFF_TIME) {
            throw new ApiException(JsonResultEnum.GET_OBDREPORT_FAIL);
        }
        if (diffTime < 0) {
            throw new ApiException(JsonResultEnum.GET_OBDREPORT_TIME_FAIL);
        }
        //未指定车辆时，查询组织下所有车辆的数据
        if (vehicleId == null && organizationId != 0) {
            //校验该用户是否允许访问该组织
            userCommon.checkOrganization(tokenUser.getUserId(), organizationId);
            // 根据组织id获取车辆列表
            List<Long> vehicleList = vehicleMapper.getVehicleIdByOrganizationId(organizationId);
            List<Vehicle> vehicleList1 = new LinkedList<Vehicle>();
            for (Long vId : vehicleList) {
                vehicleList1.add(VehicleCached.get(vId));
            }
            // Each vehicle is read in full; one whose read throws is logged and skipped so the
            // rest still export.
            for (Vehicle item : vehicleList1) {
                try {
                    dataList = mergeTrackFile.readObd(item.getVehicleId(), timeBegin.getTime(), timeEnd.getTime(), "OBDREPORT", jc, ipArr.length);
                    dataList.stream().forEach(b -> {
                    	 EngineVo vo = new EngineVo(b, item);
                        engineVos.add(vo);
                    });
                } catch (Exception e) {
                    log.error("批量获取组织下车辆OBD数据失败：" + ExceptionUntil.getErrorStr(e));
                }
            }
        } else {
            Vehicle vehicle = VehicleCached.get(vehicleId);
            if (vehicle == null) {
                throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
            }
            //校验该用户是否允许访问该车辆所属组织
            userCommon.checkOrganization(tokenUser.getUserId(), vehicle.getOrganizationId());
                if (trackServerIp!=null) {
                    dataList = mergeTrackFile.readObd(vehicle.getVehicleId(), timeBegin.getTime(), timeEnd.getTime(), "OBDREPORT", jc, ipArr.length);
                    dataList.stream().forEach(b -> {
                        EngineVo vo = new EngineVo(b, vehicle);
                        engineVos.add(vo);
                    });
                }
        }
        // Full record count, taken before pagingByList cuts the list to the requested page.
        jsonResult.setTotal(engineVos.size());
        result.addAll(engineVos);
        result = DataUtil.pagingByList(result, pageSize, pageNumber);
        jsonResult.setData(result);
        return jsonResult;
    }

    /**
     * Unlike the report methods, this has no default window, no maximum span and no organization
     * check; paging happens in the database query.
     */
    public PageJsonResult getMonitorLog(TokenUser tokenUser, String startTime, String endTime, String vin, Integer pageNumber, Integer pageSize) throws Exception {
        if (StringUtils.isEmpty(tokenUser)) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        // Only the user with id 1 passes; any other logged-in user gets NOT_AUTH.
        if(tokenUser.getUserId() != 1){
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        // Only a null VIN is rejected; an empty string passes to the query.
        if (vin == null) {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        List<MonitorLog> dataList = new ArrayList<>();
        List<MonitorLogVo> result = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Without defaults, both times must be supplied in the yyyy-MM-dd HH:mm:ss pattern or
        // parsing fails.
        Date timeBegin = sdf.parse(startTime);
        Date timeEnd = sdf.parse(endTime);
        long diffTime = timeEnd.getTime() - timeBegin.getTime();

        // Only a reversed range is refused here.
        if (diffTime < 0) {
            throw new ApiException(JsonResultEnum.GET_OBDREPORT_TIME_FAIL);
        }
        // The times go into the query as the original strings; the parsed dates serve only the
        // order check.
        Map<String, Object> map = new HashMap<>();
        map.put("startTime", startTime);
        map.put("endTime", endTime);
        map.put("vin", vin);
        // Row offset of the page; page 3 with size 20 starts at row 40.
        map.put("starPage",(pageNumber - 1) * pageSize);
        map.put("pageSize", pageSize);

        dataList = monitorLogMapper.selectLogInfosPage(map);
        dataList.stream().forEach(b -> {
            MonitorLogVo vo = new MonitorLogVo(b);
            result.add(vo);
        });
        jsonResult.setData(result);
        // Count runs with the same map, so the total follows the same VIN and time filters as the
        // page rows.
        int count = monitorLogMapper.selectLogInfosPageCount(map);
        jsonResult.setTotal(count);
        return jsonResult;
    }
}
