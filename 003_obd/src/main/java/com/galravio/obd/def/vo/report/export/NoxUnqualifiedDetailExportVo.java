/*
 * Maps one NOx alarm detail record to one spreadsheet row for EasyExcel: each annotated field
 * fills the column at its index, under the annotated header, and is read through Lombok-generated
 * getters.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

/**
 * @className: NoxUnqualifiedDetailExportVo
 **/
@Data
public class NoxUnqualifiedDetailExportVo extends BaseRowModel {
    @ExcelProperty(value = "车牌号", index = 0)
    private String plate;

    @ExcelProperty(value = "报警类型", index = 1)
    private String alarmType;

    /**
     * The alarm start and end times are held as text, so the caller formats them before it fills
     * the row.
     */
    @ExcelProperty(value = "开始报警时间", index = 2)
    private String beginTimeStr;

    @ExcelProperty(value = "结束报警时间", index = 3)
    private String endTimeStr;

    /**
     * Unlike the end average in the next column, this average is held as a number, not as text.
     */
    @ExcelProperty(value = "开始报警Nox下游输出平均值", index = 4)
    private Double beginAverageNoxSrcDown;

    @ExcelProperty(value = "结束报警Nox下游输出平均值", index = 5)
    private String endAverageNoxSrcDownStr;

    @ExcelProperty(value = "报警持续时长", index = 6)
    private String alarmDuration;
}
