/*
 * Lombok data holder that wraps a list of vehicle DTOs with generated accessors and constructors.
 */
package com.galravio.obd.def.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.LinkedList;
import java.util.List;

/***
 * 车辆信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VehicleVo {
    /**
     * Starts as an empty list under the no-argument constructor; the all-argument constructor and
     * setter replace it with the caller's list.
     */
    private List<VehicleDto> vehicleList = new LinkedList<>();
}
