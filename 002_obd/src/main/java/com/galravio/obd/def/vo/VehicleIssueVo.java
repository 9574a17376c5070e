/*
 * Combines a vehicle's registration record with its optional latest telemetry and OBD status into
 * one display object. The three-argument constructor always copies the Vehicle fields. It adds
 * position, formatted location time and readings only when the telemetry DTO is given, and the
 * fault-lamp value only when OBD info is given. Lombok supplies accessors and the two other
 * constructors.
 */
package com.galravio.obd.def.vo;

import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.gateway.common.ObdInfo;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.tools.DateUntil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * Lombok's all-args constructor takes every field in declaration order, so reordering or adding
 * fields changes its parameter list.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class VehicleIssueVo {

    /**车辆id*/
    private Long vehicleId;

    /**所属企业*/
    private Integer organizationId;

    /**所属企业*/
    private String organizationName;

    /**车牌号*/
    private String plate;

    /**设备编号 */
    private String equipmentNumber;

    /**车型*/
    private Integer vehicleType;

    /**发动机编号*/
    private String frameNo;

    /**燃料类型*/
    private Integer fuelType;

    /**排放标准*/
    private Integer emissionStandard;

    /**定位时间*/
    private String localTime;

    /**1：行驶；2：驻车；3：加速；4：减速*/
    private Integer state;

    /** 车况时间 */
    private String time;


    /** VIN码 */
    private String vin;

    /** 添加 车辆时间 */
    private String addVehicleTime;

    /**经度*/
    private double lon;


    /**纬度*/
    private double lat;


    /**SCR下游*/
    private String scrDown;

    /**EGR绿能*/
    private String lightAc;

    /**不透光度*/
    private String opacity;


    /**微粒捕集器*/
    private String particle;

    /**氧传感器*/
    private String reactor;

    /**氧传感器*/
    private String atmos;

    /**摩擦系数*/
    private String friction;

    /**发动机转速*/
    private String rpm;

    /**燃料流量*/
    private String fuelFlow;

    /**冷却液温度*/
    private String coolantTemp;

    /**故障灯(0:熄灭，1：亮，-1:未知)*/
    private int mil = -1;

    /**
     * Only viDto and obdInfo may be null; vehicle is dereferenced at once.
     */
    public VehicleIssueVo(Vehicle vehicle, VehicleViDto viDto, ObdInfo obdInfo){
        this.vehicleId = vehicle.getVehicleId();
        this.organizationId = vehicle.getOrganizationId();
        this.organizationName = vehicle.getOrganizationName();

        this.equipmentNumber = vehicle.getEquipmentNumber();
        this.plate = vehicle.getPlate();
        this.vehicleType = vehicle.getVehicleType();
        this.frameNo = vehicle.getFrameNo();
        this.fuelType = vehicle.getFuelType();
        this.emissionStandard = vehicle.getEmissionStandard();
        this.vin = vehicle.getVin();
        this.addVehicleTime = vehicle.getAddVehicleTime();

        // Without telemetry, localTime and every reading stay null and lon and lat keep their
        // default 0.0.
        if(viDto != null){

            // The location time goes to new Date(long), so it is read as epoch milliseconds.
            this.localTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss",new Date(viDto.getLocationTime()));

            this.lon = viDto.getLon();
            this.lat = viDto.getLat();
            // 99999 marks a value the device did not report
            scrDown = viDto.getScrDown() == 99999 ? "--" : viDto.getScrDown() +"";
            // Each reading becomes text by string concatenation, or "--" when it equals the
            // sentinel.
            lightAc = viDto.getLightAc() == 99999 ? "--" : viDto.getLightAc() +"";
            opacity = viDto.getOpacity() == 99999 ? "--" : viDto.getOpacity() +"";
            particle = viDto.getParticle() == 99999 ? "--" : viDto.getParticle() +"";
            reactor = viDto.getReactor() == 99999 ? "--" : viDto.getReactor() +"";
            atmos = viDto.getAtmos() == 99999 ? "--" : viDto.getAtmos() +"";
            friction = viDto.getFriction() == 99999 ? "--" : viDto.getFriction() +"";
            rpm = viDto.getRpm() == 99999 ? "--" : viDto.getRpm() +"";
            fuelFlow = viDto.getFuelFlow() == 99999 ? "--" : viDto.getFuelFlow() +"";
            coolantTemp = viDto.getCoolantTemp() == 99999 ? "--" : viDto.getCoolantTemp() +"";
        }
        if(obdInfo != null){
            // Without OBD info, mil keeps its field default of -1 (unknown).
            this.mil = obdInfo.getMIL();
        }


    }
}
