/*
 * Exposes two GET endpoints under /currency/log that return recharge log data as JsonResult,
 * guarded by the class-level @Authorization and @AdminUser annotations. Each handler only forwards
 * its bound arguments to CurrencyLogService and returns its result unchanged. Any filtering or
 * time parsing therefore happens in the service, and thrown exceptions propagate to Spring's error
 * handling.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.AdminUser;
import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.currency.RechargeDto;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.service.CurrencyLogService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 货币充值日志
 **/

@RestController
@Authorization
@AdminUser
@RequestMapping(value = "/currency/log")
public class CurrencyLogController {

    private static final Logger log = LoggerFactory.getLogger(CurrencyLogController.class);

    /** 货币日志 */
    @Resource
    private CurrencyLogService currencyLogService;

    /**
     * @Description 根据用户id、时间起止 查询出一个时间段的充值详情
     * @param: tokenUser TokenUser-用户id
     * @param: rechargeDto RechargeDto-查询条件
     * @return: JsonResult
     **/
    @GetMapping(value = "/getChargeAndGive.json")
    public JsonResult getChargeAndGive(TokenUser tokenUser, RechargeDto rechargeDto) throws Exception {
        // RechargeDto is filled from query parameters with matching field names, so a request
        // without them still passes a DTO whose fields are null.
        return currencyLogService.chargeAndGiveInfo(tokenUser, rechargeDto);
    }

    /**
     * @Description 查询用户充值信息明细
     * @param: tokenUser TokenUser
     * @param: userId Integer
     * @param: startTime String
     * @param: endTime String
     * @return: JsonResult
     **/
    @GetMapping(value = "/getQueryChargeLog.json")
    public JsonResult getQueryChargeLog(TokenUser tokenUser, Integer userId, String startTime, String endTime) throws Exception {
        // userId, startTime and endTime are optional query parameters; missing ones arrive as
        // null, and the times reach the service as unparsed strings.
        return currencyLogService.queryChargeLog(tokenUser, userId, startTime, endTime);
    }
}
