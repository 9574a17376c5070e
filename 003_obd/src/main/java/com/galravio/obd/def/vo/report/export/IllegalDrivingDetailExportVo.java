/*
 * Describes one row of the illegal driving detail export. Each field is mapped to a fixed column,
 * 0 to 8, through its @ExcelProperty index, and Lombok @Data supplies the accessors the writer
 * uses.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

/**
 * 违规行驶明细列表--导出
 *
 */
@Data
public class IllegalDrivingDetailExportVo extends BaseRowModel {

    /** 车牌号 */
    @ExcelProperty(value = "车牌号",index = 0)
    private String plate;

    @ExcelProperty(value = "开始时间",index = 1)
    private String beginTimeStr;

    @ExcelProperty(value = "结束时间",index = 2)
    private String endTimeStr;

    /** 违规时长 */
    @ExcelProperty(value = "违规时长",index = 3)
    private String alarmDuration;

    @ExcelProperty(value = "开始违规位置",index = 4)
    private String beginAddress;

    @ExcelProperty(value = "结束违规位置",index = 5)
    private String endAddress;

    /**
     * Begin mileage and driving mileage are Double values, while end mileage in column 8 is a
     * String, so the three mileage columns are not all written with the same cell type.
     */
    @ExcelProperty(value = "开始里程(km)",index = 6)
    private Double beginMileage;

    /** 违规行驶里程 */
    @ExcelProperty(value = "违规行驶里程(km)",index = 7)
    private Double drivingMileage;

    /** 结束里程 */
    @ExcelProperty(value = "结束里程(km)",index = 8)
    private String endMileage;

}
