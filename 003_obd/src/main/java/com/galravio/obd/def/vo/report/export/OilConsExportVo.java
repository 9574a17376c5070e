/*
 * Defines one spreadsheet row of a detailed fuel report for EasyExcel export. It sets the starting
 * and ending cumulative fuel and mileage readings beside the totals, so each figure can be checked
 * against its endpoints. setProperties fills the row from an OilConsOutVo.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import com.galravio.obd.def.vo.report.OilConsOutVo;
import lombok.Data;

/**
 * There are twelve columns with indexes 0 to 11; the time column sits at index 4, between
 * organization and the totals.
 */
@Data
public class OilConsExportVo extends BaseRowModel {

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

    /** 时间*/
    @ExcelProperty(value = "时间", index = 4)
    private String time;

    /** 总油耗*/
    @ExcelProperty(value = "总油耗", index = 5)
    private Double totalOilCons;

    /** 行驶里程*/
    @ExcelProperty(value = "行驶里程", index = 6)
    private Double drivingMileage;

    /** 百公里油耗*/
    @ExcelProperty(value = "百公里油耗", index = 7)
    private Double mpg;

    /** 开始累计油耗*/
    @ExcelProperty(value = "开始累计油耗", index = 8)
    private Double beginOilCons;

    /** 结束累计油耗*/
    @ExcelProperty(value = "结束累计油耗", index = 9)
    private Double endOilCons;

    /** 开始里程*/
    @ExcelProperty(value = "开始里程", index = 10)
    private Double beginMileage;

    /** 结束里程*/
    @ExcelProperty(value = "结束里程", index = 11)
    private Double endMileage;

    /**
     * Copies eleven values directly from the query result; no totals are recomputed, so begin and
     * end readings are exported as given.
     */
    public void setProperties(OilConsOutVo oilConsOutVo){
        plate = oilConsOutVo.getPlate();
        vin = oilConsOutVo.getVin();
        equipmentNumber = oilConsOutVo.getEquipmentNumber();
        organizationName = oilConsOutVo.getOrganizationName();
        // The single time column takes only the begin time string; the end time is not carried
        // into this row.
        time = oilConsOutVo.getBeginTimeStr();
        totalOilCons = oilConsOutVo.getTotalOilCons();
        drivingMileage = oilConsOutVo.getDrivingMileage();
        mpg = oilConsOutVo.getMpg();
        beginOilCons = oilConsOutVo.getBeginOilCons();
        endOilCons  = oilConsOutVo.getEndOilCons();
        beginMileage = oilConsOutVo.getBeginMileage();
        endMileage = oilConsOutVo.getEndMileage();
    }


}
