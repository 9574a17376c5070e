/*
 * Adds nothing beyond passing the output stream and file type to ExcelWriter's constructor.
 */
package com.galravio.obd.config.excel;

import com.alibaba.excel.ExcelWriter;
import com.alibaba.excel.support.ExcelTypeEnum;

import java.io.OutputStream;

/**
 * 多sheet写入器，调用方继续写入后需 finish
 */
public class ExcelWriterFactory extends ExcelWriter {

    public ExcelWriterFactory(OutputStream outputStream, ExcelTypeEnum typeEnum) {
        super(outputStream, typeEnum);
    }
}
