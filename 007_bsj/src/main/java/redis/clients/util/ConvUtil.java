/*
 * Converts ints to and from their decimal text as ASCII bytes, for example 1200 to the bytes of
 * "1200".
 */
package redis.clients.util;

import java.nio.charset.StandardCharsets;

/**
 * SCAN游标与字节的转换：Redis收发的游标是十进制文本
 */
public class ConvUtil {

	public static byte[] intToByteArray(int value) {
		return String.valueOf(value).getBytes(StandardCharsets.US_ASCII);
	}

	/**
	 * Throws NumberFormatException on non-digit text or values outside int range.
	 */
	public static int byteArrayToInt(byte[] bytes) {
		return Integer.parseInt(new String(bytes, StandardCharsets.US_ASCII));
	}
}
