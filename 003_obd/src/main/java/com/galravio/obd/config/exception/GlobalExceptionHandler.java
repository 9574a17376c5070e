/*
 * Spring MVC advice that turns exceptions thrown by controllers into JsonResult bodies. Spring
 * picks the handler whose declared type is closest to the thrown exception, so a
 * NullPointerException reaches its own handler rather than the RuntimeException or Exception ones.
 * BindException and ApiException failures send a specific code and message back to the client.
 * Every other handler goes through resultFormat, which logs the request URL and stack detail and
 * answers with the generic EXCEPTION result.
 */
package com.galravio.obd.config.exception;

import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.ConversionNotSupportedException;
import org.springframework.beans.TypeMismatchException;
import org.springframework.core.annotation.Order;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.validation.BindException;
import org.springframework.validation.FieldError;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * 全局异常捕获类
 */
@RestControllerAdvice
@Order(-1)
public class GlobalExceptionHandler {
    private static final Logger log = LoggerFactory.getLogger(GlobalExceptionHandler.class);
    /**
     * Three placeholders in order: the request URL, the JsonResultEnum chosen by the handler, and
     * the stack detail text.
     */
    private static final String logExceptionFormat = "Capture Exception By GlobalExceptionHandler: requestUrl: %s Code: %s " +
            "Detail: %s";

    /**
     * Validation failures report only the first field error's default message under the
     * PARAM_ERROR code, so the client sees one message even when several fields fail.
     */
    @ExceptionHandler(BindException.class)
    public JsonResult bindExceptionErrorHandler(BindException ex) {
        log.error("bindExceptionErrorHandler info:{}", ex.getMessage());
        StringBuilder sb = new StringBuilder();
        FieldError fieldError = ex.getFieldError();
        sb.append(fieldError.getDefaultMessage());
        return new JsonResult(JsonResultEnum.PARAM_ERROR.getCode(), sb.toString());
    }


    /**
     * ApiException extends RuntimeException but is more specific, so it lands here; its status and
     * message go back to the client unchanged and nothing is logged.
     */
    @ExceptionHandler(value = ApiException.class)
    public JsonResult handleApiException(ApiException apiException) {
        JsonResultEnum status = apiException.getStatus();
        return new JsonResult(status, apiException.getMessage());
    }


    /**
     * 指定系统捕获异常并捕获
     *
     * @param request
     * @param ex
     * @return
     */
    @ExceptionHandler(value = Exception.class)
    public JsonResult exception(HttpServletRequest request, Exception ex) {
        // Fallback for checked exceptions and anything no narrower handler matches.
        return resultFormat(request, JsonResultEnum.EXCEPTION, ex);
    }

    @ExceptionHandler(value = RuntimeException.class)
    public JsonResult runtimeExceptionHandler(HttpServletRequest request, RuntimeException ex) {
        return resultFormat(request, JsonResultEnum.RUNTIME_EXCEPTION, ex);
    }

    @ExceptionHandler(value = NullPointerException.class)
    public JsonResult nullPointerExceptionHandler(HttpServletRequest request, NullPointerException ex) {
        return resultFormat(request, JsonResultEnum.NPE, ex);
    }

    @ExceptionHandler(value = ClassCastException.class)
    public JsonResult classCastExceptionHandler(HttpServletRequest request, ClassCastException ex) {
        return resultFormat(request, JsonResultEnum.CLASS_CAST_EXCEPTION, ex);
    }

    @ExceptionHandler(value = IOException.class)
    public JsonResult iOExceptionHandler(HttpServletRequest request, IOException ex) {
        return resultFormat(request, JsonResultEnum.IO_EXCEPTION, ex);
    }

    @ExceptionHandler(value = NoSuchMethodException.class)
    public JsonResult noSuchMethodExceptionHandler(HttpServletRequest request, NoSuchMethodException ex) {
        return resultFormat(request, JsonResultEnum.NO_SUCH_METHOD_EXCEPTION, ex);
    }

    @ExceptionHandler(value = IndexOutOfBoundsException.class)
    public JsonResult indexOutOfBoundsExceptionHandler(HttpServletRequest request, IndexOutOfBoundsException ex) {
        return resultFormat(request, JsonResultEnum.INDEX_OUT_OF_BOUNDS_EXCEPTION, ex);
    }

    /**
     * 参数解析失败
     *
     * @param request
     * @param ex
     * @return
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public JsonResult requestNotReadable(HttpServletRequest request, HttpMessageNotReadableException ex) {
        // Message-conversion failures, such as a request body that cannot be parsed, arrive here.
        System.out.println("400..requestNotReadable");
        return resultFormat(request, JsonResultEnum.HTTP_MESSAGE_NOT_READABLE_EXCEPTION, ex);
    }

    /**
     * 参数类型不匹配
     *
     * @param request
     * @return
     */
    @ExceptionHandler(TypeMismatchException.class)
    public JsonResult requestTypeMismatch(HttpServletRequest request, TypeMismatchException ex) {
        System.out.println("400..TypeMismatchException");
        return resultFormat(request, JsonResultEnum.Type_MISMATCH_EXCEPTION, ex);
    }

    /**
     * 缺失servlet请求参数异常
     *
     * @param request
     * @param ex
     * @return
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    public JsonResult requestMissingServletRequest(HttpServletRequest request,
                                                   MissingServletRequestParameterException ex) {
        // Raised when a required request parameter is absent from the request.
        System.out.println("400..MissingServletRequest");
        return resultFormat(request, JsonResultEnum.MISSING_SERVLET_REQUEST_PARAMETER_EXCEPTION, ex);
    }

    /**
     * 请求方式不支持
     *
     * @param request
     * @param ex
     * @return
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public JsonResult request405(HttpServletRequest request, HttpRequestMethodNotSupportedException ex) {
        // Requests using an HTTP method that the mapping does not accept.
        return resultFormat(request, JsonResultEnum.HTTP_REQUEST_METHOD_NOT_SUPPORTED_EXCEPTION, ex);
    }

    /**
     * 类型转换不支持及响应写出失败
     *
     * @param request
     * @param ex
     * @return
     */
    @ExceptionHandler({ConversionNotSupportedException.class, HttpMessageNotWritableException.class})
    public JsonResult server500(HttpServletRequest request, RuntimeException ex) {
        // ConversionNotSupportedException is a subtype of TypeMismatchException, and listing it
        // here sends it to this handler instead of requestTypeMismatch. Both listed types are
        // RuntimeExceptions, which is why the parameter can be typed that way.
        System.out.println("500...");
        return resultFormat(request, JsonResultEnum.FAIL_SERVER, ex);
    }

    /**
     * 栈溢出
     *
     * @param request
     * @param ex
     * @return
     */
    @ExceptionHandler(StackOverflowError.class)
    public JsonResult requestStackOverflow(HttpServletRequest request, StackOverflowError ex) {
        // StackOverflowError is an Error, not an Exception, so the types of the Exception and
        // RuntimeException handlers do not cover it.
        return resultFormat(request, JsonResultEnum.SOE, ex);
    }


    /**
     * 捕获异常之后返回的统一结果
     *
     * @param request
     * @param jsonResultEnum
     * @param ex
     * @param <T>
     * @return
     */
    private <T extends Throwable> JsonResult resultFormat(HttpServletRequest request, JsonResultEnum jsonResultEnum,
                                                          T ex) {
        // The stack trace goes to standard error as well as into the log entry below.
        ex.printStackTrace();
        // The handler-specific enum appears only in this log entry, so the categories are
        // distinguishable in the logs and not in the response.
        log.error("@@@服务异常" + String.format(logExceptionFormat, request.getRequestURL(), jsonResultEnum, ExceptionUntil.getErrorStr(ex)));
        // Whatever enum the handler passed, the client always receives the generic EXCEPTION
        // result.
        return new JsonResult(JsonResultEnum.EXCEPTION);
    }
}
