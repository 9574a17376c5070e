/*
 * Runs the storage layer against the file tree under /mnt/trajectory and a live Redis cluster:
 * month files written by HcdTrackFS and read back by range, report files framed by StorageUtil in
 * a temp folder, binary round trips of the shared record types, MergeTrackFile joining month files
 * with a day's Redis entries, and the Lua eval helpers. One cluster client is opened before all
 * tests and closed after them. Every file path and Redis key a test touches goes into the shared
 * lists first, so the cleanup removes it. Vehicle ids come from one per-run base plus a per-test
 * offset.
 */
package com.galravio.obd.common.storage;

import static org.junit.jupiter.api.Assertions.*;

import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.common.storage.dto.ReportNoxUnqualifiedDto;
import com.galravio.obd.common.storage.dto.ReportUreaTankEmptyDto;
import com.galravio.obd.common.storage.fileDB.CreateFolder;
import com.galravio.obd.common.storage.fileDB.HcdTrackFS;
import com.galravio.obd.common.storage.fileDB.LuaScript;
import com.galravio.obd.common.storage.fileDB.MergeTrackFile;
import com.galravio.obd.common.storage.util.FileContent;
import com.galravio.obd.common.storage.util.FileUtil;
import com.galravio.obd.common.storage.util.FileUtils;
import com.galravio.obd.common.storage.util.JedisNewClusterHelper;
import com.galravio.obd.common.storage.util.StorageUtil;
import com.galravio.obd.gateway.common.DiagnosticObd;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.gateway.common.IuprDto;
import com.galravio.obd.gateway.common.TrackInfo;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.TransferData;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.*;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import redis.clients.bsj.HKeyValue;
import redis.clients.bsj.JedisClusterBSJ;
import redis.clients.bsj.RedisEval;
import redis.clients.jedis.HostAndPort;

/** Files go under /mnt/trajectory, Redis is the cluster-mode node given by -Dredis.node. */
class StorageTest {

	private static JedisClusterBSJ jc;
	/**
	 * Per-run base id: nanoTime modulo 100,000,000 is added to one billion, e.g. a remainder of 42
	 * gives 1,000,000,042; since nanoTime may be negative, the base lies between 900,000,001 and
	 * 1,099,999,999. Tests add small offsets (1, 2, 3, and 500 for a second vehicle) so their
	 * files and keys stay apart.
	 */
	private static final long ID = 1_000_000_000L + System.nanoTime() % 100_000_000L;
	/**
	 * Cleanup lists; a name added twice is deleted twice, which only makes the second delete find
	 * nothing.
	 */
	private static final List<String> files = new ArrayList<>(), keys = new ArrayList<>();
	private static final MergeTrackFile merge = new MergeTrackFile();

	@BeforeAll
	static void connect() {
		jc = new JedisClusterBSJ(Set.of(HostAndPort.parseString(System.getProperty("redis.node", "127.0.0.1:7001"))),
				2000, 2000, 3, null, new GenericObjectPoolConfig(), 4);
	}

	@AfterAll
	static void clean() throws Exception {
		// Files first, then keys, then close, because DEL needs the connection still open.
		files.forEach(f -> new File(f).delete());
		keys.forEach(jc::del);
		jc.close();
	}

	/**
	 * Reads an ISO local date-time in the system zone, e.g. t("2024-01-20T00:00") is the epoch
	 * millisecond of that local midnight.
	 */
	static long t(String s) {
		return LocalDateTime.parse(s).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/**
	 * Runs the setter or decoder on the object and returns that same object, so a fixture can be
	 * adjusted or a decode done inside one assertion.
	 */
	static <T> T with(T o, Consumer<T> c) {
		c.accept(o);
		return o;
	}

	/** Appends raw bytes to the vehicle's month file the way the gateway does. */
	static long write(String prefix, long id, String month, byte[] data) throws Exception {
		// The path is recorded before the write so cleanup finds it even if the write fails; the
		// returned value is the offset the data starts at, 0 for a new file.
		files.add("/mnt/trajectory" + CreateFolder.getReadFileName(id, 2, prefix + month) + "/" + id + ".txt");
		return HcdTrackFS.getInstance().syncWrite(id, data, month, prefix);
	}

	/** One framed record into the month file of its own time. */
	static void toFile(String prefix, long id, long time, byte[] rec) throws Exception {
		// The month comes from the record's own time, e.g. 2024-01-25 goes to 202401, and the
		// record is framed by FileContent before the write.
		write(prefix, id, FileUtils.getDateString("yyyyMM", new Date(time)), FileContent.doVersionPackage(rec));
	}

	/** Framed records into the day's Redis set that MergeTrackFile reads (SADD, as the gateway does). */
	static void toRedis(String prefix, long id, long day, byte[]... framed) throws Exception {
		// Key is prefix, id and day joined by underscores, e.g. TRO_<id>_20240210 for the end of
		// the merge range; it is recorded for cleanup before the push, and all framed records go
		// in one call.
		String key = prefix + "_" + id + "_" + FileUtils.getDateString("yyyyMMdd", new Date(day));
		keys.add(key);
		JedisNewClusterHelper.miltiRPUSHOne(jc, Map.of(key, List.of(framed)));
	}

	/**
	 * All fields but id and time are fixed, so two fixtures with the same id and time carry the
	 * same values and merge results can be compared with them.
	 */
	static TrackInfo track(long id, String time) {
		return new TrackInfo(id, new Date(t(time)), 113.5, 22.25, 60, 1234.5, 90.5, 1);
	}

	static Engine engine(long id, String time) {
		return new Engine(id, new Date(t(time)), 1.5, 20, 1500.25, 2.5, 3.5, 40.5, 50.25, 321.5, 70, 300.5, 5,
				60.5, 7.25, 8.75, 250.5, 240.25, 9.5, 90, 3, 0.75, 1200.5, 88, 11.5, 12.25, 13.75);
	}

	static DiagnosticObd diag(long id, String time) {
		// The 18 IUPR counters get distinct values, so a field read back into the wrong slot makes
		// the round trip differ.
		IuprDto iupr = new IuprDto(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18);
		return new DiagnosticObd(id, new Date(t(time)), 1, 2, 0x1234, 0x0234, "LVSHCAMB1CE012345",
				"CALIBRATION-ID-018", "CVN-0123456789ABCD", iupr, 2, List.of("123", "70000"));
	}

	/** Gives every String/long/double field of a report DTO its own value. */
	static <T> T fill(T o) throws Exception {
		// i counts every declared field, also those of other types that are left alone, so a value
		// reflects the field's position: the third field gets uuid-3, 1,600,000,000,003 or 3.125
		// by its type. Two objects filled this way match field for field.
		int i = 0;
		for (Field f : o.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			i++;
			if (f.getType() == String.class) f.set(o, "uuid-" + i);
			else if (f.getType() == long.class) f.setLong(o, 1_600_000_000_000L + i);
			else if (f.getType() == double.class) f.setDouble(o, i + 0.125);
		}
		return o;
	}

	@Test
	void trackFilesAreReadBackByVehicleAndMonthRange() throws Exception {
		long id = ID + 1;
		// A new month file takes the first write at 0, and the next write starts after those 3
		// bytes.
		assertEquals(0, write("OBDTRACK", id, "202312", new byte[] {1, 2, 3}));
		assertEquals(3, write("OBDTRACK", id, "202312", new byte[] {4}));
		write("OBDTRACK", id, "202402", new byte[] {5});
		// Same month but another vehicle id, so it must not show up in the read below.
		write("OBDTRACK", id + 500, "202312", new byte[] {6});
		// The range spans four months; 202311 and 202401 have no file for this id, so the queue
		// holds one entry per existing file, in month order, each the whole file content.
		Queue<byte[]> q = HcdTrackFS.getInstance().read(id, t("2023-11-30T00:00"), t("2024-02-01T00:00"), "OBDTRACK");
		assertEquals(List.of("[1, 2, 3, 4]", "[5]"), q.stream().map(Arrays::toString).collect(Collectors.toList()));
		// Both edge months are listed even though the range starts on the last day of November and
		// ends at the first instant of February.
		assertEquals(List.of("P202311", "P202312", "P202401", "P202402"),
				new ArrayList<>(FileUtils.getYearMonthQueue(t("2023-11-30T00:00"), t("2024-02-01T00:00"), "P")));
		assertEquals(List.of("202311", "202312", "202401", "202402"), FileUtil.getYearMonth(t("2023-11-30T00:00"), t("2024-02-01T00:00")));
		// With start after end no month is read.
		assertTrue(HcdTrackFS.getInstance().read(id, t("2024-02-01T00:00"), t("2023-11-30T00:00"), "OBDTRACK").isEmpty());
	}

	@Test
	void reportFilesGoThroughFileUtilAndStorageUtilFraming(@TempDir Path dir) throws Exception {
		String node = dir.toString();
		// Two mileage DTOs filled alike except for uuid, so the read back must keep them apart and
		// in order.
		ReportMileageDto m1 = fill(new ReportMileageDto()), m2 = with(fill(new ReportMileageDto()), m -> m.setUuid("second"));
		byte[] p1 = StorageUtil.doVersionPackage(m1.changeBytes());
		// The temp directory is the node root, so the first write to the fresh mileage file lands
		// at offset 0.
		assertEquals(0, FileUtil.syncWriteFile(7, p1, "202401", "mileage", node));
		// a cut-off frame and a stray head byte between the records are passed over
		FileUtil.syncWriteFile(7, new byte[] {0x66, 0x66, 0x5b, 0x5d, 0, 50, 1, 0x66}, "202401", "mileage", node);
		FileUtil.syncWriteFile(7, StorageUtil.doVersionPackage(m2.changeBytes()), "202401", "mileage", node);
		// February has no file; its empty array is passed along with January's content and adds no
		// body.
		List<byte[]> bodies = StorageUtil.handleFileBytes(List.of(FileUtil.syncReadFile(7, "mileage", "202401", node),
				FileUtil.syncReadFile(7, "mileage", "202402", node)));
		assertEquals(List.of(m1, m2), bodies.stream().map(b -> with(new ReportMileageDto(), m -> m.changeObj(b))).collect(Collectors.toList()));
		assertTrue(FileUtil.delFile(7, "mileage", "202401", node));
		// After delFile the month reads as an empty array rather than failing.
		assertEquals(0, FileUtil.syncReadFile(7, "mileage", "202401", node).length);
		// a node path that is a plain file cannot take the record: no offset is given for it
		assertTrue(dir.resolve("plain").toFile().createNewFile());
		assertThrows(Exception.class, () -> FileUtil.syncWriteFile(7, p1, "202401", "mileage", dir.resolve("plain").toString()));

		// The good frame and the three failing ones below differ in one byte each: the second head
		// byte, the low byte of the length, and the last byte.
		assertArrayEquals(new byte[] {9}, StorageUtil.doAnalyzePackage(new byte[] {0x66, 0x66, 0, 1, 9, 0x0d}));
		// p1 carries version 1 from doVersionPackage, while the bare frame reports 0.
		assertEquals(1, StorageUtil.doAnalyzeVersion(p1));
		assertEquals(0, StorageUtil.doAnalyzeVersion(new byte[] {0x66, 0x66, 0, 1, 9, 0x0d}));
		assertThrows(Exception.class, () -> StorageUtil.doAnalyzePackage(new byte[] {0x66, 0x67, 0, 1, 9, 0x0d}));
		assertThrows(Exception.class, () -> StorageUtil.doAnalyzePackage(new byte[] {0x66, 0x66, 0, 2, 9, 0x0d}));
		assertThrows(Exception.class, () -> StorageUtil.doAnalyzePackage(new byte[] {0x66, 0x66, 0, 1, 9, 0x0e}));
		assertEquals(0.2, StorageUtil.mileageConvertKm(100.1, 100.3));
		// Exact double equality: plain 0.1 + 0.2 is 0.30000000000000004, so mileageAdd must give
		// back exactly 0.3.
		assertEquals(0.3, StorageUtil.mileageAdd(0.1, 0.2));
	}

	@Test
	void sharedSerializersKeepEveryFieldOnRoundTrip() throws Exception {
		TrackInfo tr = track(ID, "2024-01-02T03:04:05");
		assertEquals(tr, with(new TrackInfo(), o -> o.transObj(tr.transByte())));
		Engine en = engine(ID, "2024-01-02T03:04:05");
		assertEquals(en, with(new Engine(), o -> o.transObj(en.transByte())));
		DiagnosticObd dg = diag(ID, "2024-01-02T03:04:05");
		assertEquals(dg, with(new DiagnosticObd(), o -> o.transObj(dg.transByte())));
		// TransferData, RunStopData and the report DTOs use changeBytes/changeObj where the
		// gateway types use transByte/transObj.
		TransferData td = new TransferData(ID, 12, (byte) 3, 4, 5, 6, 7, 8, 113123456, 22654321, 9, 12345, 1_700_000_000_123L,
				1_700_000_001_456L, 10, 11, 13);
		assertEquals(td, with(new TransferData(), o -> o.changeObj(td.changeBytes())));
		RunStopData rs = new RunStopData(0, 0, (byte) 1, 1_700_000_000_123L);
		assertEquals(rs, with(new RunStopData(), o -> o.changeObj(rs.changeBytes())));
		ReportMileageDto mi = fill(new ReportMileageDto());
		assertEquals(mi, with(new ReportMileageDto(), o -> o.changeObj(mi.changeBytes())));
		ReportNoxUnqualifiedDto nox = fill(new ReportNoxUnqualifiedDto());
		assertEquals(nox, with(new ReportNoxUnqualifiedDto(), o -> o.changeObj(nox.changeBytes())));
		ReportUreaTankEmptyDto urea = fill(new ReportUreaTankEmptyDto());
		assertEquals(urea, with(new ReportUreaTankEmptyDto(), o -> o.changeObj(urea.changeBytes())));
	}

	@Test
	void mergeReadsTracksFromFilesAndRedisInRangeOldestFirst() throws Exception {
		// Range from 2024-01-20 to noon on 2024-02-10; the Redis key is that last day's.
		long id = ID + 2, start = t("2024-01-20T00:00"), end = t("2024-02-10T12:00");
		TrackInfo a = track(id, "2024-01-25T08:00:00"), b = track(id, "2024-02-05T09:30:00"), c = track(id, "2024-02-10T08:00:00");
		// Jan 10 lies before the start, so this file record must be left out.
		toFile("OBDTRACK", id, t("2024-01-10T00:00"), track(id, "2024-01-10T00:00:00").transByte());
		toFile("OBDTRACK", id, t("2024-01-25T08:00"), a.transByte());
		toFile("OBDTRACK", id, t("2024-02-05T09:30"), b.transByte());
		// the month file ends with a head and version start; a record with no time sits in Redis
		write("OBDTRACK", id, "202402", new byte[] {0x66, 0x66, 0x5b});
		byte[] broken = FileContent.doVersionPackage(track(id, "2024-02-10T09:00:00").transByte());
		// Zeroing the last byte breaks the frame, so this Redis entry is left out of the result.
		broken[broken.length - 1] = 0;
		// Redis holds c, a second copy of b already in the February file, the broken frame and a
		// record with no device time, pushed out of time order.
		toRedis("TRO", id, end, FileContent.doVersionPackage(c.transByte()), FileContent.doVersionPackage(b.transByte()), broken,
				FileContent.doVersionPackage(with(track(id, "2024-02-10T09:00:00"), o -> o.setDevTime(null)).transByte()));
		// Expected: a and b from files plus c from Redis, b only once, oldest first.
		assertEquals(List.of(a, b, c), merge.read(id, start, end, "OBDTRACK", jc, 4));
		// A reversed range and a missing cluster client both throw rather than give an empty list.
		assertThrows(Exception.class, () -> merge.read(id, end, start, "OBDTRACK", jc, 4));
		assertThrows(Exception.class, () -> merge.read(id, start, end, "OBDTRACK", null, 4));
	}

	@Test
	void mergeReadsObdAndDiagnosticsNewestFirst() throws Exception {
		long id = ID + 3, start = t("2024-02-01T00:00"), end = t("2024-02-10T12:00");
		Engine e1 = engine(id, "2024-02-01T10:00:00"), e2 = engine(id, "2024-02-03T10:00:00");
		toFile("OBDREPORT", id, t("2024-02-01T10:00"), e1.transByte());
		// Feb 20 is in the same month file but after the end, so it is left out.
		toFile("OBDREPORT", id, t("2024-02-20T10:00"), engine(id, "2024-02-20T10:00:00").transByte());
		write("OBDREPORT", id, "202402", new byte[] {0x66});
		toRedis("TROOBD", id, end, FileContent.doVersionPackage(e2.transByte()), FileContent.doVersionPackage(e1.transByte()),
				FileContent.doVersionPackage(with(engine(id, "2024-02-04T10:00:00"), o -> o.setDevTime(null)).transByte()));
		// e1 is in both file and Redis yet appears once, the null-time record is dropped, and the
		// order is newest first.
		assertEquals(List.of(e2, e1), merge.readObd(id, start, end, "OBDREPORT", jc, 4));
		// The size call counts the same two records.
		assertEquals(2, merge.readObdSize(id, start, end, "OBDREPORT", jc, 4));
		DiagnosticObd d1 = diag(id, "2024-02-02T10:00:00"), d2 = diag(id, "2024-02-09T10:00:00");
		toFile("OBDDIAG", id, t("2024-02-02T10:00"), d1.transByte());
		write("OBDDIAG", id, "202402", new byte[] {0x66, 0x66});
		toRedis("TRDG", id, end, FileContent.doVersionPackage(d2.transByte()),
				FileContent.doVersionPackage(with(diag(id, "2024-02-04T10:00:00"), o -> o.setDevTime(null)).transByte()));
		assertEquals(List.of(d2, d1), merge.readDiag(id, start, end, "OBDDIAG", jc, 4));
		// The same size call with the diagnostics prefix counts d1 and d2.
		assertEquals(2, merge.readObdSize(id, start, end, "OBDDIAG", jc, 4));
	}

	@Test
	void evalHelpersRunTheLuaScriptsOnTheCluster() throws Exception {
		// Every key shares a per-run prefix and is recorded for cleanup before use.
		String k = "t3t:" + ID + ":";
		keys.addAll(List.of(k + "a", k + "b", k + "s", k + "h"));
		String sha = new LuaScript(jc, LuaScript.readStateLuaScript()).getSha();
		// First run on an unset key returns the key name; the second run on the same key returns
		// null.
		assertEquals(k + "a", jc.evalsha(sha, 1, k + "a", "60"));
		assertNull(jc.evalsha(sha, 1, k + "a", "60"));
		// The batch helper runs the script once per RedisEval and keeps input order: b is new and
		// gives its name, a was already marked and gives null.
		assertEquals(Arrays.asList(k + "b", null), JedisNewClusterHelper.eEvalReadBytes(jc, LuaScript.readStateLuaScript(),
				List.of(new RedisEval(List.of(k + "b"), List.of("60")), new RedisEval(List.of(k + "a"), List.of("60")))));

		JedisNewClusterHelper.miltiRPUSHOne(jc, Map.of(k + "s", List.of("x".getBytes(), "y".getBytes())));
		Map<String, Set<byte[]>> sets = JedisNewClusterHelper.eEvalSmembersAndDel(jc, LuaScript.smemsAllAndDelLuaScript(),
				List.of(new RedisEval(List.of(k + "s"), List.of())));
		// Members come back as byte arrays, which compare by identity, so they are turned into
		// strings before comparing; the key is gone afterwards.
		assertEquals(Set.of("x", "y"), sets.get(k + "s").stream().map(String::new).collect(Collectors.toSet()));
		assertFalse(jc.exists(k + "s"));

		JedisNewClusterHelper.hsetMultiExpTime(jc, Map.of(k + "h", List.of(new HKeyValue("f", "1"), new HKeyValue("g", "2"))), 60);
		assertEquals(Map.of("f", "1", "g", "2"), jc.hgetAll(k + "h"));
		// A positive TTL shows the 60-second expiry was set along with the fields.
		assertTrue(jc.ttl(k + "h") > 0);
		Map<String, Map<byte[], byte[]>> hashes = JedisNewClusterHelper.eEvalHGetAllAndDel(jc, LuaScript.hgetAllAndelLuaScript(),
				List.of(new RedisEval(List.of(k + "h"), List.of())));
		// Byte-array keys and values are turned into strings for the same reason as the set above.
		assertEquals(Map.of("f", "1", "g", "2"), hashes.get(k + "h").entrySet().stream()
				.collect(Collectors.toMap(e -> new String(e.getKey()), e -> new String(e.getValue()))));
		assertFalse(jc.exists(k + "h"));
	}
}
