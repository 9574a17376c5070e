/*
 * Loads every vehicle into the local VehicleCached store, then reads all users, indexes them by
 * user id in a map next to an ordered id list, and passes both to UserCommon.sortUserForMap. The
 * vehicle step runs before the timer starts, so the logged time covers only the user step.
 */
package com.galravio.obd.web.threadAction;

import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.def.entity.User;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.mapper.UserMapper;
import com.galravio.obd.mapper.VehicleMapper;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class VehicleInitialization {

    private static final Logger log = LoggerFactory.getLogger(VehicleInitialization.class);

    @Resource
    private VehicleMapper vehicleMapper;

    @Resource
    private UserMapper userMapper;

    @Resource
    private UserCommon userCommon;

    public void init(){

        List<Vehicle> vehicles = vehicleMapper.getAllVehicle();
        // A null or empty vehicle list leaves the cache untouched instead of calling putAll.
        if (!CollectionUtils.isEmpty(vehicles)){
            VehicleCached.putAll(vehicles);
        }

        long time1 = System.currentTimeMillis();

        // 获取所有用户
        List<User> users = userMapper.getAllUserId();
        // 构造用户map
        Map<Integer,User> userMap = new HashMap<>();
        // Ids keep the mapper's order here; a repeated id appears twice in this list while the map
        // keeps only its last user.
        List<Integer> userLists = new LinkedList<>();
        for(User user : users) {
            userMap.put(user.getUserId(),user);
            userLists.add(user.getUserId());
        }
        // With no users, sortUserForMap is never called.
        if(!CollectionUtils.isEmpty(userLists)) {
            userCommon.sortUserForMap(userMap,userLists);
        }

        // Logs the elapsed milliseconds since time1.
        log.info("----------->加载耗时："+(System.currentTimeMillis() - time1));

    }

}
