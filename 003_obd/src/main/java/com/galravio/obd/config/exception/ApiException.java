/*
 * Unchecked exception that pairs a JsonResultEnum status with its message; without an explicit
 * message the status's own message is used, and GlobalExceptionHandler returns both to the client.
 */
package com.galravio.obd.config.exception;

import com.galravio.obd.global.JsonResultEnum;

public class ApiException extends RuntimeException{
    private JsonResultEnum status;
    public ApiException(JsonResultEnum status) {
        super(status.getMsg());
        this.status = status;
    }
    public ApiException(JsonResultEnum status, String message) {
        super(message);
        this.status = status;
    }
    public ApiException(JsonResultEnum status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }
    public JsonResultEnum getStatus() {
        return status;
    }
}
