/*
 * Returns vehicle monitoring data for organization ids passed as one string, either as a result
 * map or as VehicleMonitoringVo rows for a given total.
 */
package com.galravio.obd.service;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.vo.VehicleMonitoringVo;

import java.util.List;
import java.util.Map;

public interface MonitoringService {
    Map<String,Object> getVehicleMonitoringByOrganizationId(TokenUser tokenUser, String organizationIds,Integer type,String filterType) throws Exception;

	List<VehicleMonitoringVo> getVehicleAndPagger(String organizationId, Integer total);
}
