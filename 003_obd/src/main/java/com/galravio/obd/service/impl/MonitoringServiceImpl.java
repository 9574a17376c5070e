/*
 * Serves vehicle-monitoring queries for a set of organizations. One method checks the caller's
 * access and lets VehicleMonitoringCommon fill a result map of home-page statistics. The other
 * lists an organization's vehicles in ascending id order and numbers them into fixed-size pages.
 * In both, organization ids arrive as one string and UserCommon.getList splits them into integers
 * before any lookup.
 */
package com.galravio.obd.service.impl;

import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.commonTool.VehicleMonitoringCommon;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.vo.VehicleMonitoringVo;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.service.MonitoringService;

import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class MonitoringServiceImpl implements MonitoringService {

    private static final Logger log = LoggerFactory.getLogger(MonitoringServiceImpl.class);
    @Resource
    private UserCommon userCommon;
    @Resource
    private VehicleMonitoringCommon vehicleMonitoringCommon;
    @Resource
    private VehicleMapper vehicleMapper;
    @Resource
    private RedisCached redisCached;

    /**
     * 首页车辆的相关统计
     *
     * @param tokenUser
     * @return
     */
    @Override
    public Map<String, Object> getVehicleMonitoringByOrganizationId(TokenUser tokenUser, String organizationIds, Integer type, String filterType) throws Exception {

        // A missing type is treated as 0 before it is handed to the statistics builder.
        if (null == type) {
            type = 0;
        }
        List<Integer> organizationIdList = userCommon.getList(organizationIds);
        Map<String, Object> map = new HashMap<>();

        // The access check runs before any statistics are gathered, so an unauthorized caller gets
        // no partial map. The map is filled in place by getVehicleMonitoringVo rather than
        // returned from it.
        userCommon.checkOrganization(tokenUser.getUserId(), organizationIdList);

        vehicleMonitoringCommon.getVehicleMonitoringVo(organizationIdList, map, type, filterType);
        return map;
    }

    //根据车辆数分页
    @Override
    public List<VehicleMonitoringVo> getVehicleAndPagger(String organizationId, Integer total) {
        //全部车辆
        List<VehicleMonitoringVo> voList;
        // A blank id string is rejected with REQUEST_PARAM_NULL before it reaches getList or the
        // mapper.
        if (StringUtils.isBlank(organizationId)) {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        List<Integer> oIds = userCommon.getList(organizationId);
        //组织下的车辆
        List<Long> vehicleList = vehicleMapper.getVehicleByOrganizationIdList(oIds);
        voList = new LinkedList<>();
        // If the organizations have no vehicles, the result is an empty list, not an error.
        if (CollectionUtils.isEmpty(vehicleList)) {
            return voList;
        }
        for (Long vehicleId : vehicleList) {
            VehicleMonitoringVo monitoringCenterVo = new VehicleMonitoringVo();
            monitoringCenterVo.setVehicleId(vehicleId);
            voList.add(monitoringCenterVo);
        }
        //根据车辆id排序
        voList.sort(Comparator.comparing(VehicleMonitoringVo::getVehicleId));
        if (CollectionUtils.isNotEmpty(voList)) {
            int i = 0;
            int pag = 1;
            for (VehicleMonitoringVo monitoringCenterVo : voList) {
                i++;
                monitoringCenterVo.setPagger(pag);
                // The page number rises after every total-th vehicle, so total is the page size
                // and must be positive; 0 makes the modulo throw ArithmeticException. Example:
                // with total 2, ids 9, 3, 5 sort to 3, 5, 9 and get pages 1, 1, 2.
                if (i % total == 0) {
                    pag++;
                }
            }
        }
        return voList;
    }
}
