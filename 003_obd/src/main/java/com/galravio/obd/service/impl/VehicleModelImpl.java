/*
 * Validates and stores vehicle model records through the mapper, and wraps each outcome in a
 * JsonResult. Adding and updating both run the shared checkVehicleModel validation first. If it
 * reports an error, they return code -1 with that message and never call the mapper. A mapper
 * exception is logged and rethrown as an ApiException carrying the FAIL code. The lookup returns
 * every model when the filter is blank and the matching models otherwise.
 */
package com.galravio.obd.service.impl;

import com.galravio.obd.commonTool.VehicleModelCommon;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.VehicleModel;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.mapper.VehicleModelMapper;
import com.galravio.obd.service.VehicleModelService;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class VehicleModelImpl implements VehicleModelService {
    private static final Logger log = LoggerFactory.getLogger(VehicleModelImpl.class);

    @Resource
    private VehicleModelMapper vehicleModelMapper;
    @Resource
    private VehicleModelCommon vehicleModelCommon;
    /**
     * 添加车辆型号
     * @param tokenUser
     * @param vehicleModel
     * @return
     */
    @Override
    public JsonResult addVehicleModel(TokenUser tokenUser, VehicleModel vehicleModel) {
        // On success this new result is returned with no field set, so the caller receives
        // JsonResult's default values.
        JsonResult jsonResult = new JsonResult();
        String model = vehicleModel.getModel();
        String error = vehicleModelCommon.checkVehicleModel(vehicleModel);
        // Any non-blank text from the checker means the input is invalid, while null, empty or
        // whitespace-only text means it passed.
        if (!StringUtils.isBlank(error)) {
            jsonResult.setMsg(error);
            jsonResult.setCode(-1);
            return jsonResult;
        }
        // 入库
        try {
            vehicleModelMapper.insertVehicleModel(vehicleModel);
        } catch (Exception e) {
            // Only the exception message is logged, and the ApiException is built from the FAIL
            // code alone, without the cause.
            log.error("添加车辆类型失败：{}", e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
        return jsonResult;
    }

    /**
     * 更新车辆型号
     * @param tokenUser
     * @param vehicleModel
     * @return
     */
    @Override
    public JsonResult updateVehicleModel(TokenUser tokenUser, VehicleModel vehicleModel) {
        JsonResult jsonResult = new JsonResult();
        String error = vehicleModelCommon.checkVehicleModel(vehicleModel);
        if (!StringUtils.isBlank(error)) {
            jsonResult.setCode(-1);
            jsonResult.setMsg(error);
            return jsonResult;
        }
        // 更新
        try {
            vehicleModelMapper.updateVehicleModel(vehicleModel);
        } catch (Exception e) {
            log.error("添加车辆类型失败：{}", e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
        return jsonResult;
    }

    /**
     * 获得车辆类型
     * @param tokenUser 用户
     * @param model 车辆型号
     */
    @Override
    public JsonResult getVehicleModel(TokenUser tokenUser, String model) {
        JsonResult jsonResult = new JsonResult();
        List<VehicleModel> vehicleModelList = new LinkedList<>();
        // Blank covers null, empty and whitespace-only input, so a filter of "  " lists every
        // model.
        if (StringUtils.isBlank(model)) {
            vehicleModelList = vehicleModelMapper.getAllVehicleModel();
        } else {
            vehicleModelList = vehicleModelMapper.getVehicleModelByModel(model);
        }
        jsonResult.setData(vehicleModelList);
        return jsonResult;
    }
}
