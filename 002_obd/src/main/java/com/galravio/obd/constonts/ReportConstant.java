/*
 * Numeric constants for log reports, including 30-day and 60-day spans in milliseconds.
 */
package com.galravio.obd.constonts;

/**
 * description: 日志报表常量
 */
public interface ReportConstant {
    int CONST_INT = 0x0001869f;
    /**
     * Same literal as CONST_INT, widened to a double.
     */
    double CONST_DOU = 0x0001869f;
    int CONST_BYTE = 0x0000009f;
    //30天毫秒
    long DIFF_TIME = 2592000000L;
    //60天毫秒
    long DIFF_DOUBLE_TIME = 5184000000L;
}
