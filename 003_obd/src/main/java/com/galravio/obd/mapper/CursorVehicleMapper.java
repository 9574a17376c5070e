/*
 * Stores CursorVehicle staging rows and reads them back by batch id as error rows, Vehicle lists
 * or a line count.
 */
package com.galravio.obd.mapper;

import com.galravio.obd.def.entity.CursorVehicle;
import com.galravio.obd.def.entity.Vehicle;

import java.util.List;

public interface CursorVehicleMapper {
    Integer insertCursourVehicle(List<CursorVehicle> vehicles);

    /**
     * A null batch id fails while unboxing to int, before any query runs.
     */
    List<CursorVehicle> getErrorVehicle(int batchId);

    Integer updateErrorVehicle(List<CursorVehicle> vehicles);

    /**
     * Clears the staging rows of a user's batch.
     */
    void delCVehicle(Integer userId);

    //查询当前批次的车辆
    List<Vehicle> getVehicle(Integer batchId);

    List<Vehicle> getVehicletoChrck(Integer batchId);

    Integer getExcelLine(Integer batchId);
}
