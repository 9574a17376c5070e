/*
 * Converts text to and from Base64 through its UTF-8 bytes, so decode(encode(s)) returns s; decode
 * throws IllegalArgumentException on text that is not Base64.
 */
package com.galravio.obd.common.storage.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 授权密钥编解码,decode还原encode的结果
 */
public class DeEnCode {

	public static String encode(String str) {
		return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
	}

	public static String decode(String str) {
		return new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
	}
}
