/*
 * Provides maintenance and debugging endpoints under /test that work directly on mappers, the
 * Redis cache, the Redis cluster client and the scheduler configuration. There is no class-level
 * authorization annotation, so delVehicle is the only method here annotated with @Authorization.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.commonTool.VehicleCommon;
import com.galravio.obd.config.schedule.SheduleConfig;
import com.galravio.obd.def.entity.UserOrganization;
import com.galravio.obd.mapper.OrganizationMapper;
import com.galravio.obd.mapper.UserOrganizationMapper;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import redis.clients.bsj.JedisClusterBSJ;

@RequestMapping("/test")
@RestController
public class TestController {

    @Resource
    private UserOrganizationMapper userOrganizationMapper;

    @Resource
    private RedisCached redisCached;

    @Resource
    private VehicleCommon vehicleCommon;

    @Resource
    private OrganizationMapper organizationMapper;

    @Resource
    private JedisClusterBSJ jedisClusterBSJ;

    @Autowired
    private SheduleConfig sheduleConfig;

    @PostMapping("/addRedis.json")
    public void addRedis(){
        // All user-organization rows are loaded and passed to the cache in one call. The cache is
        // skipped when the table is empty.
        List<UserOrganization> list = userOrganizationMapper.getAll();
        if(!CollectionUtils.isEmpty(list)){
            redisCached.addUser(list);
        }
    }

    @PostMapping("/s.json")
    public String s(){
        return "9968";
    }

    @Authorization
    @PostMapping("/delVehicle.json")
    public void delVehicle(){
        // Each organization id is visited, because a vehicle's entry lives in that organization's
        // own hash, keyed "HC" followed by the id.
        List<Integer> organizationIds = organizationMapper.getAllOId();
        List<Long> vehicleIds = new LinkedList<>();
        vehicleIds.add(8180L);
        for(Integer organizationId : organizationIds){
            for (Long vehicleId : vehicleIds){
                // The vehicle id is removed as a field of each organization hash. Removing a field
                // that does not exist is harmless for HDEL.
                jedisClusterBSJ.hdel("HC" + organizationId,String.valueOf(vehicleId));
            }
        }
    }

    @GetMapping("/noxRealTimeAverage.json")
    public void test() {
        // This runs the scheduled NOx averaging job immediately, on the request thread.
        sheduleConfig.noxRealTimeAverage();
    }
}
