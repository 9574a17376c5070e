/*
 * Maps one offline vehicle to a spreadsheet row for EasyExcel, with columns ordered by each
 * annotation's index under its header and accessors generated by Lombok.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

/**
 * @className: OfflineExportVo
 **/
@Data
public class OfflineExportVo extends BaseRowModel{
    @ExcelProperty(value = "车牌号", index = 0)
    private String plate;

    @ExcelProperty(value = "VIN", index = 1)
    private String vin;

    @ExcelProperty(value = "设备号", index = 2)
    private String equipmentNumber;

    @ExcelProperty(value = "所属组织", index = 3)
    private String organizationName;

    /**
     * The last online time and the offline duration are both held as text, so they are formatted
     * before the row is built.
     */
    @ExcelProperty(value = "最后在线时间", index = 4)
    private String lastLocationTimeStr;

    @ExcelProperty(value = "最后位置点", index = 5)
    private String address;

    @ExcelProperty(value = "离线时长", index = 6)
    private String offlineTime;
}
