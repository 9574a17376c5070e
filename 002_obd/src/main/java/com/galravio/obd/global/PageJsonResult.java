/*
 * Paged response that starts from a given status; fail() switches it to the FAIL code and message.
 */
package com.galravio.obd.global;

/**
 * 分页接口返回结果
 */
public class PageJsonResult extends JsonResult {

    public PageJsonResult(JsonResultEnum jsonResultEnum) {
        super(jsonResultEnum);
    }

    public void fail() {
        setCode(JsonResultEnum.FAIL.getCode());
        setMsg(JsonResultEnum.FAIL.getMsg());
    }
}
