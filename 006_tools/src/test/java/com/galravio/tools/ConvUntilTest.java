/*
 * Checks the ConvUntil byte helpers, HexUntil and DateUntil text conversion, DateUntil from
 * several threads, and the source that SerializeChange generates.
 */
package com.galravio.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConvUntilTest {

	@Test
	void netOrderFieldsRoundTripBigEndian() {
		// 22 bytes: short at 0, int at 2, long at 6, double at 14, which ends exactly at 22.
		byte[] data = new byte[22];
		ConvUntil.setShortNetOrder(data, 0, 0xABCD);
		ConvUntil.setIntNetOrder(data, 2, 0xFFFFFFFEL);
		ConvUntil.setLongNetOrder(data, 6, -2L);
		ConvUntil.setDoubleNetOrder(data, 14, 116.397128);
		assertArrayEquals(new byte[] {(byte) 0xAB, (byte) 0xCD, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFE},
				java.util.Arrays.copyOf(data, 6));
		assertEquals(0xABCD, ConvUntil.getShortNetOrder(data, 0));
		// The unsigned 0xFFFFFFFE written at offset 2 reads back as the signed int -2.
		assertEquals(-2, ConvUntil.getIntNetOrder(data, 2));
		assertEquals(-2L, ConvUntil.getLongNetOrder(data, 6));
		assertEquals(116.397128, ConvUntil.getDoubleNetOrder(data, 14));
		// 258 is 0x0102, so the four big-endian bytes are 0, 0, 1, 2.
		assertArrayEquals(new byte[] {0, 0, 1, 2}, ConvUntil.int4bytes(258));
		assertEquals(258, ConvUntil.getIntNetOrder(ConvUntil.int4bytes(258), 0));
		// out of range reads give 0
		assertEquals(0, ConvUntil.getIntNetOrder(data, 20));
		// The Intel-order read is little-endian: the first byte is the lowest.
		assertEquals(0x04030201, ConvUntil.getIntIntelOrder(new byte[] {1, 2, 3, 4}, 0));
		// Three digits pack into two BCD bytes with a leading zero nibble.
		assertArrayEquals(new byte[] {0x01, 0x23}, ConvUntil.str2bcd("123"));
		// Both cases set a bit that is already on, so the value comes back unchanged; bit 40 needs
		// a long-width shift.
		assertEquals(0b1010L, ConvUntil.setBitToo(0b1010L, 3));
		assertEquals(1L << 40, ConvUntil.setBitToo(1L << 40, 40));
		// From offset 1 over 3 bytes, skipping the leading 9: 1 ^ 2 ^ 4 = 7.
		assertEquals(1 ^ 2 ^ 4, ConvUntil.checkXor(new byte[] {9, 1, 2, 4}, 1, 3));
	}

	@Test
	void hexAndDateText() {
		assertEquals("0AFF", HexUntil.toStr(new byte[] {0x0a, (byte) 0xff}));
		assertArrayEquals(new byte[] {0x0a, (byte) 0xff}, HexUntil.toArr("0aff"));
		// An odd-length hex string gives null.
		assertNull(HexUntil.toArr("abc"));
		Date date = DateUntil.strToDate("2024-02-29 08:30:00");
		assertEquals("2024-02-29", DateUntil.dateToStr(DateUntil.CURRENCY_DAY, date));
		assertEquals("2024-02-29 08:30:00", DateUntil.dateToDayStr(date));
		assertNull(DateUntil.strToDate("bad"));
		// a month is more milliseconds than an int holds
		assertEquals(30L * 86_400_000L, DateUntil.calculationTimeBySecond(0L, 30L * 86_400_000L));
		// one day later in the system zone (no DST change on this day)
		long t = LocalDateTime.of(2024, 2, 29, 8, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// 2024 is a leap year, so one day after Feb 29 is Mar 1.
		assertEquals(LocalDateTime.of(2024, 3, 1, 8, 30), LocalDateTime.ofInstant(DateUntil.dateByDays(t, 1).toInstant(), ZoneId.systemDefault()));
	}

	@Test
	void dateTextFromSeveralThreads() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Boolean>> results = new ArrayList<>();
		// 28 tasks of 500 parse-and-format round trips each share a pool of 4 threads; any
		// mismatch makes its task return false.
		for (int d = 1; d <= 28; d++) {
			String text = String.format("2024-02-%02d 08:30:00", d);
			results.add(pool.submit(() -> {
				for (int i = 0; i < 500; i++) {
					if (!text.equals(DateUntil.dateToDayStr(DateUntil.strToDate(text)))) {
						return false;
					}
				}
				return true;
			}));
		}
		pool.shutdown();
		for (Future<Boolean> result : results) {
			assertTrue(result.get());
		}
	}

	/**
	 * Two static constants and one instance field: only num should lead to generated code.
	 */
	static class Sample {
		private static final long serialVersionUID = 1L;
		private static final int MAX = 9;
		private int num;
	}

	@Test
	void generatedMethodsLeaveConstantsAlone(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("Sample.java");
		Files.write(file, "class Sample {\n}".getBytes());
		SerializeChange.createMethods(new Sample(), file.toString());
		String generated = new String(Files.readAllBytes(file));
		assertTrue(generated.contains("this.num = ConvUntil.getIntNetOrder(bytes, offset);"));
		assertFalse(generated.contains("serialVersionUID"));
		assertFalse(generated.contains("MAX"));
	}
}
