/*
 * Declares report queries that all return a PageJsonResult. Ten take a plain user id and an input
 * dto and declare no checked exception. Six take a TokenUser with filter and page arguments and
 * declare throws Exception, which callers must handle.
 */
package com.galravio.obd.service;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.report.MileageInDto;
import com.galravio.obd.def.dto.report.NoxUnqualifiedInDto;
import com.galravio.obd.def.dto.report.OfflineVehicleInDto;
import com.galravio.obd.def.dto.report.OilConsInDto;
import com.galravio.obd.def.dto.report.UreaTankEmptyInDto;
import com.galravio.obd.global.PageJsonResult;

/**
 * Report queries; most take a user id and an input dto, and all return paged results.
 */
public interface ReportCenterService {
	PageJsonResult getOfflineVehicle(Integer userId,OfflineVehicleInDto offlineVehicleInDto);
	PageJsonResult getMileage(Integer userId,MileageInDto mileageInDto);
	/**
	 * Paging is by pageNumber and pageSize, the last two arguments, as in getAllVehicleInfoGather.
	 */
	PageJsonResult getObdReportInfo(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize)throws Exception;
	PageJsonResult getNoxUnqualified(Integer userId,NoxUnqualifiedInDto noxUnqualifiedInDto);
	/**
	 * Illegal-driving reports take NoxUnqualifiedInDto, so changing that dto changes the input of
	 * both the NOx and the illegal-driving reports.
	 */
	PageJsonResult getIllegalDriving(Integer userId,NoxUnqualifiedInDto noxUnqualifiedInDto);
	/**
	 * Mileage, NOx, illegal-driving and urea-tank summaries each have a Detail method taking the
	 * same dto type; the offline-vehicle and oil-consumption reports have none.
	 */
	PageJsonResult getMileageDetail(Integer userId,MileageInDto mileageInDto);
	PageJsonResult getNoxUnqualifiedDetail(Integer userId,NoxUnqualifiedInDto noxUnqualifiedInDto);
	PageJsonResult getIllegalDrivingDetail(Integer userId,NoxUnqualifiedInDto noxUnqualifiedInDto);
	PageJsonResult getDiagnosticReport(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize)throws Exception;
	PageJsonResult getUreaTankEmpty(Integer userId,UreaTankEmptyInDto ureaTankEmptyInDto);
	PageJsonResult getUreaTankEmptyDetail(Integer userId,UreaTankEmptyInDto ureaTankEmptyInDto);
	/**
	 * Filters by vin and a time range instead of by organization and vehicle ids.
	 */
	PageJsonResult getMonitorLog(TokenUser tokenUser, String startTime, String endTime, String vin, Integer pageNumber, Integer pageSize) throws Exception;
	/**
	 * Filters by organization together with onlineType and issueType, and takes no time range.
	 */
	PageJsonResult getAllVehicleInfoGather(TokenUser tokenUser,Integer organizationId,Integer onlineType,Integer issueType,Integer pageNumber,Integer pageSize)throws Exception;
	PageJsonResult getOilCons(Integer userId, OilConsInDto oilConsInDto);

	/**
	 * Export variant with the same filters, paged by pageNumber and pageSize.
	 */
	PageJsonResult getObdReportInfoExport(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception;

	/**
	 * Same parameter list as getDiagnosticReport, so both are called with identical arguments.
	 */
	PageJsonResult getDiagnosticReportExport(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception;

}
