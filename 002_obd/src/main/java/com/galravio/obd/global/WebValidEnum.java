/*
 * Two validation messages, each storing its text in desc.
 */
package com.galravio.obd.global;

public enum  WebValidEnum {
    BEGIN_TIME_NOT_NULL("开始时间不能为空"),
    END_TIME_NOT_NULL("结束时间不能为空");
    WebValidEnum(String remark) {
        this.desc = remark;
    }
    private  String desc;
}
