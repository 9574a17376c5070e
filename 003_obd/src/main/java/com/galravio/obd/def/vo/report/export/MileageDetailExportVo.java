/*
 * Holds one row of the driving-mileage detail export, which EasyExcel writes as nine columns
 * ordered by index, 0 to 8. Lombok generates the accessors. Times arrive as preformatted strings,
 * while the mileages stay Double so their cells remain numeric.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

/**
 * @description: 行驶里程明细导出
 **/
@Data
public class MileageDetailExportVo extends BaseRowModel {

    @ExcelProperty(value = "车牌号", index = 0)
    private String plate;

    @ExcelProperty(value = "所属组织", index = 1)
    private String organizationName;

    @ExcelProperty(value = "开始时间", index = 2)
    private String beginTimeStr;

    @ExcelProperty(value = "结束时间", index = 3)
    private String endTimeStr;

    @ExcelProperty(value = "开始里程", index = 4)
    private Double beginMileage;

    @ExcelProperty(value = "结束里程", index = 5)
    private Double endMileage;

    /**
     * Nothing here derives this value from the begin and end readings; the caller sets it.
     */
    @ExcelProperty(value = "行驶里程", index = 6)
    private Double drivingMileage;

    @ExcelProperty(value = "开始位置", index = 7)
    private String beginAddress;

    @ExcelProperty(value = "结束位置", index = 8)
    private String endAddress;

}
