/*
 * Row model for reading and writing a user spreadsheet through EasyExcel. Each field binds to a
 * column by header title and zero-based index.
 */
package com.galravio.obd.def.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户excel读取写入类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessUserExcelDto extends BaseRowModel {

    @ExcelProperty(value = "用户密码", index = 0)
    private String password;

    @ExcelProperty(value = "用户名", index = 1)
    private String userName;

    @ExcelProperty(value = "联系方式", index = 2)
    private String phone;

    /**
     * Kept as text here, while User holds its state as an Integer.
     */
    @ExcelProperty(value = "使用状态", index = 3)
    private String stateType;

    @ExcelProperty(value = "邮箱地址", index = 4)
    private String emailAddress;
}
