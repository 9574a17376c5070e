/*
 * Defines one spreadsheet row of a per-vehicle fuel summary for EasyExcel export, covering
 * identity, organization, total fuel, mileage, consumption per hundred kilometres, operating days
 * and the period's start and end times. Callers fill a row from an OilConsOutVo through anliseDate
 * before writing it.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import com.galravio.obd.def.vo.report.OilConsOutVo;
import lombok.Data;

/**
 * Each ExcelProperty index, 0 to 9, fixes the column position, and its value is the header text.
 */
@Data
public class OilConsExportTwoVo extends BaseRowModel {

    /** 车牌号*/
    @ExcelProperty(value = "车牌号", index = 0)
    private String plate;

    /** 车架号*/
    @ExcelProperty(value = "VIN", index = 1)
    private String vin;

    /** 设备号*/
    @ExcelProperty(value = "设备号", index = 2)
    private String equipmentNumber;

    /** 所属组织*/
    @ExcelProperty(value = "所属组织", index = 3)
    private String organizationName;

    /** 总油耗*/
    @ExcelProperty(value = "总油耗", index = 4)
    private Double totalOilCons;

    /** 行驶里程*/
    @ExcelProperty(value = "行驶里程", index = 5)
    private Double drivingMileage;

    /** 百公里油耗*/
    @ExcelProperty(value = "百公里油耗", index = 6)
    private Double mpg;

    /** 营运天数*/
    @ExcelProperty(value = "营运天数", index = 7)
    private Integer countDays;

    /** 开始时间*/
    @ExcelProperty(value = "开始时间", index = 8)
    private String beginTimeStr;

    /** 结束时间*/
    @ExcelProperty(value = "结束时间", index = 9)
    private String endTimeStr;

    /**
     * Copies all ten exported values one-to-one from the query result, nulls included; nothing is
     * computed here.
     */
    public void anliseDate(OilConsOutVo outVo){
        plate = outVo.getPlate();
        vin = outVo.getVin();
        equipmentNumber = outVo.getEquipmentNumber();
        organizationName = outVo.getOrganizationName();
        totalOilCons = outVo.getTotalOilCons();
        drivingMileage = outVo.getDrivingMileage();
        mpg = outVo.getMpg();
        countDays = outVo.getCountDays();
        beginTimeStr = outVo.getBeginTimeStr();
        endTimeStr = outVo.getEndTimeStr();

    }
}
