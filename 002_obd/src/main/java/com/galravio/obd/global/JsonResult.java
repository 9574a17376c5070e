/*
 * Response envelope holding code, message, payload and total. Every constructor chains down to the
 * code-and-message one, so the no-arg form carries the SUCCESS code and message, with data and
 * total null.
 */
package com.galravio.obd.global;

import lombok.Data;

/**
 * 接口返回结果
 */
@Data
public class JsonResult {
    private Integer code;
    private String msg;
    private Object data;
    private Integer total;

    public JsonResult() {
        this(JsonResultEnum.SUCCESS);
    }

    public JsonResult(JsonResultEnum jsonResultEnum) {
        this(jsonResultEnum.getCode(), jsonResultEnum.getMsg());
    }

    public JsonResult(JsonResultEnum jsonResultEnum, String msg) {
        this(jsonResultEnum.getCode(), msg);
    }

    public JsonResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
