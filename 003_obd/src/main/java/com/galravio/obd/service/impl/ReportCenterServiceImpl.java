/*
 * Gives report queries one entry point, handing each call unchanged to one of eight
 * report-specific services and returning their PageJsonResult as is. No validation, permission
 * check or reshaping happens here, so what happens on null or out-of-range arguments is up to the
 * target service. Methods that take a TokenUser pass the whole token on and declare Exception; the
 * others pass only a user id and a query DTO.
 */
package com.galravio.obd.service.impl;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.report.MileageInDto;
import com.galravio.obd.def.dto.report.NoxUnqualifiedInDto;
import com.galravio.obd.def.dto.report.OfflineVehicleInDto;
import com.galravio.obd.def.dto.report.OilConsInDto;
import com.galravio.obd.def.dto.report.UreaTankEmptyInDto;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.service.ReportCenterService;
import com.galravio.obd.service.impl.report.ReportIllegalDrivingService;
import com.galravio.obd.service.impl.report.ReportInstallationSummaryService;
import com.galravio.obd.service.impl.report.ReportMileageService;
import com.galravio.obd.service.impl.report.ReportNoxUnqualifiedService;
import com.galravio.obd.service.impl.report.ReportObdInfoService;
import com.galravio.obd.service.impl.report.ReportOfflineService;
import com.galravio.obd.service.impl.report.ReportOilConsService;
import com.galravio.obd.service.impl.report.ReportUreaTankEmptyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportCenterServiceImpl implements ReportCenterService {

    private static final Logger log = LoggerFactory.getLogger(ReportCenterServiceImpl.class);

    /**
     * Each injected service owns one report family. The paired summary and detail methods below
     * call the same service with the same DTO.
     */
    @Autowired
    private ReportOfflineService reportOfflineService;

    @Autowired
    private ReportMileageService reportMileageService;

    /**
     * NoxUnqualifiedInDto is also the input type for the illegal-driving reports, so changing it
     * affects both services.
     */
    @Autowired
    private ReportNoxUnqualifiedService reportNoxUnqualifiedService;

    @Autowired
    private ReportIllegalDrivingService reportIllegalDrivingService;

    /**
     * Backs five methods here: the OBD info report, the diagnostic report, the export of each, and
     * the monitor log.
     */
    @Autowired
    private ReportObdInfoService reportObdInfoService;

    @Autowired
    private ReportUreaTankEmptyService reportUreaTankEmptyService;

    @Autowired
    private ReportInstallationSummaryService reportInstallationSummaryService;

    @Autowired
    private ReportOilConsService reportOilConsService;

    @Override
    public PageJsonResult getOfflineVehicle(Integer userId, OfflineVehicleInDto offlineVehicleInDto) {
        return reportOfflineService.getOfflineVehicle(userId, offlineVehicleInDto);
    }

    /**
     * The mileage summary and getMileageDetail share MileageInDto; they differ only in which
     * service method runs.
     */
    @Override
    public PageJsonResult getMileage(Integer userId, MileageInDto mileageInDto) {
        return reportMileageService.getMileage(userId, mileageInDto);
    }

    @Override
    public PageJsonResult getNoxUnqualified(Integer userId, NoxUnqualifiedInDto noxUnqualifiedInDto) {
        return reportNoxUnqualifiedService.getNoxUnqualified(userId, noxUnqualifiedInDto);
    }

    /**
     * Illegal-driving queries reuse NoxUnqualifiedInDto rather than a type of their own.
     */
    @Override
    public PageJsonResult getIllegalDriving(Integer userId, NoxUnqualifiedInDto noxUnqualifiedInDto) {
        return reportIllegalDrivingService.getIllegalDriving(userId, noxUnqualifiedInDto);
    }

    @Override
    public PageJsonResult getMileageDetail(Integer userId, MileageInDto mileageInDto) {
        return reportMileageService.getMileageDetail(userId, mileageInDto);
    }

    @Override
    public PageJsonResult getNoxUnqualifiedDetail(Integer userId, NoxUnqualifiedInDto noxUnqualifiedInDto) {
        return reportNoxUnqualifiedService.getNoxUnqualifiedDetail(userId, noxUnqualifiedInDto);
    }

    @Override
    public PageJsonResult getIllegalDrivingDetail(Integer userId, NoxUnqualifiedInDto noxUnqualifiedInDto) {
        return reportIllegalDrivingService.getIllegalDrivingDetail(userId, noxUnqualifiedInDto);
    }

    @Override
    public PageJsonResult getObdReportInfo(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception {
        return reportObdInfoService.getObdReportInfo(tokenUser, organizationId, vehicleId, startTime, endTime, pageNumber, pageSize);
    }

    /**
     * The export call receives the same paging arguments as the list call; how they are applied is
     * left to ReportObdInfoService.
     */
    @Override
    public PageJsonResult getObdReportInfoExport(TokenUser tokenUser, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception {

        return reportObdInfoService.getObdReportInfoExport(tokenUser, organizationId, vehicleId, startTime, endTime, pageNumber, pageSize);
    }

    /**
     * The diagnostic report takes the same organization, vehicle, time-range and paging arguments
     * as the OBD info report and goes to the same service.
     */
    @Override
    public PageJsonResult getDiagnosticReport(TokenUser user, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception {
        return reportObdInfoService.getDiagnosticReport(user, organizationId, vehicleId, startTime, endTime, pageNumber, pageSize);

    }

    @Override
    public PageJsonResult getDiagnosticReportExport(TokenUser user, Integer organizationId, Long vehicleId, String startTime, String endTime, Integer pageNumber, Integer pageSize) throws Exception {
        return reportObdInfoService.getDiagnosticReportExport(user, organizationId, vehicleId, startTime, endTime, pageNumber, pageSize);
    }

    /**
     * The urea-tank summary and detail both go to ReportUreaTankEmptyService with the same DTO.
     */
    @Override
    public PageJsonResult getUreaTankEmpty(Integer userId, UreaTankEmptyInDto ureaTankEmptyInDto) {
        return reportUreaTankEmptyService.getUreaTankEmpty(userId, ureaTankEmptyInDto);
    }

    @Override
    public PageJsonResult getUreaTankEmptyDetail(Integer userId, UreaTankEmptyInDto ureaTankEmptyInDto) {
        return reportUreaTankEmptyService.getUreaTankEmptyDetail(userId, ureaTankEmptyInDto);
    }

    /**
     * The monitor log filters by vin and time range; unlike the OBD reports, it takes no
     * organization or vehicle id.
     */
    @Override
    public PageJsonResult getMonitorLog(TokenUser user, String startTime, String endTime, String vin, Integer pageNumber, Integer pageSize) throws Exception {
        return reportObdInfoService.getMonitorLog(user, startTime, endTime, vin, pageNumber, pageSize);
    }

    /**
     * onlineType and issueType are passed untouched to the installation summary service along with
     * the paging values.
     */
    @Override
    public PageJsonResult getAllVehicleInfoGather(TokenUser tokenUser, Integer organizationId, Integer onlineType, Integer issueType, Integer pageNumber, Integer pageSize) throws Exception {
        return reportInstallationSummaryService.getAllVehicleInfoGather(tokenUser, organizationId, onlineType, issueType, pageNumber, pageSize);
    }

    /**
     * Oil consumption has only a summary call here, with no detail counterpart.
     */
    @Override
    public PageJsonResult getOilCons(Integer userId, OilConsInDto oilConsInDto) {
        return reportOilConsService.getOilCons(userId, oilConsInDto);
    }
}
