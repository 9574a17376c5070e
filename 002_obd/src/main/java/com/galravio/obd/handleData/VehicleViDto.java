/*
 * Flattens a vehicle's registration details, one OBD data-flow sample and optional supplementary
 * readings into a single record of primitive fields plus two strings. The seven-argument
 * constructor copies the values in, and Lombok supplies accessors, equality, hashing and an
 * all-fields constructor.
 */
package com.galravio.obd.handleData;

import com.galravio.obd.gateway.baseInfo.GWVehicleInfo;
import com.galravio.obd.gateway.common.ObdDataFlow;
import com.galravio.obd.gateway.common.SupplyData;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * The Lombok-generated all-fields constructor takes every field in declaration order, so adding or
 * reordering fields changes its signature.
 */
@Data
@AllArgsConstructor
public class VehicleViDto {
    /**
     * vehicle, obdDataFlow and direct must be non-null, since direct is unboxed into a primitive;
     * supplyData may be null.
     */
    public VehicleViDto(GWVehicleInfo vehicle, ObdDataFlow obdDataFlow, long time, SupplyData supplyData, String sd, long revTime, Double direct) {
        this.vehicleId = vehicle.getVehicleId();
        this.organizationId = vehicle.getOrganizationId();
        // The type is turned into text and parsed as a byte, so it must lie in -128..127 (e.g. 3
        // becomes "3", then 3); anything else throws NumberFormatException.
        this.vehicleType = Byte.parseByte(vehicle.getVehicleType() + "");
        this.vin = vehicle.getVin();
        // Missing dates are stored as 0; otherwise as epoch milliseconds.
        this.activeTime = vehicle.getActiveTime() == null ? 0 : vehicle.getActiveTime().getTime();
        this.expireDate = vehicle.getExpireDate() == null ? 0 : vehicle.getExpireDate().getTime();
        this.renewNum = vehicle.getRenewNum();

        this.reactor = obdDataFlow.getReactor();
        this.tankLevel = obdDataFlow.getTankLevel();
        this.lon = obdDataFlow.getLon();
        this.lat = obdDataFlow.getLat();
        this.speed = obdDataFlow.getSpeed();
        this.mileage = obdDataFlow.getMileage();
        // Both timestamps come from the caller rather than from the sample.
        this.locationTime = time;
        this.recvTime = revTime;
        this.rpm = obdDataFlow.getRpm();
        this.scrDown = obdDataFlow.getScrDown();
        this.scrUp = obdDataFlow.getScrUp();
        this.atmos = obdDataFlow.getAtmos();
        this.friction = obdDataFlow.getFriction();
        this.onflow = obdDataFlow.getOnflow();
        this.dpf = obdDataFlow.getDpf();
        this.output = obdDataFlow.getOutput();
        this.fuelFlow = obdDataFlow.getFuelFlow();
        this.scrInletTemp = obdDataFlow.getScrInletTemp();
        this.scrExitTemp = obdDataFlow.getScrExitTemp();
        this.coolantTemp = obdDataFlow.getCoolantTemp();
        this.isPos = obdDataFlow.getIsPos();
        this.direct = direct;

        this.sd = sd;

        // With no supplementary data, these ten fields keep their default 0.
        if (supplyData != null) {
            this.ureaTotal = supplyData.getUreaTotal();
            this.ureaInjection = supplyData.getUreaInjection();
            this.tFC = supplyData.getTFC();
            this.ureaTemp = supplyData.getUreaTemp();
            this.dpfEgt = supplyData.getDpfEgt();
            this.gasPedal = supplyData.getGasPedal();
            this.torqueMode = supplyData.getTorqueMode();
            this.lightAc = supplyData.getLightAc();
            this.opacity = supplyData.getOpacity();
            this.particle = supplyData.getParticle();
        }

    }

    /**
     * Leaves every numeric field at 0 and both strings null.
     */
    public VehicleViDto() {
    }

    private long vehicleId;
    private int organizationId;
    private int vehicleType;
    private String vin;
    private long activeTime;
    private long expireDate;
    private int renewNum;
    private double reactor;
    private double ureaTotal;

    private double ureaInjection;
    private double tankLevel;
    private double tFC;
    private double lon;
    private double lat;
    private int speed;
    private double mileage;
    private long locationTime;
    private long recvTime;
    private double rpm;
    private double scrDown;
    private double scrUp;

    private int ureaTemp;
    private double atmos;
    private int friction;
    private double onflow;
    private double dpf;
    private double gasPedal;
    private double dpfEgt;
    private int output;
    private double fuelFlow;

    private double scrInletTemp;
    private int coolantTemp;
    private int torqueMode;
    double scrExitTemp;
    private double lightAc;
    private double opacity;
    private double particle;
    private double direct;
    private int isPos;
    private String sd;


}
