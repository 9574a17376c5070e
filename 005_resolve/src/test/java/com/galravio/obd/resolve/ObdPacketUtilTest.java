/*
 * Tests ObdPacketUtil on one hand-made packet: locating the 0x23 0x23 head after leading noise,
 * the XOR check over body plus checksum, and the readers for time and each field at fixed offsets
 * from the head.
 */
package com.galravio.obd.resolve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ObdPacketUtilTest {

	/** Two bytes of noise, a packet "## time lat lon mileage rpm scrUp temp" with its XOR, then more noise. */
	private static byte[] packet() {
		byte[] body = {0x23, 0x23, 24, 2, 29, 8, 30, 5,
				0x01, (byte) 0xC9, (byte) 0xC3, (byte) 0x80, 0x06, (byte) 0xEF, 0x58, (byte) 0xB0,
				0x00, 0x00, 0x04, (byte) 0xD2, 0x1F, 0x40, 0x0F, (byte) 0xA0, 0x26, 0x20};
		// 26 body bytes sit after 2 noise bytes, then the XOR byte and 3 trailing bytes, 32 in
		// all; the last is 0x55 and the two before it stay 0.
		byte[] data = new byte[2 + body.length + 1 + 3];
		data[0] = 0x11;
		data[1] = 0x22;
		System.arraycopy(body, 0, data, 2, body.length);
		byte xor = 0;
		for (byte b : body) {
			xor ^= b;
		}
		data[2 + body.length] = xor;
		data[data.length - 1] = 0x55;
		return data;
	}

	@Test
	void findsHeadChecksXorAndDecodesFields() {
		byte[] data = packet();
		int head = ObdPacketUtil.getPosHead(data, 0);
		assertEquals(2, head);
		// 27 is the 26 body bytes plus the XOR byte; flipping one body bit fails the check, and a
		// length running past the array end fails too.
		assertTrue(ObdPacketUtil.getCheckResult(data, head, 27));
		data[10] ^= 1;
		assertFalse(ObdPacketUtil.getCheckResult(data, head, 27));
		data[10] ^= 1;
		assertFalse(ObdPacketUtil.getCheckResult(data, head, data.length));
		// No two adjacent 0x23 bytes, so no head is found.
		assertEquals(-1, ObdPacketUtil.getPosHead(new byte[] {0x23, 0x01, 0x23}, 0));

		Date date = new Date();
		ObdPacketUtil.fomatDate(data, head + 2, date);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		assertEquals(2024, calendar.get(Calendar.YEAR));
		assertEquals(Calendar.FEBRUARY, calendar.get(Calendar.MONTH));
		assertEquals(29, calendar.get(Calendar.DAY_OF_MONTH));
		assertEquals(8, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(30.0, ObdPacketUtil.getLat(data, head + 8));
		assertEquals(116.349104, ObdPacketUtil.getLon(data, head + 12));
		assertEquals(123.4, ObdPacketUtil.getMileage(data, head + 16));
		assertEquals(1000.0, ObdPacketUtil.getRpm(data, head + 20));
		assertEquals(0.0, ObdPacketUtil.getScrUp(data, head + 22));
		assertEquals(32.0, ObdPacketUtil.getScrInletTemp(data, head + 24));
		// The all-ones rpm field reads as 99999.
		assertEquals(99999, ObdPacketUtil.getRpm(new byte[] {(byte) 0xFF, (byte) 0xFF}, 0));
	}
}
