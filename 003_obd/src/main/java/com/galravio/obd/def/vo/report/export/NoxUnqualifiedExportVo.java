/*
 * Maps one vehicle's NOx alarm summary to a spreadsheet row for EasyExcel, with columns placed by
 * each annotation's index under its header; Lombok generates the accessors the writer uses.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

/**
 * @className: NoxUnqualifiedExportVo
 **/
@Data
public class NoxUnqualifiedExportVo extends BaseRowModel {
    @ExcelProperty(value = "车牌号", index = 0)
    private String plate;

    @ExcelProperty(value = "VIN", index = 1)
    private String vin;

    @ExcelProperty(value = "设备号", index = 2)
    private String equipmentNumber;

    @ExcelProperty(value = "所属组织", index = 3)
    private String organizationName;

    /**
     * Starts with a fixed alarm label, so every row keeps it unless a caller sets another value
     * through the setter.
     */
    @ExcelProperty(value = "报警类型", index = 4)
    private String alarmType = "疑似NOx不合格";

    @ExcelProperty(value = "开始时间", index = 5)
    private String beginTimeStr;

    @ExcelProperty(value = "结束时间", index = 6)
    private String endTimeStr;

    @ExcelProperty(value = "报警次数", index = 7)
    private Integer alarmNum;
}
