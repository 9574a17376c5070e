package com.galravio.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.Test;

class ConvUntilTest {

	@Test
	void netOrderFieldsRoundTripBigEndian() {
		byte[] data = new byte[22];
		ConvUntil.setShortNetOrder(data, 0, 0xABCD);
		ConvUntil.setIntNetOrder(data, 2, 0xFFFFFFFEL);
		ConvUntil.setLongNetOrder(data, 6, -2L);
		ConvUntil.setDoubleNetOrder(data, 14, 116.397128);
		assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xCD, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE},
				java.util.Arrays.copyOf(data, 6));
		assertEquals(0xABCD, ConvUntil.getShortNetOrder(data, 0));
		assertEquals(-2, ConvUntil.getIntNetOrder(data, 2));
		assertEquals(-2L, ConvUntil.getLongNetOrder(data, 6));
		assertEquals(116.397128, ConvUntil.getDoubleNetOrder(data, 14));
		assertArrayEquals(new byte[] {0, 0, 1, 2}, ConvUntil.int4bytes(258));
		assertEquals(258, ConvUntil.getIntNetOrder(ConvUntil.int4bytes(258), 0));
		// out of range reads give 0
		assertEquals(0, ConvUntil.getIntNetOrder(data, 20));
		assertEquals(0x04030201, ConvUntil.getIntIntelOrder(new byte[] {1, 2, 3, 4}, 0));
		assertArrayEquals(new byte[] {1, 23}, ConvUntil.str2bcd("123"));
		assertEquals(1 ^ 2 ^ 4, ConvUntil.checkXor(new byte[] {9, 1, 2, 4}, 1, 3));
	}

	@Test
	void hexAndDateText() {
		assertEquals("0AFF", HexUntil.toStr(new byte[] {0x0a, (byte) 0xff}));
		assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, HexUntil.toArr("0aff"));
		assertNull(HexUntil.toArr("abc"));
		Date date = DateUntil.strToDate("2024-02-29 08:30:00");
		assertEquals("2024-02-29", DateUntil.dateToStr(DateUntil.CURRENCY_DAY, date));
		assertEquals("2024-02-29 08:30:00", DateUntil.dateToDayStr(date));
		assertNull(DateUntil.strToDate("bad"));
	}
}
