/*
 * Handles token recharging for users and service-period renewal for vehicles, plus log queries and
 * a template download, under /recharge/log. Every endpoint except the download delegates directly
 * to CurrencyLogService and returns its result unchanged. The download endpoint is marked @Clear
 * and does not rely on a TokenUser argument. Instead it resolves the user itself from a sessionId
 * held in Redis before streaming a classpath file.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.AdminUser;
import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.authorization.annotation.Clear;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.currency.ExpireVehDto;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.service.CurrencyLogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Authorization
@AdminUser
@RequestMapping("/recharge/log")
public class RechargeUserController {

    @Resource
    private CurrencyLogService currencyLogService;
    @Autowired
    private RedisCached redisCached;

    /**
     * 给用户充代币
     * @param tokenUser
     * @param userId
     * @param chargeNum
     * @return
     * @throws Exception
     */
    @PostMapping("/giveUserRecharge.json")
    public JsonResult giveUserRecharge(TokenUser tokenUser, Integer userId, Integer chargeNum) throws Exception{

       // The chargeNum amount and the target user are checked by the service, not here.
       return currencyLogService.giveUserRecharge(tokenUser,userId,chargeNum);
    }

    /**
     * 查询用户充值代币日志
     * @param tokenUser
     * @param userId 查询用户ID
     * @param startTime
     * @param endTime
     * @return
     * @throws Exception
     */
    @PostMapping("/queryRechargeLog.json")
    public JsonResult queryRechargeLog(TokenUser tokenUser, Integer userId, String startTime, String endTime) throws Exception {

        return currencyLogService.queryRechargeLog(tokenUser,userId,startTime,endTime);
    }

    /**
     * 给车辆充值
     * @param tokenUser
     * @param gvids 车辆ID
     * @param addMonth 续费月份
     * @return
     * @throws Exception
     */
    @PostMapping("/vehicleRecharge.json")
    public JsonResult vehicleRecharge(TokenUser tokenUser, String gvids, Integer addMonth) throws Exception {

        // gvids is a delimited string of vehicle ids, and addMonth is the number of months to
        // extend each vehicle.
        return currencyLogService.vehicleRecharge(tokenUser,gvids,addMonth);
    }

    /**
     * 查询车辆免费和付费记录
     * @param tokenUser
     * @param vid
     * @param startTime
     * @param endTime
     * @return
     * @throws Exception
     */
    @PostMapping("/queryVehicleFreeLog.json")
    public JsonResult queryVehicleFreeLog(TokenUser tokenUser,Long vid,String startTime,String endTime) throws Exception {
        return currencyLogService.queryVehicleFreeLog(tokenUser,vid,startTime,endTime);
    }

    /**
     * 查询将要到期的车
     * @param user
     * @param expireVehDto
     * @return
     * @throws Exception
     */
    @PostMapping("/queryVehicleExpire.json")
    public PageJsonResult queryVehicleExpire(TokenUser user, ExpireVehDto expireVehDto) throws Exception{
        return currencyLogService.queryVehicleExpire(user,expireVehDto);
    }

    /**
     * 批量续费
     * @param user
     * @param terminalNo 终端编号
     * @param addMonth 月份
     * @return
     * @throws Exception
     */
    @PostMapping("/batchRecharge.json")
    public JsonResult batchRecharge(TokenUser user,String terminalNo,int addMonth) throws Exception{
        // addMonth is a primitive int, so a missing parameter cannot bind to null the way the
        // Integer parameters on other endpoints can.
        return currencyLogService.batchRecharge(user,terminalNo,addMonth);
    }

    /**
     * 查询自己的代币
     * @param user
     * @return
     * @throws Exception
     */
    @GetMapping("/queryMyState.json")
    public JsonResult queryMyState(TokenUser user) throws Exception{
        return currencyLogService.queryMyState(user);
    }

    @GetMapping("/doDownVehFile.json")
    @Clear
    public void downVehFile(HttpServletResponse response, String sessionId) throws IOException {
        // The caller is authenticated by looking up the session id in Redis. An unknown or expired
        // session throws LOGIN_EXIT before any file is opened.
        TokenUser user = redisCached.getUserInfo(sessionId);
        if(user == null){
            throw  new ApiException(JsonResultEnum.LOGIN_EXIT);
        }
        // The template is read from the classpath folder muban on each request.
        ClassPathResource classPathResource=new ClassPathResource("muban/车辆续费文档.docx");
        InputStream inputStream=classPathResource.getInputStream();
        response.setContentType("application/docx");
        // The Chinese file name is URL-encoded as UTF-8 so the header stays ASCII-only.
        response.addHeader("Content-Disposition","attachment; filename="+ URLEncoder.encode("车辆续费文档.docx","UTF-8"));

        OutputStream os =response.getOutputStream();
        int len=0;
        // The file is copied in chunks of up to 1 MiB until read returns a value of zero or less,
        // which means end of stream.
        byte[] b=new byte[1024*1024];
        while((len=inputStream.read(b))>0){
            os.write(b,0,len);
        }
        os.flush();
    }
}
