/*
 * Minimal vehicle view holding only id and plate, with Lombok accessors.
 */
package com.galravio.obd.def.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 组织下的车辆
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class VehicleDto {
    private Long vehicleId;
    private String plate;
}
