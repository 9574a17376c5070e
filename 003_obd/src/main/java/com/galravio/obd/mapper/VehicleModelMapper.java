/*
 * Reads and writes VehicleModel rows and looks them up by model name, by model string or all at
 * once.
 */
package com.galravio.obd.mapper;

import com.galravio.obd.def.entity.VehicleModel;

import java.util.List;

public interface VehicleModelMapper {
	Integer getVehicleModel(String modelName);

	Integer insertVehicleModel(VehicleModel vehicleModel);

	Integer updateVehicleModel(VehicleModel vehicleModel);

	List<VehicleModel> getVehicleModelByModel(String model);

	List<VehicleModel> getAllVehicleModel();
}
