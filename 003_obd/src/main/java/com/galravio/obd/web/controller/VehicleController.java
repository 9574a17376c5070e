/*
 * Serves the vehicle endpoints under /vehicle: add, update, delete, move and look up vehicles,
 * export them to a spreadsheet, download an import template, and import vehicles over several
 * requests. Most handlers pass their work to VehicleService and either return its JsonResult as is
 * or wrap its data. After importExcelVehicle uploads a file, getErrorVehicleMessage fetches the
 * rows in error using only the caller's user id. The client then sends corrections to
 * updateErrorVehicleMessage, stores the data through insertVehicleMessage, or discards it through
 * delCVehicle, so these calls share data the service keeps for each user. The two @Clear handlers
 * look up the caller from a sessionId parameter themselves.
 */
package com.galravio.obd.web.controller;

import com.alibaba.fastjson.JSON;
import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.authorization.annotation.Clear;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.config.excel.EasyExcelUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.WirelessVehicleExcelDto;
import com.galravio.obd.def.entity.CursorVehicle;
import com.galravio.obd.def.entity.ErrorInfoJson;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.service.VehicleService;
import com.galravio.obd.util.DateAndTimeUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 车辆接口
 */
@RestController
@RequestMapping("/vehicle")
@Authorization
public class VehicleController {

    private static final Logger log = LoggerFactory.getLogger(VehicleController.class);

    @Resource
    private VehicleService vehicleService;

    @Resource
    private UserCommon userCommon;

    @Resource
    private RedisCached redisCached;

    /**
     * Download name of the import template; downFile URL-encodes it into Content-Disposition so
     * the non-ASCII name fits in the header.
     */
    private static final String fileNameC = "车辆导入模板.xlsx";
    /**
     * Adds the same timestamp suffix as the user export, so each vehicle export gets a different
     * name.
     */
    private String getFileName(String fileName) {
        return fileName + DateAndTimeUtils.dateToStr(System.currentTimeMillis());
    }

    /**
    *车辆添加
    * @param  tokenUser
    * @param  vehicle  
    * @return
    **/
    @PostMapping("/doAddVehicle.json")
    public JsonResult addVehicle(TokenUser tokenUser, Vehicle vehicle) {
        // The service builds the whole JsonResult, and it is returned as is.
        return vehicleService.addVehicle(tokenUser, vehicle);
    }

    /**
     * 车辆信息修改
     **/
    @PostMapping("/doUpdateVehicle.json")
    public JsonResult updateVehicle(TokenUser tokenUser, Vehicle vehicle) {
        return vehicleService.updateVehicle(tokenUser, vehicle);
    }


    /**
     * 车辆信息删除
     *
     * @Param  tokenUser 当前用户的信息
     * @Param  plates 删除车辆的车牌
     * @return
     **/
    @PostMapping("/doDeleteVehicle.json")
    public JsonResult deleteVehicle(TokenUser tokenUser, String plates) {
        // plates is passed on as one unsplit string.
        return vehicleService.deleteVehicle(tokenUser, plates);
    }

    /**
    *查看单个车辆信息
    * @param  tokenUser
    * @param  vehicleId  车辆id
    * @return
    **/
    @GetMapping("/doSelectVehicleById.json")
    public JsonResult selectVehicleById(TokenUser tokenUser, long vehicleId) {
        JsonResult jsonResult = new JsonResult();
        // vehicleId is a primitive long, so a request without it fails at parameter binding
        // instead of arriving as null.
        jsonResult.setData(vehicleService.selectVehicleById(tokenUser, vehicleId));
        return jsonResult;
    }

    /**
     * 车辆转移
     **/
    @PostMapping("/doMoveVehicle.json")
    public JsonResult moveVehicle(TokenUser tokenUser, String plates, Integer organizationId) {
        // Moves the vehicles named in plates to organizationId and returns the service's result
        // unchanged.
        return vehicleService.moveVehicle(tokenUser, plates, organizationId);
    }

    /**
     * 点击条件查询按钮获取车辆实时状态的车辆信息
     * @Param  tokenUser
     * @Param  type
     * @Param  vehicleType
     * @return
     **/
    @GetMapping("/doGetVehicleByType.json")
    public JsonResult getVehicleByType(TokenUser tokenUser, Integer type, Integer vehicleType) {
        List<Vehicle> vehicleList = vehicleService.getVehicleByType(tokenUser, type, vehicleType);
        JsonResult jsonResult = new JsonResult();
        jsonResult.setData(vehicleList);
        // total is the size of the returned list, so all matching vehicles come back in one
        // response.
        jsonResult.setTotal(vehicleList.size());
        return jsonResult;
    }

    /**
     * 车辆信息的导出
     **/
    @Clear
    @GetMapping("/doWriteExcelVehicle.json")
    public JsonResult writeExcelVehicle(HttpServletResponse response, String sessionId, String organizationIds) throws FileNotFoundException {
        // Runs before the try block, so an invalid session propagates instead of becoming the -1
        // result.
        TokenUser tokenUser = userCommon.checkSessionId(sessionId);
        JsonResult jsonResult = new JsonResult();
        try {
            List<WirelessVehicleExcelDto> wirelessUserExcelDtoList = vehicleService.writeExcelVehicle(organizationIds, tokenUser);
            // 导出内容不为空给跳转,内容为空,返回导出信息为空提示;
            if (CollectionUtils.isNotEmpty(wirelessUserExcelDtoList)) {
                // Writes the rows as a workbook with a timestamped name; the message is set on the
                // JsonResult afterwards.
                EasyExcelUtil.writeExcel(response, wirelessUserExcelDtoList, getFileName("车辆信息"), "车辆信息", WirelessVehicleExcelDto.class);
                jsonResult.setMsg("导出成功");
            } else {
                jsonResult.setMsg("导出信息为空");
            }
            return jsonResult;
        } catch (Exception e) {
            // Every exception is caught and turned into code -1 with a failure message; nothing is
            // logged.
            jsonResult.setMsg("导出失败");
            jsonResult.setCode(-1);
            return jsonResult;
        }
    }

    /**
     * 车辆信息的导入
     **/
    @PostMapping("/doImportExcelVehicle.json")
    public JsonResult importExcelVehicle(MultipartFile multipartFile, Integer organizationId, TokenUser tokenUser) throws IOException {
        // The uploaded file, target organization and caller go to the service, which builds the
        // whole response.
        return vehicleService.importExcelVehicle(multipartFile, organizationId, tokenUser);
    }

    /**
     * 获取错误车辆信息
     **/
    @GetMapping("/doGetErrorVehicleMessage.json")
    public JsonResult getErrorVehicleMessage(TokenUser tokenUser) {
        JsonResult jsonResult = new JsonResult();
        // The error rows are looked up by the caller's user id alone.
        Map<String, Object> map = vehicleService.getErrorVehicleMessage(tokenUser.getUserId());
        jsonResult.setData(map);
        return jsonResult;
    }

    /** 修改车辆信息-存入数据库
     * @param  json
     * @return
     **/
    @PostMapping("/doUpdateErrorVehicleMessage.json")
    public JsonResult updateErrorVehicleMessage(String json, TokenUser tokenUser) {
        try {
            JsonResult jsonResult = new JsonResult();
            // json holds the corrected rows and the target organization. A null or malformed
            // string raises an exception, which the catch below turns into DATE_ERROR.
            ErrorInfoJson errorInfoJson = JSON.parseObject(json, ErrorInfoJson.class);
            List<CursorVehicle> cursorVehicleList = errorInfoJson.getCursorVehicle();
            Integer  organizationId = errorInfoJson.getOrganizationId();

            // Starts empty, so when no rows were sent the check below moves on to the insert
            // branch.
            List<CursorVehicle> cursorVehicles = new LinkedList<>();
            if (!CollectionUtils.isEmpty(cursorVehicleList)) {
                cursorVehicles = vehicleService.updateErrorVehicleMessage(cursorVehicleList, tokenUser, organizationId);
            }
            //存在异常信息
            if (CollectionUtils.isNotEmpty(cursorVehicles)) {
                // Rows still in error are returned with code -1. total is the number of rows
                // submitted, not the number still failing: sending 10 rows with 3 still failing
                // gives total 10 and 3 rows in data.
                jsonResult.setData(cursorVehicles);
                jsonResult.setCode(-1);
                jsonResult.setTotal(cursorVehicleList.size());
            } else {
            //不存在异常信息，存储有效信息
                int sum = vehicleService.insertVehicle(tokenUser, organizationId);
                // With no errors left, insertVehicle stores the valid rows for the organization,
                // and total is the count it returns.
                jsonResult.setTotal(sum);
            }
            return jsonResult;
        } catch (Exception e) {
            log.error("修改车辆信息失败："+e.getMessage());
            // Logs only the message and rethrows as DATE_ERROR, so the original exception type and
            // stack trace are not passed on.
            throw new ApiException(JsonResultEnum.DATE_ERROR);
        }
    }

    /**
    * 点击忽略存储车辆信息
    **/
    @PostMapping("/doInsertVehicleMessage.json")
    public JsonResult insertVehicleMessage(TokenUser tokenUser, Integer organizationId){
        JsonResult jsonResult = new JsonResult();
        // Stores what insertVehicle holds for this user and organization without sending
        // corrections, and reports the count as total.
        int sum = vehicleService.insertVehicle(tokenUser, organizationId);
        jsonResult.setTotal(sum);
        return jsonResult;
    }

    /**
    * 点击取消删除缓存车辆信息
    **/
    @PostMapping("/doDelCVehicle.json")
    public void delCVehicle(TokenUser tokenUser) {

        // Discards the caller's pending import data; nothing is returned.
        vehicleService.delCVehicle(tokenUser);
    }


    @GetMapping("/doDownFile.json")
    @Clear
    public void downFile(HttpServletResponse response,
                                 String sessionId) throws IOException {
        TokenUser tokenUser=redisCached.getUserInfo(sessionId);
        if (tokenUser == null){
            throw new ApiException(JsonResultEnum.LOGIN_EXIT);
        }
          // The template is read from muban/template.xlsx on the classpath, while the client sees
          // the name in fileNameC.
          ClassPathResource classPathResource=new ClassPathResource("muban/template.xlsx");
            InputStream inputStream=classPathResource.getInputStream();
            response.setContentType("application/xlsx");
        response.addHeader("Content-Disposition","attachment; filename="+ URLEncoder.encode(fileNameC,"UTF-8"));
        OutputStream outputStream =response.getOutputStream();
        int len=0;
        // Copies in chunks of 1024*1024 bytes until read returns -1 at the end of the stream.
        byte[] buffer = new byte[1024*1024];
        while ((len=inputStream.read(buffer))>0){
            outputStream.write(buffer,0,len);
        }
        // Flushes so the last chunk is sent to the client.
        outputStream.flush();
    }
}
