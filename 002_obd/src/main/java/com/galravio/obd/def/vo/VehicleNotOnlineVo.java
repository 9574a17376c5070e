/*
 * Holds one row for a vehicle that is not online, with its number, organization, VIN, type, last
 * online time and position; Lombok generates the accessors and constructors.
 */
package com.galravio.obd.def.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class VehicleNotOnlineVo {
    /**编号*/
    private Integer serialNumber;

    /**组织架构*/
    private String plant;

    /**车架号*/
    private String vin;

    /**车型*/
    private Integer vehicleType;

    /**最后在线时间*/
    private Long lastTime;

    /**经度*/
    private double lon;

    /**纬度*/
    private double lat;


    /**未上线时长*/
    private String noOnlineTime;
}
