/*
 * Describes one row of the illegal driving report export. Its @ExcelProperty indexes set columns 0
 * to 7, and Lombok @Data supplies the getters and setters the writer reads.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

/**
 * 违规驾驶报表列表返回vo--导出
 *
 */
@Data
public class IllegalDrivingExportVo extends BaseRowModel {

    /** 车牌号 */
    @ExcelProperty(value = "车牌号",index = 0)
    private String plate;

    /** VIN号 */
    @ExcelProperty(value = "VIN",index = 1)
    private String vin;

    /** 设备号 */
    @ExcelProperty(value = "设备号",index = 2)
    private String equipmentNumber;

    /** 所属组织 */
    @ExcelProperty(value = "所属组织",index = 3)
    private String organizationName;

    /**
     * The time range is kept as preformatted strings, so whatever text the caller sets appears in
     * these cells as it is.
     */
    @ExcelProperty(value = "开始时间",index = 4)
    private String beginTimeStr;

    @ExcelProperty(value = "结束时间",index = 5)
    private String endTimeStr;

    /** 违规行驶总里程（km） */
    @ExcelProperty(value = "违规行驶总里程(km)",index = 6)
    private Double drivingMileage;
    /** 违规次数 */
    @ExcelProperty(value = "违规次数",index = 7)
    private Integer alarmNum;

}
