package com.galravio.obd.service;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.report.MileageInDto;
import com.galravio.obd.def.dto.report.NoxUnqualifiedInDto;
import com.galravio.obd.def.dto.report.OfflineVehicleInDto;
import com.galravio.obd.def.dto.report.OilConsInDto;
import com.galravio.obd.def.dto.report.UreaTankEmptyInDto;
import com.galravio.obd.global.PageJsonResult;

/**
 * Report queries; most take an organization id and an input dto, and all return paged results.
 */
public interface ReportCenterService {
	PageJsonResult getOfflineVehicle(Integer organizationId,OfflineVehicleInDto offlineVehicleInDto);
	PageJsonResult getMileage(Integer organizationId,MileageInDto offlineVehicleInDto);
	/**
	 * Paging is by pageNum and pageSize, unlike getAllVehicleInfoGather, which uses currentPage.
	 */
	PageJsonResult getObdReportInfo(TokenUser tokenUser, Integer organizationId, Long vehicleId, String phone, String plate, Integer pageNum, Integer pageSize)throws Exception;
	PageJsonResult getNoxUnqualified(Integer organizationId,NoxUnqualifiedInDto offlineVehicleInDto);
	PageJsonResult getIllegalDriving(Integer organizationId,NoxUnqualifiedInDto offlineVehicleInDto);
	PageJsonResult getMileageDetail(Integer organizationId,MileageInDto offlineVehicleInDto);
	PageJsonResult getNoxUnqualifiedDetail(Integer organizationId,NoxUnqualifiedInDto offlineVehicleInDto);
	PageJsonResult getIllegalDrivingDetail(Integer organizationId,NoxUnqualifiedInDto offlineVehicleInDto);
	PageJsonResult getDiagnosticReport(TokenUser tokenUser, Integer organizationId, Long vehicleId, String phone, String plate, Integer pageNum, Integer pageSize)throws Exception;
	PageJsonResult getUreaTankEmpty(Integer organizationId,UreaTankEmptyInDto ureaTankEmptyInDto);
	PageJsonResult getUreaTankEmptyDetail(Integer organizationId,UreaTankEmptyInDto ureaTankEmptyInDto);
	PageJsonResult getMonitorLog(TokenUser tokenUser, String phone, String email, String name, Integer pageNum, Integer pageSize) throws Exception;
	PageJsonResult getAllVehicleInfoGather(TokenUser tokenUser,Integer organizationId,Integer currentPage,Integer pageSize,Integer state,Integer type)throws Exception;
	PageJsonResult getOilCons(Integer organizationId, OilConsInDto oilConsInDto);

	/**
	 * Export variant with the same filters, paged by page and size.
	 */
	PageJsonResult getObdReportInfoExport(com.galravio.obd.def.dto.TokenUser tokenUser, Integer organizationId, Long vehicleId, String phone, String plate, Integer page, Integer size) throws Exception;

	PageJsonResult getDiagnosticReportExport(com.galravio.obd.def.dto.TokenUser tokenUser, Integer organizationId, Long vehicleId, String phone, String plate, Integer page, Integer size) throws Exception;

}
