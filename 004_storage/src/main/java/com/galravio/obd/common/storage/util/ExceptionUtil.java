/*
 * Hands the exception to ExceptionUntil.getErrorStr and returns its string unchanged.
 */
package com.galravio.obd.common.storage.util;

import com.galravio.consumerQ.Until.ExceptionUntil;

/**
 * 异常堆栈转字符串
 */
public class ExceptionUtil {

	public static String getStackStr(Exception e) {
		return ExceptionUntil.getErrorStr(e);
	}
}
