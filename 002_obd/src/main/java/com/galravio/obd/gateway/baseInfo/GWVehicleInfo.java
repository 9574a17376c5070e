/*
 * Cache-oriented copy of a Vehicle entity's identity, registration, device and subscription
 * fields, built either field by field through Lombok constructors or directly from an entity. The
 * entity constructor copies the fields it lists one by one, so a field added here also needs a
 * line there to be filled.
 */
package com.galravio.obd.gateway.baseInfo;

import com.galravio.obd.def.entity.Vehicle;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 车辆散件存缓存的类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class GWVehicleInfo {

    /**
     * Primitive IDs and renewNum default to 0 under the no-argument constructor, while the boxed
     * and reference fields default to null.
     */
    private long vehicleId;
    private int organizationId;
    private String vin;
    private Integer vehicleType;
    private String plate;
    private String plateColor;
    private String vType;
    private String frameNo;
    private String equipmentNumber;
    private String ureaBox;
    private Date activeTime;
    private Date expireDate;
    private int renewNum;

    /**
     * Copies each listed getter's value into the matching field; a null vehicle throws
     * NullPointerException on the first call.
     */
    public GWVehicleInfo(Vehicle vehicle) {

        this.vehicleId = vehicle.getVehicleId();
        this.organizationId = vehicle.getOrganizationId();
        this.vin = vehicle.getVin();
        this.frameNo = vehicle.getFrameNo();
        this.plate = vehicle.getPlate();
        this.plateColor = vehicle.getPlateColor();
        this.vehicleType = vehicle.getVehicleType();
        this.equipmentNumber = vehicle.getEquipmentNumber();
        this.ureaBox = vehicle.getUreaBox();
        this.activeTime = vehicle.getActiveTime();
        this.expireDate = vehicle.getExpireDate();
        this.renewNum = vehicle.getRenewNum();
        this.vType = vehicle.getVType();
    }
}
