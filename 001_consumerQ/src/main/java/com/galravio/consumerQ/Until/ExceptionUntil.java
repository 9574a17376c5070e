/*
 * Renders a throwable's stack trace, with its causes, into a String by printing it to an in-memory
 * writer.
 */
package com.galravio.consumerQ.Until;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 *      异常信息转字符串，供日志输出
 */
public class ExceptionUntil {

	public static String getErrorStr(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
