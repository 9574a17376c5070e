/*
 * Plain data holder for one vehicle model's attributes; Lombok generates accessors, equals,
 * hashCode, toString, a no-argument constructor and an all-field constructor whose parameters
 * follow field order.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class VehicleModel {

    private Integer modelId;

    private String model;

    /**
     * Both codes are boxed Integers, so they stay null until set.
     */
    private Integer fuelType;

    private Integer emissionStandard;

    private String ureaBox;

    private String vehicleCompany;

    private String brand;

    private String engineType;

    private String ratedPower;

    private Long maximumSpeed;

    private String maximumPower;

    private String maxQuality;

    private Integer exhaust;

}
