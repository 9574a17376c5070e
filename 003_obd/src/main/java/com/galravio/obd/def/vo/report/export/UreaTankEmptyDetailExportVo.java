/*
 * One spreadsheet row of urea-tank alarm details for an EasyExcel export; each field fills the
 * column at its ExcelProperty index under that header, and Lombok's @Data supplies the getters the
 * writer reads.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

@Data
public class UreaTankEmptyDetailExportVo extends BaseRowModel {

    @ExcelProperty(value = "车牌号",index = 0)
    private String plate;

    @ExcelProperty(value = "报警类型",index = 1)
    private String alarmType;

    /**
     * Alarm times are held as preformatted strings, so they are copied into their cells as text
     * rather than as date values.
     */
    @ExcelProperty(value = "开始报警时间",index = 2)
    private String beginTimeStr;

    @ExcelProperty(value = "结束报警时间",index = 3)
    private String endTimeStr;

    @ExcelProperty(value = "开始尿素箱液位",index = 4)
    private Double beginUreaTankLevel;

    @ExcelProperty(value = "结束尿素箱液位",index = 5)
    private String endUreaTankLevel;

    @ExcelProperty(value = "报警持续时长",index = 6)
    private String alarmDuration;

}
