/*
 * Serves report data as spreadsheet downloads. Each GET handler looks up the caller from the
 * sessionId through RedisCached and throws ApiException when no user comes back. It then fetches
 * rows from ReportCenterService (or, for track data, from MonitoringController), maps each row to
 * an export VO and passes the list to EasyExcelUtil.writeExcel, which writes into the
 * HttpServletResponse under a time-stamped file name. The handlers share no mutable state; the
 * three injected beans are the only fields, and the only private helper is getFileName.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.config.excel.EasyExcelUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.report.MileageInDto;
import com.galravio.obd.def.dto.report.NoxUnqualifiedInDto;
import com.galravio.obd.def.dto.report.OfflineVehicleInDto;
import com.galravio.obd.def.dto.report.OilConsInDto;
import com.galravio.obd.def.dto.report.UreaTankEmptyInDto;
import com.galravio.obd.def.vo.VehicleIssueVo;
import com.galravio.obd.def.vo.report.MileageDetailOutVo;
import com.galravio.obd.def.vo.report.MileageOutVo;
import com.galravio.obd.def.vo.report.NoxUnqualifiedDetailOutVo;
import com.galravio.obd.def.vo.report.NoxUnqualifiedOutVo;
import com.galravio.obd.def.vo.report.OfflineVehicleOutVo;
import com.galravio.obd.def.vo.report.OilConsOutVo;
import com.galravio.obd.def.vo.report.UreaTankEmptyDetailOutVo;
import com.galravio.obd.def.vo.report.UreaTankEmptyOutVo;
import com.galravio.obd.def.vo.report.export.DiagnosticObdExportVo;
import com.galravio.obd.def.vo.report.export.IllegalDrivingDetailExportVo;
import com.galravio.obd.def.vo.report.export.IllegalDrivingExportVo;
import com.galravio.obd.def.vo.report.export.IssueExportVo;
import com.galravio.obd.def.vo.report.export.MileageDetailExportVo;
import com.galravio.obd.def.vo.report.export.MileageExportVo;
import com.galravio.obd.def.vo.report.export.NoxUnqualifiedDetailExportVo;
import com.galravio.obd.def.vo.report.export.NoxUnqualifiedExportVo;
import com.galravio.obd.def.vo.report.export.OfflineExportVo;
import com.galravio.obd.def.vo.report.export.OilConsExportTwoVo;
import com.galravio.obd.def.vo.report.export.OilConsExportVo;
import com.galravio.obd.def.vo.report.export.UreaTankEmptyDetailExportVo;
import com.galravio.obd.def.vo.report.export.UreaTankEmptyExportVo;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.service.ReportCenterService;
import com.galravio.obd.util.DateAndTimeUtils;
import com.galravio.obd.vo.DiagnosticObdVo;
import com.galravio.obd.vo.EngineExportVo;
import com.galravio.obd.vo.EngineVo;
import com.galravio.obd.vo.TrackInfoExportVo;
import com.galravio.obd.vo.TrackInfoVo;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/export")
public class ExportController {

    /**
     * Source of every report except track info; each handler reads the list of rows from the
     * returned PageJsonResult's data.
     */
    @Autowired
    private ReportCenterService reportCenterService;

    /**
     * Injected so getTrackInfoExport can call getVehicleTrackInfo as a plain method, reusing its
     * result rather than going through ReportCenterService.
     */
    @Autowired
    private MonitoringController monitoringController;


    /**
     * Turns the sessionId request parameter into a TokenUser; every handler calls it first and
     * treats a null result as an unknown session.
     */
    @Autowired
    private RedisCached redisCached;

    /**
     * Appends the current time, formatted by DateAndTimeUtils.dateToStr with the pattern
     * yyyyMMdd_HHmmss, to the base name, so exports made in different seconds get different names
     * while the sheet name stays plain.
     */
    private String getFileName(String fileName){
        return fileName+DateAndTimeUtils.dateToStr(System.currentTimeMillis(),"yyyyMMdd_HHmmss");
    }

    @GetMapping("/gatherExport.json")
    public void gatherExport(HttpServletResponse response, Integer organizationId, Integer onlineType, Integer issueType,String sessionId) throws Exception{
        // The user comes from the session cache, not from a bound TokenUser argument, so this
        // request must carry a valid sessionId parameter.
        TokenUser user = redisCached.getUserInfo(sessionId);
        if(user == null ){
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        // Unlike most handlers here, the whole TokenUser goes to the service rather than just its
        // id, along with the three optional filters, which may be null.
        PageJsonResult jsonResult = reportCenterService.getAllVehicleInfoGather(user,organizationId,onlineType,issueType,0,0);
        Object data = jsonResult.getData();
        if(data != null){
            // The cast is unchecked: the service must put a List of VehicleIssueVo in data, and a
            // mismatch only fails when an element is read below. When data is null, nothing is
            // written and the response has no body.
            List<VehicleIssueVo> issueVos = (List<VehicleIssueVo>) data;
            List<IssueExportVo> issueExportVos = new ArrayList<>();
            issueVos.stream().forEach(item->{
                IssueExportVo issueExportVo = new IssueExportVo(item);
                issueExportVos.add(issueExportVo);
            });
            // The same text serves as the base file name and the sheet name; IssueExportVo.class
            // supplies the column layout.
            EasyExcelUtil.writeExcel(response,issueExportVos,getFileName("设备安装汇总"),"设备安装汇总",IssueExportVo.class);
        }
    }

    @GetMapping("/offline.json")
    public void offline(OfflineVehicleInDto offlineVehicleInDto, HttpServletResponse response, String sessionId){
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();
        // Only the user id is passed on; the filters and paging come from the query parameters
        // bound into offlineVehicleInDto.
        PageJsonResult jsonResult = reportCenterService.getOfflineVehicle(userId, offlineVehicleInDto);
        Object data = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<OfflineVehicleOutVo> offlineVehicleOutVoList = (List<OfflineVehicleOutVo>) data;
            // Each row is converted by its own convertToOfflineExport, and the output list keeps
            // the service's order.
            List<OfflineExportVo> offlineExportVoList = offlineVehicleOutVoList.stream().map(OfflineVehicleOutVo::convertToOfflineExport).collect(Collectors.toList());
            EasyExcelUtil.writeExcel(response, offlineExportVoList, getFileName("离线报表"), "离线报表", OfflineExportVo.class);
        }
    }

    @GetMapping("/mileage.json")
    public void mileage(MileageInDto mileageInDto, HttpServletResponse response,String sessionId) {
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();
        // Summary mileage rows; the detail route below uses the same MileageInDto but calls
        // getMileageDetail and a different export type.
        PageJsonResult jsonResult = reportCenterService.getMileage(userId, mileageInDto);
        Object data = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<MileageOutVo> mileageOutVoList = (List<MileageOutVo>) data;
            List<MileageExportVo> mileageExportVoList = new ArrayList<>();
            // A plain loop with convertToExport, one export row per service row, in order.
            for(MileageOutVo mileageOutVo : mileageOutVoList) {
                mileageExportVoList.add(mileageOutVo.convertToExport());
            }

            EasyExcelUtil.writeExcel(response, mileageExportVoList, getFileName("里程报表"), "里程报表", MileageExportVo.class);
        }
    }

    @GetMapping("/mileage/detail.json")
    public void mileageDetail(MileageInDto mileageInDto, HttpServletResponse response,String sessionId) {
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();
        // Same input binding as the summary export; only the service call, row types and sheet
        // name differ.
        PageJsonResult jsonResult = reportCenterService.getMileageDetail(userId, mileageInDto);
        Object data = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<MileageDetailOutVo> mileageOutVoList = (List<MileageDetailOutVo>) data;
            List<MileageDetailExportVo> mileageDetailExportVoList = new ArrayList<>();
            for(MileageDetailOutVo mileageOutVo : mileageOutVoList) {
                mileageDetailExportVoList.add(mileageOutVo.convertToExport());
            }

            EasyExcelUtil.writeExcel(response, mileageDetailExportVoList, getFileName("里程报表明细"), "里程报表明细", MileageDetailExportVo.class);
        }
    }

    /**
     * 导出 NOx排放不合格报表
     *
     * @param noxUnqualifiedInDto
     * @param response
     * @param sessionId
     */
    @GetMapping("/noxUnqualified.json")
    public void getNoxUnqualified(NoxUnqualifiedInDto noxUnqualifiedInDto, HttpServletResponse response,String sessionId) {
        // Same session check and user-id hand-off as the other report exports; the NOx query
        // fields are bound into noxUnqualifiedInDto.
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();
        PageJsonResult jsonResult = reportCenterService.getNoxUnqualified(userId, noxUnqualifiedInDto);
        Object data = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<NoxUnqualifiedOutVo> noxUnqualifiedOutVoList = (List<NoxUnqualifiedOutVo>) data;
            List<NoxUnqualifiedExportVo> noxUnqualifiedExportVoList = new ArrayList<>();
            for(NoxUnqualifiedOutVo noxUnqualifiedOutVo : noxUnqualifiedOutVoList) {
                // convertToNoxExport maps one summary row; no fields are added here, unlike the
                // detail export below.
                noxUnqualifiedExportVoList.add(noxUnqualifiedOutVo.convertToNoxExport());
            }
            EasyExcelUtil.writeExcel(response, noxUnqualifiedExportVoList, getFileName("疑似NOx不合格报表"), "疑似NOx不合格报表", NoxUnqualifiedExportVo.class);
        }
    }

    /**
     * The tokenUser parameter plays no part in the lookup; the user still comes from the sessionId
     * cache.
     */
    @GetMapping("/noxUnqualified/detail.json")
    public void getNoxUnqualifiedDetail(TokenUser tokenUser, NoxUnqualifiedInDto noxUnqualifiedInDto, HttpServletResponse response,String sessionId) {
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();
        PageJsonResult jsonResult = reportCenterService.getNoxUnqualifiedDetail(userId, noxUnqualifiedInDto);
        Object resultData = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<NoxUnqualifiedDetailOutVo> noxUnqualifiedOutVoList = (List<NoxUnqualifiedDetailOutVo>) resultData;
            List<NoxUnqualifiedDetailExportVo> list = new ArrayList<NoxUnqualifiedDetailExportVo>();
            for (NoxUnqualifiedDetailOutVo param : noxUnqualifiedOutVoList) {
                NoxUnqualifiedDetailExportVo exportVo = param.convertToNoxExport();
                // Every detail row gets the same fixed alarm type label after conversion,
                // overwriting anything convertToNoxExport set.
                exportVo.setAlarmType("疑似Nox不合格");
                list.add(exportVo);
            }
            EasyExcelUtil.writeExcel(response, list, getFileName("疑似NOx不合格报表明细"), "疑似NOx不合格报表明细", NoxUnqualifiedDetailExportVo.class);
        }
    }

    /**
     * 导出 违规行驶报表
     * @param noxUnqualifiedInDto
     * @param response
     * @param sessionId
     */
    @GetMapping("/illegalDriving.json")
    public void getIllegalDrivingDetail(NoxUnqualifiedInDto noxUnqualifiedInDto, HttpServletResponse response,String sessionId) {
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();
        // Illegal driving reuses the NOx input DTO and, below, the NOx summary row type; only the
        // service call and convertToIllegalExport differ.
        PageJsonResult jsonResult = reportCenterService.getIllegalDriving(userId, noxUnqualifiedInDto);
        Object data = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<NoxUnqualifiedOutVo> noxUnqualifiedOutVoList = (List<NoxUnqualifiedOutVo>) data;
            List<IllegalDrivingExportVo> illegalDrivingExportVoList = new ArrayList<>();
            for(NoxUnqualifiedOutVo noxUnqualifiedOutVo : noxUnqualifiedOutVoList) {
                illegalDrivingExportVoList.add(noxUnqualifiedOutVo.convertToIllegalExport());
            }
            EasyExcelUtil.writeExcel(response, illegalDrivingExportVoList, getFileName("违规行驶报表"), "违规行驶报表", IllegalDrivingExportVo.class);
        }
    }


    /**
     * Despite its name, this method serves the detail route; the summary route above is handled by
     * getIllegalDrivingDetail.
     */
    @GetMapping("/illegalDriving/detail.json")
    public void getIllegalDriving(NoxUnqualifiedInDto noxUnqualifiedInDto, HttpServletResponse response,String sessionId) {
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();
        PageJsonResult jsonResult = reportCenterService.getIllegalDrivingDetail(userId, noxUnqualifiedInDto);
        Object resultData = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<NoxUnqualifiedDetailOutVo> noxUnqualifiedOutVoList = (List<NoxUnqualifiedDetailOutVo>) resultData;
            List<IllegalDrivingDetailExportVo> list = new ArrayList<IllegalDrivingDetailExportVo>();
            for (NoxUnqualifiedDetailOutVo param : noxUnqualifiedOutVoList) {
                // Unlike the NOx detail export, no alarm type is set here; the row is used as
                // convertToIllegalExport returns it.
                IllegalDrivingDetailExportVo exportVo = param.convertToIllegalExport();
                list.add(exportVo);
            }
            EasyExcelUtil.writeExcel(response, list, getFileName("违规行驶报表明细"), "违规行驶报表明细", IllegalDrivingDetailExportVo.class);
        }
    }

    @GetMapping("/getObdReport.json")
    public void getObdReport(HttpServletResponse response,
                                          String sessionId,
                                          Integer organizationId,
                                          Long vehicleId,
                                          String startTime,
                                          String endTime) throws Exception{
        TokenUser user = redisCached.getUserInfo(sessionId);
        // Spring's StringUtils.isEmpty(Object) is true for null or an empty string, so for a
        // TokenUser it rejects only a missing user.
        if(StringUtils.isEmpty(user)) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }

        // Takes the whole TokenUser plus organization, vehicle and the start and end strings as
        // given; the two trailing zeros match the ones passed in gatherExport and
        // getDiagnosticReport.
        PageJsonResult result = reportCenterService.getObdReportInfoExport(user, organizationId, vehicleId, startTime, endTime,0,0);
        Object data = result.getData();
        if(data != null){
            List<EngineVo> engineVoList = (List<EngineVo>) data;
            List<EngineExportVo> engineExportVos = new ArrayList<>();
            engineVoList.stream().forEach(item->{
                EngineExportVo exportVo =new EngineExportVo();
                // The export VO fills itself from the EngineVo through anliseData, so column
                // mapping lives in EngineExportVo, not here.
                exportVo.anliseData(item);
                engineExportVos.add(exportVo);
            });
            EasyExcelUtil.writeExcel(response,engineExportVos,getFileName("OBD历史报表"),"OBD历史报表",EngineExportVo.class);
        }
    }

    @GetMapping("/getDiagnosticReport.json")
    public void getDiagnosticReport(HttpServletResponse response,
                                    String sessionId,
                                    Integer organizationId,
                                    Long vehicleId,
                                    String startTime,
                                    String endTime) throws Exception{
        TokenUser user = redisCached.getUserInfo(sessionId);
        if(StringUtils.isEmpty(user)) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }

        // Same argument shape as getObdReport, but rows come back as DiagnosticObdVo and go
        // through DiagnosticObdExportVo.anliseData.
        PageJsonResult result = reportCenterService.getDiagnosticReportExport(user, organizationId, vehicleId, startTime, endTime,0,0);
        Object data = result.getData();
        if(data != null){
            List<DiagnosticObdVo> diagnosticObdVos = (List<DiagnosticObdVo>) data;
            List<DiagnosticObdExportVo> diagnosticObdExportVos = new ArrayList<>();
            diagnosticObdVos.stream().forEach(item->{
                DiagnosticObdExportVo obdExportVo =new DiagnosticObdExportVo();
                obdExportVo.anliseData(item);
                diagnosticObdExportVos.add(obdExportVo);
            });
            EasyExcelUtil.writeExcel(response,diagnosticObdExportVos,getFileName("OBD诊断信息报表"),"OBD诊断信息报表",DiagnosticObdExportVo.class);
        }
    }

    @GetMapping("/getTrackInfoExport.json")
    public void getTrackInfoExport(HttpServletResponse response,
                                   String sessionId,
                                    Long vehicleId,
                                    String startTime,
                                    String endTime,
                                    Integer posStatus,
                                    Integer stopStatus) throws Exception{
        TokenUser user = redisCached.getUserInfo(sessionId);
        if(StringUtils.isEmpty(user)) {
            // Same null check as the other handlers, with a different message text.
            throw new ApiException(JsonResultEnum.FAIL,"未登录系统");
        }

        // Called as an ordinary Java method, so none of MonitoringController's request-parameter
        // binding runs; the user and all filters must be passed explicitly, and its JsonResult
        // data is expected to be a List of TrackInfoVo.
        JsonResult result = monitoringController.getVehicleTrackInfo(user,vehicleId,startTime,endTime,posStatus,stopStatus);
        Object data = result.getData();
        if(data != null){
            List<TrackInfoVo> trackInfoVos = (List<TrackInfoVo>) data;
            List<TrackInfoExportVo> infoExportVos = new ArrayList<>();
            trackInfoVos.stream().forEach(item->{
                TrackInfoExportVo exportVo = new TrackInfoExportVo();
                // Each track row is copied through anliseDate (spelled with a final e here, unlike
                // the engine and diagnostic exports) and written in service order.
                exportVo.anliseDate(item);
                infoExportVos.add(exportVo);
            });
            EasyExcelUtil.writeExcel(response,infoExportVos,getFileName("轨迹信息"),"轨迹信息",TrackInfoExportVo.class);
        }
    }

    @GetMapping("/ureaTankEmpty.json")
    public void getUreaTankEmpty(@Validated UreaTankEmptyInDto ureaTankEmptyInDto, HttpServletResponse response,String sessionId) {
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();
        PageJsonResult jsonResult = reportCenterService.getUreaTankEmpty(userId, ureaTankEmptyInDto);
        Object data = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<UreaTankEmptyOutVo> midResultList = (List<UreaTankEmptyOutVo>) data;
            List<UreaTankEmptyExportVo> ureaTankEmptyExportVoList = new ArrayList<>();
            for(UreaTankEmptyOutVo midResult : midResultList) {
                // The urea summary row type also names its converter convertToNoxExport; it yields
                // UreaTankEmptyExportVo, matching the class passed to writeExcel.
                ureaTankEmptyExportVoList.add(midResult.convertToNoxExport());
            }
            EasyExcelUtil.writeExcel(response, ureaTankEmptyExportVoList, getFileName("尿素箱空报表"), "尿素箱空报表", UreaTankEmptyExportVo.class);
        }
    }

    @GetMapping("/ureaTankEmpty/detail.json")
    public void getUreaTankEmptyDetail(@Validated UreaTankEmptyInDto ureaTankEmptyInDto, HttpServletResponse response,String sessionId) {
        TokenUser userInfo = redisCached.getUserInfo(sessionId);
        if (userInfo == null) {
            throw new ApiException(JsonResultEnum.FAIL,"用户信息错误");
        }
        Integer userId = userInfo.getUserId();

        PageJsonResult jsonResult = reportCenterService.getUreaTankEmptyDetail(userId, ureaTankEmptyInDto);
        Object resultData = jsonResult.getData();
        if (jsonResult.getData() != null) {
            List<UreaTankEmptyDetailOutVo> ureaTankEmptyDetailOutVoList = (List<UreaTankEmptyDetailOutVo>) resultData;
            List<UreaTankEmptyDetailExportVo> resultList = new ArrayList<UreaTankEmptyDetailExportVo>();
            for (UreaTankEmptyDetailOutVo param : ureaTankEmptyDetailOutVoList) {
                UreaTankEmptyDetailExportVo exportVo = param.convertToNoxExport();
                // As in the NOx detail export, every row gets one fixed alarm type label after
                // conversion.
                exportVo.setAlarmType("尿素箱空");
                resultList.add(exportVo);
            }
            EasyExcelUtil.writeExcel(response, resultList, getFileName("尿素箱空报表明细"), "尿素箱空报表明细", UreaTankEmptyDetailExportVo.class);
        }
    }

    
    @GetMapping("/getOilConsExport.json")
    public void getOilConsExport(HttpServletResponse response, String sessionId, OilConsInDto oilConsInDto) throws Exception {
        TokenUser user = redisCached.getUserInfo(sessionId);
        if(StringUtils.isEmpty(user)) {
            throw new ApiException(JsonResultEnum.FAIL,"未登录系统");
        }

        // Only the user id is passed; findType is read from the same DTO afterwards to choose the
        // sheet layout.
        PageJsonResult result = reportCenterService.getOilCons(user.getUserId(),oilConsInDto);
        Object resultData = result.getData();
        if(result.getData() != null) {
            List<OilConsOutVo> oilConsOutVos = (List<OilConsOutVo>) resultData;
            Integer findType = oilConsInDto.getFindType();
            // findType 0 writes rows through OilConsExportTwoVo.anliseDate under the 油耗报表 name; 1
            // writes them through OilConsExportVo.setProperties under 油耗明细报表; any other value
            // matches neither branch, so no file is written.
            if(findType == 0) {
                List<OilConsExportTwoVo> list = new ArrayList<>();
                for(OilConsOutVo param : oilConsOutVos) {
                    OilConsExportTwoVo exportVo = new OilConsExportTwoVo();
                    exportVo.anliseDate(param);
                    list.add(exportVo);
                }
                EasyExcelUtil.writeExcel(response,list,getFileName("油耗报表"),"油耗报表",OilConsExportTwoVo.class);
            } else if (findType == 1) {
                List<OilConsExportVo> list = new ArrayList<>();
                for(OilConsOutVo oilConsOutVo : oilConsOutVos) {
                    OilConsExportVo exportVo = new OilConsExportVo();
                    exportVo.setProperties(oilConsOutVo);
                    list.add(exportVo);
                }
                EasyExcelUtil.writeExcel(response, list, getFileName("油耗明细报表"), "油耗明细报表", OilConsExportVo.class);
            }

        }
    }
}
