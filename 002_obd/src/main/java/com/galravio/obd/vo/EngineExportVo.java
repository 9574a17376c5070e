/*
 * Defines one spreadsheet row of engine telemetry for EasyExcel export. Each annotated field
 * becomes a column with a fixed header and zero-based index. anliseData fills a row by copying
 * every value from an EngineVo, so the caller builds one instance per record and calls it before
 * handing the list to the writer.
 */
package com.galravio.obd.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString for every field, including the
 * unannotated vehicleId.
 */
@Data
public class EngineExportVo extends BaseRowModel {
    private long vehicleId;

    /**
     * Indexes run 0 through 29 with no gaps and set column order regardless of field order, so a
     * new column should take the next free index, 30.
     */
    @ExcelProperty(value = "车牌号", index = 0)
    private String plate;

    @ExcelProperty(value = "VIN", index = 1)
    private String vin;

    @ExcelProperty(value = "设备号", index = 2)
    private String equipmentNumber;

    @ExcelProperty(value = "组织名", index = 3)
    private String organizationName;

    @ExcelProperty(value = "设备时间", index = 4)
    private String devTime;

    /**
     * Measurements are held as String, so each cell gets exactly the text EngineVo supplied, with
     * no numeric formatting or unit conversion here.
     */
    @ExcelProperty(value = "车速", index = 5)
    private String speed;

    @ExcelProperty(value = "发动机转速(rpm)", index = 6)
    private String rpm;

    @ExcelProperty(value = "SCR上游NOx浓度(ppm)", index = 7)
    private String scrUp;

    @ExcelProperty(value = "SCR下游NOx浓度(ppm)", index = 8)
    private String scrDown;

    @ExcelProperty(value = "光吸收系数(m-1)", index = 9)
    private String lightAc;

    @ExcelProperty(value = "不透光度(%)", index = 10)
    private String opacity;

    @ExcelProperty(value = "颗粒物浓度(mg/m³)", index = 11)
    private String particle;

    @ExcelProperty(value = "尿素箱温度(°c)", index = 12)
    private String ureaTemp;

    @ExcelProperty(value = "实际尿素喷射量(ml/h)", index = 13)
    private String ureaInjection;

    @ExcelProperty(value = "累计尿素消耗量(g)", index = 14)
    private String ureaTotal;

    @ExcelProperty(value = "反应剂余量(%)", index = 15)
    private String reactor;

    @ExcelProperty(value = "进气量(kg/h)", index = 16)
    private String onflow;

    @ExcelProperty(value = "大气压力(kpa)", index = 17)
    private String atmos;

    @ExcelProperty(value = "发动机净输出扭矩(%)", index = 18)
    private String output;

    @ExcelProperty(value = "摩擦扭矩(%)", index = 19)
    private String friction;

    @ExcelProperty(value = "发动机燃料流量(ml/h)", index = 20)
    private String fuelFlow;

    @ExcelProperty(value = "SCR入口温度(°c)", index = 21)
    private String scrInletTemp;

    @ExcelProperty(value = "SCR出口温度(°c)", index = 22)
    private String scrExitTemp;

    @ExcelProperty(value = "发动机冷却液温度(°c)", index = 23)
    private String coolantTemp;

    @ExcelProperty(value = "DPF排气温度(°c)", index = 24)
    private String dpfEgt;

    @ExcelProperty(value = "DPF压差(kpa)", index = 25)
    private String dpf;

    @ExcelProperty(value = "发动机扭矩模式", index = 26)
    private String torqueMode;

    @ExcelProperty(value = "油门踏板", index = 27)
    private String gasPedal;

    @ExcelProperty(value = "累计油耗", index = 28)
    private String tfc;

    @ExcelProperty(value = "油箱液位", index = 29)
    private String tankLevel;

    /**
     * Copies each value straight from the source, with no parsing or defaults, so a null getter
     * result leaves that cell empty. A null engine throws NullPointerException at the first getter
     * call. Assignment order is free because column positions come only from the annotation
     * indexes.
     */
    public void anliseData(EngineVo engine) {

        this.vehicleId = engine.getVehicleId();
        this.devTime = engine.getDevTime();
        this.atmos = engine.getAtmos();
        this.friction = engine.getFriction();
        this.rpm = engine.getRpm();
        this.onflow = engine.getOnflow();
        this.dpf = engine.getDpf();
        this.tankLevel = engine.getTankLevel();
        this.gasPedal = engine.getGasPedal();
        // The source getter is spelled getTFC while the target field is tfc.
        this.tfc = engine.getTFC();
        this.ureaTemp = engine.getUreaTemp();
        this.dpfEgt = engine.getDpfEgt();
        this.output = engine.getOutput();
        this.fuelFlow = engine.getFuelFlow();
        this.scrUp = engine.getScrUp();
        this.scrDown = engine.getScrDown();
        this.scrInletTemp = engine.getScrInletTemp();
        this.scrExitTemp = engine.getScrExitTemp();
        this.reactor = engine.getReactor();
        this.coolantTemp = engine.getCoolantTemp();
        this.torqueMode = engine.getTorqueMode();
        this.ureaInjection = engine.getUreaInjection();
        this.ureaTotal = engine.getUreaTotal();
        this.lightAc = engine.getLightAc();
        this.opacity = engine.getOpacity();
        this.particle = engine.getParticle();
        this.atmos = engine.getAtmos();
        this.speed = engine.getSpeed();
        // Plate, VIN, equipment number and organization name come from the same EngineVo, so these
        // columns stay empty unless that object already carries them.
        this.plate = engine.getPlate();
        this.vin = engine.getVin();
        this.equipmentNumber = engine.getEquipmentNumber();
        this.organizationName = engine.getOrganizationName();
    }
}
