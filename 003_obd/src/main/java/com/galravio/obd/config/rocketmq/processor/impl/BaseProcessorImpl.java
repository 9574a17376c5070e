/*
 * Applies base-data messages to in-process caches. The message tag selects whether vehicles are
 * added, updated or removed in VehicleCached, or user entries are added or removed in UserCached,
 * and the JSON body is parsed into the type that tag expects. Every path returns true, including
 * null, untagged or blank messages and bodies that fail to parse or apply; those failures are only
 * logged.
 */
package com.galravio.obd.config.rocketmq.processor.impl;

import com.alibaba.fastjson.JSON;
import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.config.rocketmq.processor.MessageProcessor;
import com.galravio.obd.constants.RocketMqConstant;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.UserMqVo;
import com.galravio.obd.gateway.baseInfo.GWVehicleInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.rocketmq.common.message.MessageExt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 基础数据消息
 */
@Service("baseProcessorImpl")
public class BaseProcessorImpl implements MessageProcessor {

    private static final Logger log = LoggerFactory.getLogger(BaseProcessorImpl.class);

    @Autowired
    private RocketMqConstant rocketMqConstant;

    @Override
    public boolean handleMessage(MessageExt msg) {
        if (msg == null) {//空消息
            return true;
        }
        String tag = msg.getTags();
        // The body is decoded with the platform default charset.
        String result = new String(msg.getBody());
        if (tag == null || StringUtils.isBlank(result)) {
            log.error("订阅到错误消息，tag: {},result:{}", tag, result);
            return true;
        }
        log.info("订阅到消息：{}, TAG：{}", result, tag);
        try{
            // The move and add tags handle the body the same way: one Vehicle object is put into
            // the cache.
            if(tag.equals(rocketMqConstant.tagMoveVehicle)){//更新单个车辆信息
                Vehicle vehicle =  JSON.parseObject(result, Vehicle.class);
                VehicleCached.put(vehicle);
            }else if(tag.equals(rocketMqConstant.tagAddVehicle)){//新增车辆
                Vehicle vehicle  = JSON.parseObject(result, Vehicle.class);
                VehicleCached.put(vehicle);
            }else if(tag.equals(rocketMqConstant.tagDelVehicle)){//删除多个车辆
                // Delete expects a JSON array of vehicles and uses only their vehicleId values,
                // e.g. [{"vehicleId":7},{"vehicleId":9}] removes ids 7 and 9.
                List<Vehicle> vehicles = JSON.parseArray(result,Vehicle.class);
                List<Long> vehicleIds = new LinkedList<>();
                for(Vehicle vehicle:vehicles){
                    vehicleIds.add(vehicle.getVehicleId());
                }
                VehicleCached.removeAll(vehicleIds);
            }else if(tag.equals(rocketMqConstant.tagAddUserId)){
                // The body is a two-element JSON array, e.g. [12,34] calls UserCached.put(12, 34);
                // with fewer elements get throws and the catch below logs it.
                List<Integer> userIds = JSON.parseObject(result,List.class);
                UserCached.put(userIds.get(0), userIds.get(1));
            }else if(tag.equals(rocketMqConstant.tagGateMoveVehicle)){
                GWVehicleInfo gwVehicleInfo =  JSON.parseObject(result, GWVehicleInfo.class);
                // Only expireDate and activeTime come from the gateway message; the rest of the
                // vehicle comes from the cached copy, which must already exist.
                Vehicle vehicle = VehicleCached.get(gwVehicleInfo.getVehicleId());
                vehicle.setExpireDate(gwVehicleInfo.getExpireDate());
                vehicle.setActiveTime(gwVehicleInfo.getActiveTime());
                VehicleCached.put(vehicle);
            }else{
                // Any tag not matched above is treated as a user removal message.
                UserMqVo userMqVo = JSON.parseObject(result, UserMqVo.class);
                UserCached.removeAll(userMqVo.getUserId(),userMqVo.getUserIds());
            }
        }catch (Exception e){
            // Errors are logged and still fall through to return true.
            log.error("@@handleMessage error：" + ExceptionUntil.getErrorStr(e));
        }
        return true;
    }

}
