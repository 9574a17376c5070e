package com.galravio.obd.service;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.VehicleModel;
import com.galravio.obd.global.JsonResult;

/**
 * Vehicle model writes and lookups for the token user.
 */
public interface VehicleModelService {
	JsonResult addVehicleModel(TokenUser tokenUser, VehicleModel vehicleModel);

	JsonResult updateVehicleModel(TokenUser tokenUser, VehicleModel vehicleModel);

	JsonResult getVehicleModel(TokenUser tokenUser, String model);
}
