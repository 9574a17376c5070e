/*
 * Exposes the vehicle-model endpoints under /vehicleModel, which add, update and query models
 * through VehicleModelService and return the service's JsonResult unchanged. Unlike the other
 * controllers here, this class carries no @Authorization, and its query handler is also marked
 * @Clear.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.Clear;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.VehicleModel;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.service.VehicleModelService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 车型接口
 */
@RestController
@RequestMapping("/vehicleModel")
public class VehicleModelController {

    @Resource
    private VehicleModelService vehicleModelService;

    /**
    *车型添加
    * @param  tokenUser
    * @param  vehicleModel  
    * @return
    **/
    @PostMapping("/doAddVehicleModel.json")
    public JsonResult addVehicleModel(TokenUser tokenUser, VehicleModel vehicleModel) {
        // The bound VehicleModel goes to the service with the caller, and the response comes
        // entirely from the service.
        return vehicleModelService.addVehicleModel(tokenUser, vehicleModel);
    }

    /**
     * 车型信息修改
     **/
    @PostMapping("/doUpdateVehicleModel.json")
    public JsonResult updateVehicleModel(TokenUser tokenUser, VehicleModel vehicleModel) {
        return vehicleModelService.updateVehicleModel(tokenUser, vehicleModel);
    }

    /**
    *根据条件查询车型信息
    * @param  tokenUser
    * @param  model  
    * @return
    **/
    @Clear
    @GetMapping("/doGetVehicleModel.json")
    public JsonResult getVehicleModel(TokenUser tokenUser, String model) {
        // The caller and the model filter string go to the service as given.
        return vehicleModelService.getVehicleModel(tokenUser, model);
    }

}
