/*
 * One spreadsheet row of the per-vehicle urea-tank-empty alarm summary for an EasyExcel export,
 * with the column order 0 to 7 fixed by the ExcelProperty indexes.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

@Data
public class UreaTankEmptyExportVo extends BaseRowModel {

    @ExcelProperty(value = "车牌号",index = 0)
    private String plate;

    @ExcelProperty(value = "VIN",index = 1)
    private String vin;

    @ExcelProperty(value = "设备号",index = 2)
    private String equipmentNumber;

    @ExcelProperty(value = "所属组织",index = 3)
    private String organizationName;

    /**
     * Preset to a fixed label, so every row carries the same alarm type unless a caller overwrites
     * it.
     */
    @ExcelProperty(value = "报警类型",index = 4)
    private String alarmType = "尿素箱空";

    @ExcelProperty(value = "开始时间",index = 5)
    private String beginTimeStr;

    @ExcelProperty(value = "结束时间",index = 6)
    private String endTimeStr;

    /**
     * Boxed Integer, so the count may be left null when no value is set.
     */
    @ExcelProperty(value = "报警次数",index = 7)
    private Integer alarmNum;

}
