/*
 * Lombok data holder for three nullable integer codes describing a vehicle's fault, emission and
 * type category.
 */
package com.galravio.obd.def.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class VehicleTypeVo {
    private Integer faultType;          //故障车
    private Integer emissionStandard;   //排放标准
    private Integer vehicleType;        //车辆类型
}
