/*
 * Pins down reporting rules by fixed examples. It covers time spans and online windows in
 * DateAndTimeUtils and DataUtil, list paging and casting, byte round trips of engine, transfer and
 * diagnostic records with their view objects, and summing of home counters.
 */
package com.galravio.obd.util;

import static org.junit.jupiter.api.Assertions.*;

import com.galravio.obd.def.dto.HomeCountDto;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.gateway.common.DiagnosticObd;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.gateway.common.Support;
import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.handleData.TransferData;
import com.galravio.obd.vo.DiagnosticObdVo;
import com.galravio.obd.vo.EngineVo;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReportRulesTest {

	/**
	 * Parses a local date-time in the system zone, so formatted results match whatever zone the
	 * machine uses.
	 */
	static long t(String s) {
		return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	@Test
	void timeSpansAndOnlineRules() throws Exception {
		// 93,784,000 ms is 86,400,000 (1 day) + 7,200,000 (2 h) + 180,000 (3 min) + 4,000 (4 s).
		long d1h2m3s4 = 93_784_000L, now = System.currentTimeMillis();
		assertEquals(1, DateAndTimeUtils.compareTime(t("2024-01-02T00:01"), t("2024-01-01T23:59")));
		// Equal times yield -1, not 0.
		assertEquals(-1, DateAndTimeUtils.compareTime(5, 5));
		// Seconds are dropped, so 59 s shows as 0秒 and the 4 s of the long span vanish.
		assertEquals(List.of("1天2小时3分钟", "3分钟", "0秒"), List.of(DateAndTimeUtils.getDistanceTime(d1h2m3s4),
				DateAndTimeUtils.getDistanceTime(180_000), DateAndTimeUtils.getDistanceTime(59_000)));
		assertEquals("1天2小时3分钟", DateAndTimeUtils.getDistanceTime(d1h2m3s4, 0));
		// Keeps seconds and ignores argument order.
		assertEquals(List.of("1天2小时3分钟4秒", "4秒"), List.of(DateAndTimeUtils.getDistanceTime1(0, d1h2m3s4),
				DateAndTimeUtils.getDistanceTime1(4_000, 0)));
		// 90,060,000 ms is 1 day, 1 h and 1 min; 30 s rounds up to 1分钟.
		assertEquals(List.of("1天1小时1分钟", "1分钟"), List.of(DateAndTimeUtils.getOfflineTime(0, 90_060_000),
				DateAndTimeUtils.getOfflineTime(0, 30_000)));
		// Start after end returns null.
		assertNull(DateAndTimeUtils.getOfflineTime(1, 0));
		// Minutes are dropped once days appear; 3,780,000 ms is 1 h 3 min.
		assertEquals(List.of("1天2小时", "2小时", "1小时3分"), List.of(DateAndTimeUtils.getTimeDifference(0, d1h2m3s4),
				DateAndTimeUtils.getTimeDifference(7_200_000, 0), DateAndTimeUtils.getTimeDifference(0, 3_780_000)));
		// 179,000 ms is 2.98 min, truncated to 2.
		assertEquals(2L, DateAndTimeUtils.getDistanceTimeMin(0, 179_000));
		assertEquals(60, DateAndTimeUtils.calculationTimeBySecond(new Date(1_000), new Date(61_000)));
		assertEquals(0, DateAndTimeUtils.calculationTimeBySecond(null, new Date()));
		// 299,999 ms is just under five minutes and counts; 300,000 with the later time first does
		// not.
		assertTrue(DateAndTimeUtils.compareTimeMinutes(0, 299_999, 5));
		assertFalse(DateAndTimeUtils.compareTimeMinutes(300_000, 0, 5));
		assertEquals("2024-03-04 05:06:07", DateAndTimeUtils.dateToStr(t("2024-03-04T05:06:07")));
		assertEquals("2024-03-04 05:06:07", DateAndTimeUtils.changeTime(t("2024-03-04T05:06:07")));
		// Zero gives "0" rather than an epoch date.
		assertEquals("0", DateAndTimeUtils.changeTime(0));
		assertTrue(DateAndTimeUtils.isPastDate("2000-01-01"));
		assertFalse(DateAndTimeUtils.isPastDate("2999-01-01") || DateAndTimeUtils.isPastDate(""));
		assertTrue(DateAndTimeUtils.isToday(now));
		// Both helpers treat 14 minutes as online and 16 as offline.
		assertTrue(DateAndTimeUtils.isOnline(now - 14 * 60_000) && DataUtil.isOnLine(now - 14 * 60_000));
		assertFalse(DateAndTimeUtils.isOnline(now - 16 * 60_000) || DataUtil.isOnLine(now - 16 * 60_000));
	}

	@Test
	void pagingAndCasting() {
		List<Integer> all = List.of(1, 2, 3, 4, 5, 6, 7);
		// Page size 3, page numbers from 1: page 2 is 4–6, page 3 holds only 7, page 4 is empty,
		// and size 0 returns the whole list.
		assertEquals(List.of(4, 5, 6), DataUtil.pagingByList(all, 3, 2));
		assertEquals(List.of(7), DataUtil.pagingByList(all, 3, 3));
		assertEquals(List.of(), DataUtil.pagingByList(all, 3, 4));
		assertEquals(all, DataUtil.pagingByList(all, 0, 1));
		assertEquals(List.of("a"), DataUtil.castList(List.of("a"), String.class));
		// A non-list gives null; a list with a wrong element type throws.
		assertNull(DataUtil.castList("a", String.class));
		assertThrows(ClassCastException.class, () -> DataUtil.castList(List.of(1), String.class));
	}

	@Test
	void recordsKeepSignedReadingsMileageAndStatusBits() {
		Engine engine = new Engine();
		engine.setFriction(-10);
		engine.setUreaTemp(-20);
		engine.setCoolantTemp(-40);
		Engine read = new Engine();
		// Negative readings survive the byte round trip.
		read.transObj(engine.transByte());
		assertEquals(List.of(-10, -20, -40), List.of(read.getFriction(), read.getUreaTemp(), read.getCoolantTemp()));
		engine.setUreaTemp(210);
		engine.setFriction(99999);
		engine.setDevTime(new Date());
		read.transObj(engine.transByte());
		assertEquals(210, read.getUreaTemp());
		// A friction of 99999 shows as "-" in the view.
		assertEquals("-", new EngineVo(read, new Vehicle()).getFriction());

		TransferData td = new TransferData();
		td.setMileage(300_000_000.0);
		TransferData tdRead = new TransferData();
		tdRead.changeObj(td.changeBytes());
		assertEquals(300_000_000.0, tdRead.getMileage());

		DiagnosticObd diag = new DiagnosticObd();
		diag.setDevTime(new Date());
		// Each word sets one bit; the expected flags show which Support field each bit lands in.
		diag.setDiagnostic(0x0020);
		diag.setReaInt(0x0040);
		DiagnosticObdVo vo = new DiagnosticObdVo(diag, new Vehicle());
		Support rea = (Support) vo.getStatus().get("REA"), sup = (Support) vo.getStatus().get("SUP");
		assertEquals(List.of(1, 0, 0, 1), List.of(rea.getEGSMS(), rea.getEGSHMS(), sup.getEGSMS(), sup.getEGSHMS()));
	}

	@Test
	void homeCountsSumVehiclesAndScaleUnits() {
		HomeCountData a = new HomeCountData(1L, 1, 10.005, 100.0, 1500.0, 3000.0, 150_000.0, 300_000.0, 5.0, 50.0);
		HomeCountData b = new HomeCountData(2L, 1, 0.001, 0.333, 1000.0, 2000.0, 100_000.0, 200_000.0, 2.5, 25.0);
		HomeCountDto dto = new HomeCountDto();
		dto.add(a);
		dto.add(b);
		dto.count();
		// 10.005 + 0.001 rounds to 10.01; 1500 + 1000 shows as 2.5 and 150,000 + 100,000 as 2.5,
		// so those sums are scaled down, while oil 5 + 2.5 stays 7.5.
		assertEquals(List.of(10.01, 100.33, 2.5, 5.0, 2.5, 5.0, 7.5, 75.0), List.of(dto.getDailyMileage(), dto.getTotalMileage(),
				dto.getDailyUrea(), dto.getTotalUrea(), dto.getDailyNox(), dto.getTotalNox(), dto.getDailyOil(), dto.getTotalOil()));
		// Daily fields drop to zero while id and totals remain.
		a.todayReset();
		assertEquals(new HomeCountData(1L, 1, 0.0, 100.0, 0.0, 3000.0, 0.0, 300_000.0, 0.0, 50.0), a);
	}
}
