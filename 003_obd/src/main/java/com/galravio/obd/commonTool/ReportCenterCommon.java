/*
 * Builds one row of the not-online vehicle report. When the time since a vehicle's last location
 * reaches a day threshold, the location data from the transfer object is combined with plate, type
 * and VIN from VehicleCached, and the row is appended to the caller's list.
 */
package com.galravio.obd.commonTool;

import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.VehicleNotOnlineVo;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.util.DateAndTimeUtils;

import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class ReportCenterCommon {



    /**
     * Returns true only when a row was added. sum is this row's serial number. Since an int is
     * passed by value, the sum++ below is not seen by the caller, who must advance the counter on
     * true. A null longTime throws on unboxing.
     */
    public Boolean savehicleNotOnline(VehicleViDto transferData, List<VehicleNotOnlineVo> vehicleNotOnlineVoList,int sum, Integer longTime){
        // day is taken to be the number of whole days since the last location; only vehicles at or
        // past longTime are added.
        int day =  DateAndTimeUtils.compareTime(System.currentTimeMillis(),transferData.getLocationTime());
        //大于设置的 天数 保存在 内存中
        if(day>= longTime){
            // The vehicle must be present in VehicleCached. On a miss this is null and the
            // getPlate call below throws NullPointerException.
            Vehicle vehicle = VehicleCached.get(transferData.getVehicleId());
            VehicleNotOnlineVo vehicleNotOnlineVo = new VehicleNotOnlineVo();
            vehicleNotOnlineVo.setLastTime(transferData.getLocationTime());
            vehicleNotOnlineVo.setLat(transferData.getLat());
            vehicleNotOnlineVo.setLon(transferData.getLon());
            vehicleNotOnlineVo.setNoOnlineTime(DateAndTimeUtils.getDistanceTime(System.currentTimeMillis(), transferData.getLocationTime()));
            vehicleNotOnlineVo.setPlant(vehicle.getPlate());
            vehicleNotOnlineVo.setSerialNumber(sum++);
            vehicleNotOnlineVo.setVehicleType(vehicle.getVehicleType());
            vehicleNotOnlineVo.setVin(vehicle.getVin());
            vehicleNotOnlineVoList.add(vehicleNotOnlineVo);
            return true;
        }
        return false;
    }
}
