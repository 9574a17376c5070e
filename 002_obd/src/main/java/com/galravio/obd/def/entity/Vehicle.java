/*
 * Vehicle record combining identifiers (plate, VIN, frame, SIM, ICCID, IMEI, device number), type
 * and engine data, owner contacts and service dates. Lombok supplies accessors and constructors.
 * Boxed fields may be null when unset.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 车辆
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Vehicle {
    private Long vehicleId;             //车辆编号
    private Integer organizationId;     //组织id
    private String organizationName;    //组织名称
    private Integer userId;
    private String plate;               //车牌号
    private String plateColor;          //车牌颜色
    private String vin;
    private String frameNo;             //车架号
    private String sim;                 //Sim卡号
    private String iccId;
    private String imei;
    private String equipmentNumber;     //设备编号
    private Integer vehicleType;        //车辆类型
    private String vType;
    private String engineType;          //发动机型号
    private Integer fuelType;           //燃料类型
    private Integer emissionStandard;   //排放标准
    private String model;               //车辆型号
    private String ownerName;           //车主名
    private String ownerPhone;          //车主电话
    private String ownerAddress;        //车主地址
    private String productionTime;      //生产时间
    private String addVehicleTime;      //添加车辆时间
    /**
     * Unlike productionTime and addVehicleTime, which are strings, activation and expiry are Date
     * values.
     */
    private Date activeTime;            //激活时间
    private Date expireDate;            //到期时间
    private Integer renewNum;
    /**
     * Held as a String although it describes a volume.
     */
    private String ureaBox;             //尿素箱容积
    private Integer checkType;
    private Integer totalNo;            //总客数
}
