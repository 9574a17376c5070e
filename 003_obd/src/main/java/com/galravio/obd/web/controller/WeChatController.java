/*
 * Serves the phone-side endpoints under /weChat: a login, plus adding and viewing a single
 * vehicle. The @Clear login checks its parameters here before calling UserService. The vehicle
 * handlers pass the bound TokenUser to VehicleService methods other than the ones
 * VehicleController uses, addWeVehicle and getVehicleById, and return their JsonResult unchanged.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.authorization.annotation.Clear;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.UserLoginVo;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.service.UserService;
import com.galravio.obd.service.VehicleService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/weChat")
@Authorization
public class WeChatController {

    private static final Logger log = LoggerFactory.getLogger(WeChatController.class);

    @Autowired
    private UserService userService;

    @Autowired
    private VehicleService vehicleService;

    /**
     * 微信端手机登入
     * @param userName
     * @param password
     * @return
     * @throws Exception
     */
    @Clear
    @PostMapping("/doLogin.json")
    public JsonResult doLogin(String userName, String password) throws Exception {
        // Spring's StringUtils.isEmpty rejects only null or an empty string, so a whitespace-only
        // value passes, unlike the isAnyBlank check on the /user login.
        if (StringUtils.isEmpty(userName) || StringUtils.isEmpty(password)) {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        // Login goes through selectInfoByUserName rather than the login method used by
        // UserController, and the returned view is wrapped as data.
        UserLoginVo user = userService.selectInfoByUserName(userName, password);
        JsonResult jsonResult = new JsonResult();
        jsonResult.setData(user);
        return jsonResult;
    }

    /**
     * 微信添加车辆
     * @param  user
     * @param  vehicle  
     * @return
     **/
    @PostMapping("/doAddVehicle.json")
    public JsonResult doAddVehicle(TokenUser user,Vehicle vehicle){
        // Uses addWeVehicle, not addVehicle, and returns its JsonResult as is.
        return vehicleService.addWeVehicle(user,vehicle);
    }

    /**
    *微信单个车辆信息查看
    * @param  user
    * @param  vehicleId  
    * @return
    **/
    @GetMapping("/doGetAddVehInfo.json")
    public JsonResult doGetAddVehInfo(TokenUser user,Integer vehicleId){
        // vehicleId is an Integer, so a missing value reaches the service as null.
        return vehicleService.getVehicleById(user,vehicleId);
    }
}
