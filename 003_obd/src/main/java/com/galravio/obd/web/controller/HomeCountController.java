/*
 * Returns home-page statistics as JSON. Both handlers read only the user id from the TokenUser
 * argument, pass it to HomePageService and return its result unchanged for serialization. The
 * class-level @Authorization and @AdminUser annotations apply to both routes.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.AdminUser;
import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.vo.HomeDataVo;
import com.galravio.obd.def.vo.HomeHotVo;
import com.galravio.obd.service.HomePageService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 首页数据统计
 */
@RestController
@Authorization
@AdminUser
@RequestMapping(value = "/home/count")
public class HomeCountController {

    private static final Logger log = LoggerFactory.getLogger(HomeCountController.class);

    @Autowired
    private HomePageService homePageService;

    @GetMapping("/all.json")
    public HomeDataVo getAll(TokenUser tokenUser) throws Exception{
        Integer userId = tokenUser.getUserId();
        return homePageService.getHomeData(userId);
    }

    /**
     * Same user-id hand-off as getAll; the list comes straight from the service, so its order and
     * size are whatever the service returns.
     */
    @GetMapping("/vehicleHot.json")
    public List<HomeHotVo> getVehicleHot(TokenUser tokenUser){
        Integer userId = tokenUser.getUserId();
        return homePageService.getVehicleHot(userId);
    }
}
