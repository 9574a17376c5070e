/*
 * Static helpers that move numbers between Java values and byte arrays. They cover big-endian
 * ("network order") and little-endian readers and writers for 16-, 32- and 64-bit integers and
 * doubles, packed BCD encoding, single-bit extraction, XOR checksums and fixed-width big-endian
 * byte arrays. The methods keep no state and can be called in any order. Each getXxxNetOrder reads
 * the layout the matching setXxxNetOrder writes, and Info builds its byte format on those pairs.
 * The int and short readers return 0 for a null array or when too few bytes remain, so 0 can mean
 * a real zero or missing data.
 */
package com.galravio.tools;

/**
 * java byte与int等的转化工具类
 */
public class ConvUntil {

	/**
	 * 将指定字符串src，以每两个字符分割转换为16进制形式
	 * 如：time2bcd("20181218");
	 * 即0x20181218
	 * @param time
	 * @return
	 */
	public static byte[] time2bcd(String time) {
		// The size is fixed: digit pairs fill from index 0 and unused trailing bytes stay 0. An
		// odd final digit is ignored because the loop runs length/2 times. Example: "20181218"
		// gives {0x20, 0x18, 0x12, 0x18, 0, 0}.
		byte[] bytes = new byte[6];
		for (int i = 0; i < time.length() / 2; i++) {
			String t1 = time.substring(i * 2, i * 2 + 1);
			String t2 = time.substring(i * 2 + 1, i * 2 + 2);
			// Byte.valueOf parses each single character as a decimal number, so a non-digit
			// character throws NumberFormatException.
			Byte high = Byte.valueOf(t1);
			Byte low = Byte.valueOf(t2);
			bytes[i] = (byte) (((high & 0xf) << 4) | (low & 0xf));
		}
		return bytes;
	}

	/**
	 * 通过java的无符号int按网络字节序读取int
	 * 越界时返回0
	 * @param data
	 * @param offset
	 * @return
	 */
	public static int getIntNetOrder(byte[] data, int offset) {
		if (null == data) {
			return 0;
		}
		int len = data.length;
		// Four bytes must exist from offset, meaning offset+3 must be a valid index; otherwise 0
		// is returned.
		if ((offset + 3) < len) {

			long h = Byte.toUnsignedInt((data[offset])) << 24;
			long h1 = Byte.toUnsignedInt((data[offset + 1])) << 16;
			long h2 = Byte.toUnsignedInt((data[offset + 2])) << 8;
			long l = Byte.toUnsignedInt((data[offset + 3]));
			// The cast keeps the low 32 bits, so a first byte of 0x80 or more gives a negative
			// int. Example: {0x00, 0x00, 0x01, 0x02} gives 258.
			return (int) (h + h1 + h2 + l);
		}
		return 0;
	}

	public static long getLongNetOrder(byte[] data, int offset) {
		long l = 0;
		// Byte i lands at bit 8*(7-i), most significant first. There is no null or length check,
		// so a short array throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 8; i++) {
			l |= Byte.toUnsignedLong(data[offset + i]) << (8 * (7 - i));
		}
		return l;
	}

	/**
	 * 通过java的无符号inter序javaint
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public static int getIntIntelOrder(byte[] data, int offset) {
		if (null == data) {
			return 0;
		}
		int len = data.length;
		// Little-endian: the byte at offset is least significant. Example: {0x02, 0x01, 0x00,
		// 0x00} gives 258.
		if ((offset + 3) < len) {

			long l = Byte.toUnsignedLong((data[offset]));
			long l1 = Byte.toUnsignedLong((data[offset + 1])) << 8;
			long l2 = Byte.toUnsignedLong((data[offset + 2])) << 16;
			long h = Byte.toUnsignedLong((data[offset + 3])) << 24;
			return (int) (h + l2 + l1 + l);
		}
		return 0;
	}

	/**
	 * 通过java的无符号inter序javaint
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public static int getShortIntelOrder(byte[] data, int offset) {
		if (null == data) {
			return 0;
		}
		int len = data.length;
		if ((offset + 1) < len) {
			int l = Byte.toUnsignedInt((data[offset]));
			int h = Byte.toUnsignedInt((data[offset + 1])) << 8;
			// The result is unsigned, 0 to 65535. Example: {0xFF, 0x01} gives 0x01FF = 511.
			return h + l;
		}
		return 0;
	}

	public static byte[] str2bcd(String str) {
		// 奇数，前补零
		if ((str.length() % 2) == 1) {
			str = "0" + str;
		}
		int len = str.length() / 2;
		byte[] result = new byte[len];
		// Radix 16 also accepts A-F, so "1A" gives 0x1A; any other non-digit throws
		// NumberFormatException.
		for (int i = 0; i < result.length; i++) {
			// Each two-digit pair becomes one packed BCD byte, high digit in the high nibble.
			// Example: "123" becomes pairs "01" and "23", giving {0x01, 0x23}.
			result[i] = Integer.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return result;
	}

	/**
	 * 网络字节序short转换
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public static int getShortNetOrder(byte[] data, int offset) {
		if (null == data) {
			return 0;
		}
		int len = data.length;
		if ((offset + 1) < len) {
			int h = Byte.toUnsignedInt((data[offset])) << 8;
			int l = Byte.toUnsignedInt((data[offset + 1]));
			// Big-endian unsigned 16-bit value. Example: {0x01, 0x02} gives 258.
			return h + l;
		}
		return 0;
	}

	/**
	 * 网络字节序Double
	 * 
	 * @param data
	 * @param offset
	 * @return
	 */
	public static double getDoubleNetOrder(byte[] data, int offset) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// Iteration i takes byte offset+7-i into bits 8*i, so the byte at offset ends up most
			// significant. The 64 bits are then reinterpreted as an IEEE 754 double, the inverse
			// of setDoubleNetOrder.
			value |= ((long) (data[offset + (8 - 1 - i)] & 0xff)) << (8 * i);
		}
		return Double.longBitsToDouble(value);
	}

	/**
	 * 获取long第几位的值
	 * 
	 * @param n
	 * @param bit
	 * @return
	 */
	public static int bitValue(long n, int bit) {
		// Bit 0 is the least significant. Example: n = 6 (binary 110) gives 1 for bit 1 and 0 for
		// bit 0.
		return (int) ((n >> bit) & 0x1L);
	}

	/**
	 * 从高开始 Byte.MAX_VALUE 获取byte第几位的值
	 * 
	 * @param n
	 * @param pos
	 * @return
	 */
	public static int bitValueHigh(byte n, int pos) {

		// pos counts from the most significant bit, so pos 0 reads bit 7. Example: n = 0x40 with
		// pos 1 reads bit 6 and gives 1.
		int bit = 7 - pos;
		return (n >> bit) & 0x1;
	}

	/**
	 * shot网络字节序存储
	 * 
	 * @param data
	 * @param offset
	 * @param value
	 */
	public static void setShortNetOrder(byte[] data, int offset, int value) {
		// Only the low 16 bits are written, high byte first. Example: 258 becomes {0x01, 0x02}.
		data[offset + 1] = (byte) (value & 0xff);
		data[offset + 0] = (byte) ((value & 0xFF00) >> 8);
	}

	/**
	 * double网络字节序存储
	 * 
	 * @param data
	 * @param offset
	 * @param d
	 */
	public static void setDoubleNetOrder(byte[] data, int offset, double d) {
		// Raw bits keep NaN payloads unchanged. Bytes are written most significant first, so
		// getDoubleNetOrder reads the same value back.
		long value = Double.doubleToRawLongBits(d);
		for (int i = 0; i < 8; i++) {
			data[(offset + (8 - 1 - i))] = (byte) ((value >> (8 * i)) & 0xff);
		}
	}

	/**
	 * java 无符号int网络存储
	 * 
	 * @param data
	 * @param offset
	 * @param longValue
	 */
	public static void setIntNetOrder(byte[] data, int offset, long longValue) {
		// Taking a long lets unsigned values up to 0xFFFFFFFF be stored. Only the low 32 bits are
		// written, so an int -1 becomes {0xFF, 0xFF, 0xFF, 0xFF}.
		data[(offset + 0)] = (byte) ((longValue & 0xFF000000L) >> 24);
		data[(offset + 1)] = (byte) ((longValue & 0x00FF0000L) >> 16);
		data[(offset + 2)] = (byte) ((longValue & 0x0000FF00L) >> 8);
		data[(offset + 3)] = (byte) ((longValue & 0x000000FFL) >> 0);
	}

	public static void setLongNetOrder(byte[] data, int offset, long longValue) {
		for (int i = 0; i < 8; i++) {
			// Byte i holds bits 8*(7-i) upward. The arithmetic shift may sign-extend the top byte,
			// but the byte cast keeps only the low 8 bits.
			data[offset + i] = (byte) ((longValue & (0xFFL << (8 * (7 - i)))) >> (8 * (7 - i)));
		}
	}

	public static byte checkXor(byte[] array, int offset, int len) {
		if (null == array) {
			return 0;
		}
		byte n = 0;
		// XORs len bytes starting at offset; a len of 0 or less returns 0. Example: {0x01, 0x03}
		// gives 0x02.
		for (int i = offset; i < (offset + len); i++) {
			n ^= array[i];
		}
		return n;
	}

	/**
	 * 转换byte数组
	 * 
	 * @param iVal
	 * @return
	 */
	public static byte[] int4bytes(int iVal) {
		byte[] arr = new byte[4];
		// Big-endian; any sign extension from >> is discarded by the byte cast. Example: 258 gives
		// {0x00, 0x00, 0x01, 0x02}.
		arr[0] = (byte) ((iVal & 0xFF000000) >> 24);
		arr[1] = (byte) ((iVal & 0x00FF0000) >> 16);
		arr[2] = (byte) ((iVal & 0x0000FF00) >> 8);
		arr[3] = (byte) ((iVal & 0x000000FF) >> 0);
		return arr;
	}

	public static byte[] int3bytes(int iVal) {
		byte[] arr = new byte[3];
		// Only the low 24 bits are kept; the top byte of iVal is dropped.
		arr[0] = (byte) ((iVal & 0x00FF0000) >> 16);
		arr[1] = (byte) ((iVal & 0x0000FF00) >> 8);
		arr[2] = (byte) ((iVal & 0x000000FF) >> 0);
		return arr;
	}

	public static byte[] int2bytes(int iVal) {
		byte[] arr = new byte[2];
		arr[0] = (byte) ((iVal & 0x0000FF00) >> 8);
		arr[1] = (byte) ((iVal & 0x000000FF) >> 0);

		return arr;
	}

	public static byte[] int1bytes(int iVal) {
		byte[] arr = new byte[1];
		arr[0] = (byte) ((iVal & 0x000000FF) >> 0);
		return arr;
	}

	public static String byteArrayToAscii(byte[] array) {
		if (null == array) {
			return null;
		}
		StringBuffer res = new StringBuffer();
		for (byte b : array) {
			// Each byte is sign-extended to a char. Bytes 0x00-0x7F map to ASCII, while 0x80-0xFF
			// become U+FF80-U+FFFF.
			res.append((char) b);
		}
		return res.toString();
	}

	public static long setBitToo(long n, int bitOffset) {
		long ret = 0;
		// Copies bits 0 to bitOffset of n and clears all higher bits. Example: n = 15 with
		// bitOffset 1 gives 3. A negative bitOffset gives 0.
		for (int i = 0; i <= bitOffset; i++) {
			ret |= ((long) ConvUntil.bitValue(n, i) << i);
		}
		return ret;
	}
}
