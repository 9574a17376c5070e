package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.AdminUser;
import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.report.MileageInDto;
import com.galravio.obd.def.dto.report.NoxUnqualifiedInDto;
import com.galravio.obd.def.dto.report.OfflineVehicleInDto;
import com.galravio.obd.def.dto.report.OilConsInDto;
import com.galravio.obd.def.dto.report.UreaTankEmptyInDto;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.service.ReportCenterService;

import javax.annotation.Resource;

import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Authorization
@AdminUser
@RequestMapping("/reportCenter")
public class ReportCenterController {

    @Resource
    private ReportCenterService reportCenterService;

    /**
     * 离线车辆统计
     * @param token
     * @param offlineVehicleInDto
     * @return
     */
    @GetMapping("/offlineVehicle.json")
    public PageJsonResult getOfflineVehicle(TokenUser token,@Validated OfflineVehicleInDto offlineVehicleInDto) {

        // Only the caller's userId is passed, not the whole TokenUser as in getObdReportInfo and
        // the methods after it.
        return reportCenterService.getOfflineVehicle(token.getUserId(),offlineVehicleInDto);
    }

    /**
     * 里程统计
     * @param token
     * @param mileageInDto
     * @return
     */
    @GetMapping("/mileage.json")
    public PageJsonResult mileage(TokenUser token, @Validated MileageInDto mileageInDto) {

        return reportCenterService.getMileage(token.getUserId(),mileageInDto);
    }

    /**
     * 里程统计详情
     * @param token
     * @param mileageInDto
     * @return
     */
    @GetMapping("/mileage/detail.json")
    public PageJsonResult mileageDetail(TokenUser token, @Validated MileageInDto mileageInDto) {

        // The detail view reuses MileageInDto, so any change to its constraints affects both
        // mileage endpoints.
        return reportCenterService.getMileageDetail(token.getUserId(),mileageInDto);
    }

    /**
     * NOx不合格统计
     * @param token
     * @param noxUnqualifiedInDto
     * @return
     */
    @GetMapping("/noxUnqualified.json")
    public PageJsonResult getNoxUnqualified(TokenUser token, @Validated NoxUnqualifiedInDto noxUnqualifiedInDto) {

        return reportCenterService.getNoxUnqualified(token.getUserId(),noxUnqualifiedInDto);
    }

    /**
     * NOx不合格详情
     * @param token
     * @param noxUnqualifiedInDto
     * @return
     */
    @GetMapping("/noxUnqualified/detail.json")
    public PageJsonResult getNoxUnqualifiedDetail(TokenUser token, @Validated NoxUnqualifiedInDto noxUnqualifiedInDto) {

        return reportCenterService.getNoxUnqualifiedDetail(token.getUserId(),noxUnqualifiedInDto);
    }

    /**
     * 违规行驶统计
     * @param token
     * @param noxUnqualifiedInDto
     * @return
     */
    @GetMapping("/illegalDriving.json")
    public PageJsonResult getIllegalDriving(TokenUser token, @Validated NoxUnqualifiedInDto noxUnqualifiedInDto) {

        // Illegal-driving reports reuse NoxUnqualifiedInDto. Its validation rules are shared by
        // four endpoints.
        return reportCenterService.getIllegalDriving(token.getUserId(),noxUnqualifiedInDto);
    }

    /**
     * 违规行驶详情
     * @param token
     * @param noxUnqualifiedInDto
     * @return
     */
    @GetMapping("/illegalDriving/detail.json")
    public PageJsonResult getIllegalDrivingDetail(TokenUser token, @Validated NoxUnqualifiedInDto noxUnqualifiedInDto) {

        return reportCenterService.getIllegalDrivingDetail(token.getUserId(),noxUnqualifiedInDto);
    }

    /**
     * 尿素箱无料统计
     * @param token
     * @param ureaTankEmptyInDto
     * @return
     */
    @GetMapping("/ureaTankEmpty.json")
    public PageJsonResult getUreaTankEmpty(TokenUser token, @Validated UreaTankEmptyInDto ureaTankEmptyInDto) {

        return reportCenterService.getUreaTankEmpty(token.getUserId(),ureaTankEmptyInDto);
    }

    /**
     * 尿素箱无料详情
     * @param token
     * @param ureaTankEmptyInDto
     * @return
     */
    @GetMapping("/ureaTankEmpty/detail.json")
    public PageJsonResult getUreaTankEmptyDetail(TokenUser token, @Validated UreaTankEmptyInDto ureaTankEmptyInDto) {

        return reportCenterService.getUreaTankEmptyDetail(token.getUserId(),ureaTankEmptyInDto);
    }

    /**
     * 每日指令记录报表
     * @param user
     * @param organizationId
     * @param vehicleId
     * @param startTime
     * @param endTime
     * @param pageNumber
     * @param pageSize
     * @return
     * @throws Exception
     */
    @GetMapping("/getObdReportInfo.json")
    public PageJsonResult getObdReportInfo (TokenUser user, Integer organizationId, Long vehicleId, String startTime
            , String endTime, Integer pageNumber, Integer pageSize) throws Exception{

        // These parameters are not validated here. Time strings, null pageNumber and null pageSize
        // reach the service unchanged.
        return reportCenterService.getObdReportInfo(user,organizationId,vehicleId,startTime,endTime,pageNumber,pageSize);
    }

    /**
     *  obd记录报表
     * @param user
     * @param organizationId
     * @param vehicleId
     * @param startTime
     * @param endTime
     * @param pageNumber
     * @param pageSize
     * @return
     * @throws Exception
     */
    @GetMapping("/getDiagnosticReport.json")
    public PageJsonResult getDiagnosticReport (TokenUser user, Integer organizationId, Long vehicleId, String startTime
            , String endTime, Integer pageNumber, Integer pageSize) throws Exception{

        // This endpoint takes the same raw, unvalidated parameters as getObdReportInfo.
        return reportCenterService.getDiagnosticReport(user,organizationId,vehicleId,startTime,endTime,pageNumber,pageSize);
    }

    /**
     * 故障记录报表
     * @param user
     * @param startTime
     * @param endTime
     * @param vin
     * @param pageNumber
     * @param pageSize
     * @return
     * @throws Exception
     */
    @GetMapping("/getMonitorLog.json")
    public PageJsonResult getMonitorLog (TokenUser user, String startTime, String endTime,String vin, Integer pageNumber, Integer pageSize) throws Exception{

        // This report filters by vin instead of organization or vehicle id.
        return reportCenterService.getMonitorLog(user,startTime,endTime,vin,pageNumber,pageSize);
    }

    /**
     * 车辆监控实时信息汇总
     * @param user
     * @param organizationId
     * @param onlineType
     * @param issueType
     * @param pageNumber
     * @param pageSize
     * @return
     * @throws Exception
     */
    @GetMapping("/getAllVehicleInfoGather.json")
    public PageJsonResult getAllVehicleInfoGather (TokenUser user, Integer organizationId, Integer onlineType,Integer issueType, Integer pageNumber, Integer pageSize) throws Exception{

        // onlineType and issueType are passed on as given. Either may be null.
        return reportCenterService.getAllVehicleInfoGather(user,organizationId,onlineType,issueType,pageNumber,pageSize);
    }

    /**
     * 油耗统计
     * @param token
     * @param oilConsInDto
     * @return
     */
    @GetMapping("/oilCons.json")
    public PageJsonResult oilCons(TokenUser token, @Validated OilConsInDto oilConsInDto) {
        return reportCenterService.getOilCons(token.getUserId(),oilConsInDto);
    }
}
