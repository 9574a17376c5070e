/*
 * Holds one row of the per-vehicle mileage summary export, which EasyExcel writes as eight columns
 * ordered by index, 0 to 7. The row carries identity fields, the period as preformatted strings,
 * the total driving mileage as a Double and a whole count of operating days.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

/**
 * @description: 行驶里程导出
 **/
@Data
public class MileageExportVo extends BaseRowModel {

    @ExcelProperty(value = "车牌号", index = 0)
    private String plate;

    @ExcelProperty(value = "VIN", index = 1)
    private String vin;

    @ExcelProperty(value = "设备号", index = 2)
    private String equipmentNumber;

    @ExcelProperty(value = "所属组织", index = 3)
    private String organizationName;

    @ExcelProperty(value = "开始时间", index = 4)
    private String beginTimeStr;

    @ExcelProperty(value = "结束时间", index = 5)
    private String endTimeStr;

    @ExcelProperty(value = "行驶里程", index = 6)
    private Double drivingMileage;

    @ExcelProperty(value = "营运天数", index = 7)
    private Integer countDays;

}
