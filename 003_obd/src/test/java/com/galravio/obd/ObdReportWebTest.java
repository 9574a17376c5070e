/*
 * Web tests for the report centre and its Excel exports: OBD records, diagnostics, monitor logs,
 * installation summary, oil consumption and tracks. Engine, diagnostic and track records go into
 * month files through HcdTrackFS. Mileage records go through FileUtil under the vehicle's node
 * path. Logs and vehicles are inserted into MySQL, and last positions and run states are seeded in
 * Redis. JSON pages are flattened to "|"-joined strings by rows, and workbooks are read by sheet
 * and flattened by cols, so each check compares plain string lists. Every file path written is
 * kept in files and deleted after all tests.
 */
package com.galravio.obd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.common.storage.fileDB.CreateFolder;
import com.galravio.obd.common.storage.fileDB.HcdTrackFS;
import com.galravio.obd.common.storage.util.FileContent;
import com.galravio.obd.common.storage.util.FileUtil;
import com.galravio.obd.common.storage.util.FileUtils;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.common.storage.util.StorageUtil;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.gateway.common.DiagnosticObd;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.gateway.common.TrackInfo;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;


/** The OBD, diagnostic, monitor-log, installation-summary, oil and track reports and their exports, on data written with the gateway's serializers. */
class ObdReportWebTest extends LiveDataTestSupport {

    /**
     * Filled by record and mileage; emptied by the static clean.
     */
    private static final List<String> files = new ArrayList<>();
    private static final long DAY = 86_400_000L;
    /**
     * The trailing space lets a time of day be appended directly.
     */
    private static final String DAY1 = "2024-05-10 ";


    @AfterAll
    static void clean() {
        files.forEach(f -> new File(f).delete());
    }


    /**
     * The emission standard is a parameter here, because the installation summary filters and
     * labels by it.
     */
    private long vehicle(int org, String plate, int standard, Date expireDate) {
        String n = "" + System.nanoTime();
        return insert("INSERT INTO vehicle (organizationId, plate, vin, equipmentNumber, vehicleType, emissionStandard, activeTime, expireDate)"
                + " VALUES (?, ?, ?, ?, 1, ?, ?, ?)", org, plate + n.substring(n.length() - 5), "LVIN" + n, "EQ" + n, standard,
                new Timestamp(System.currentTimeMillis() - 400 * DAY), expireDate == null ? null : new Timestamp(expireDate.getTime()));
    }

    private String plate(long vid) {
        // Reads the plate back, since vehicle appends a random suffix to it.
        return jdbc.queryForObject("SELECT plate FROM vehicle WHERE vehicleId = ?", String.class, vid);
    }


    /** One framed record into the vehicle's month file, as the gateway stores tracks. */
    private void record(String prefix, long vid, long time, byte[] rec) throws Exception {
        String month = FileUtils.getDateString("yyyyMM", new Date(time));
        files.add("/mnt/trajectory" + CreateFolder.getReadFileName(vid, 2, prefix + month) + "/" + vid + ".txt");
        HcdTrackFS.getInstance().syncWrite(vid, FileContent.doVersionPackage(rec), month, prefix);
    }

    /**
     * Only rpm and tfc vary. Position, speed 40 and mileage 100 are fixed.
     */
    private VehicleViDto vi(long vid, int org, long time, double rpm, double tfc) {
        VehicleViDto vi = new VehicleViDto();
        vi.setVehicleId(vid);
        vi.setOrganizationId(org);
        vi.setLocationTime(time);
        vi.setRecvTime(time);
        vi.setLat(22.5);
        vi.setLon(113.9);
        vi.setSpeed(40);
        vi.setMileage(100);
        vi.setRpm(rpm);
        vi.setTFC(tfc);
        vi.setIsPos(1);
        return vi;
    }

    private void engine(long vid, int org, long time, double rpm, double tfc) throws Exception {
        record("OBDREPORT", vid, time, new Engine(vi(vid, org, time, rpm, tfc)).transByte());
    }

    private void diag(long vid, long time, int... faults) throws Exception {
        DiagnosticObd d = new DiagnosticObd();
        d.setVehicleId(vid);
        d.setDevTime(new Date(time));
        // MIL is always 1 here, so every diagnostic row shows mil 1.
        d.setMIL(1);
        d.setVIN("LVSHCAMB1CE012345");
        d.setCalibrate("CAL1");
        d.setCVN("CVN1");
        // faultNum is the number of codes passed; calling with none gives 0 and an empty list.
        d.setFaultNum(faults.length);
        d.setFaultArr(Arrays.stream(faults).mapToObj(f -> "" + f).collect(Collectors.toList()));
        record("OBDDIAG", vid, time, d.transByte());
    }

    /** A start-stop mileage record in the vehicle's month file, as the gateway stores it. */
    private void mileage(long vid, long begin, long end, double beginMileage, double daily) throws Exception {
        String month = FileUtils.getDateString("yyyyMM", new Date(begin));
        // Mileage records live under the node path from NodeUtil and are written by FileUtil, not
        // HcdTrackFS.
        String node = NodeUtil.getCurNodePath(vid);
        files.add(node + FileUtil.getReadFileName(vid, 2, "mileage/" + month) + "/" + vid + ".txt");
        // End mileage is begin plus daily; for example 1000 + 40 gives 1040 for the first trip in
        // the oil test.
        FileUtil.syncWriteFile(vid, StorageUtil.doVersionPackage(new ReportMileageDto("m" + begin, vid, 113.9, 22.5, beginMileage, begin, daily,
                113.9, 22.5, beginMileage + daily, end).changeBytes()), month, "mileage", node);
    }

    private static List<String> rows(JSONObject page, String... fields) {
        // A null field becomes the text "null" in the joined string, as in the oil sums of a
        // vehicle without fuel data.
        return page.getJSONArray("data").stream().map(o -> {
            JSONObject r = (JSONObject) o;
            return Arrays.stream(fields).map(r::getString).collect(Collectors.joining("|"));
        }).collect(Collectors.toList());
    }

    /** The rows of the answered workbook, the heading row left out. */
    private List<Map<Integer, String>> sheet(String path, Object... params) {
        // Passed no session header: the export endpoints take sessionId as a request parameter
        // instead.
        byte[] xlsx = exchange(HttpMethod.GET, path, null, params).getBody();
        return EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
    }

    private static List<String> cols(List<Map<Integer, String>> sheet, int... cols) {
        // Picks cells by column index and joins them with "|"; a missing cell shows as "null".
        return sheet.stream().map(r -> Arrays.stream(cols).mapToObj(r::get).collect(Collectors.joining("|"))).collect(Collectors.toList());
    }

    @Test
    void obdReportPagesTheRecordsOfAnOrganizationsVehiclesAndExportsThem() throws Exception {
        int org = org();
        long a = vehicle(org, "京O", 3, null), b = vehicle(org, "京P", 3, null);
        for (int m : new int[] {0, 1, 2}) {
            engine(a, org, at(DAY1 + "10:0" + m + ":00"), 800 + m, 0);
        }
        for (int m : new int[] {0, 5}) {
            engine(b, org, at(DAY1 + "10:0" + m + ":00"), 900 + m, 0);
        }
        // Falls on 2024-05-12, outside the queried range, so b contributes only two rows.
        engine(b, org, at("2024-05-12 10:00:00"), 999, 0);
        String sid = owner(userId(), org);
        String pa = plate(a), pb = plate(b);
        Object[] range = {"startTime", DAY1 + "09:00:00", "endTime", DAY1 + "11:00:00"};
        List<String> all = new ArrayList<>();
        // Five rows at two per page fill pages 1 to 3 with 2, 2 and 1 rows, and each page reports
        // the full total.
        for (int page = 1; page <= 3; page++) {
            JSONObject res = call(HttpMethod.GET, "/reportCenter/getObdReportInfo.json", sid, params(range, "organizationId", org, "pageNumber", page, "pageSize", 2));
            assertEquals(5, res.getIntValue("total"));
            all.addAll(rows(res, "plate", "devTime", "rpm"));
        }
        // Rows come in insertion order of the vehicles and newest first within each, with rpm
        // shown as a double.
        List<String> expected = List.of(pa + "|" + DAY1 + "10:02:00|802.0", pa + "|" + DAY1 + "10:01:00|801.0", pa + "|" + DAY1 + "10:00:00|800.0",
                pb + "|" + DAY1 + "10:05:00|905.0", pb + "|" + DAY1 + "10:00:00|900.0");
        assertEquals(expected, all);
        // Page 2 at one per page holds b's older record.
        JSONObject one = call(HttpMethod.GET, "/reportCenter/getObdReportInfo.json", sid, params(range, "vehicleId", b, "pageNumber", 2, "pageSize", 1));
        assertEquals(List.of(pb + "|" + DAY1 + "10:00:00"), rows(one, "plate", "devTime"));
        assertEquals(2, one.getIntValue("total"));

        List<Map<Integer, String>> xlsx = sheet("/export/getObdReport.json", params(range, "sessionId", sid, "organizationId", org));
        // Columns 0 and 4 are plate and devTime, so the rpm is cut from the expected strings.
        assertEquals(expected.stream().map(r -> r.substring(0, r.lastIndexOf('|'))).collect(Collectors.toList()), cols(xlsx, 0, 4));
    }

    private static Object[] params(Object[] first, Object... more) {
        // Copies first, then appends more, keeping the name/value pairs in order.
        Object[] all = Arrays.copyOf(first, first.length + more.length);
        System.arraycopy(more, 0, all, first.length, more.length);
        return all;
    }

    @Test
    void diagnosticReportPagesTheFaultRecordsOfAnOrganizationAndExportsThem() throws Exception {
        int org = org();
        long a = vehicle(org, "津D", 3, null), b = vehicle(org, "津E", 3, null);
        diag(a, at(DAY1 + "08:00:00"), 1056);
        diag(a, at(DAY1 + "09:00:00"), 1056, 2060);
        // A record with no fault codes.
        diag(b, at(DAY1 + "08:30:00"));
        diag(b, at(DAY1 + "09:30:00"), 3070);
        String sid = owner(userId(), org);
        String pa = plate(a), pb = plate(b);
        Object[] range = {"startTime", DAY1 + "00:00:00", "endTime", DAY1 + "23:59:59"};
        List<String> all = new ArrayList<>();
        // Four rows at three per page fill two pages.
        for (int page = 1; page <= 2; page++) {
            JSONObject res = call(HttpMethod.GET, "/reportCenter/getDiagnosticReport.json", sid, params(range, "organizationId", org, "pageNumber", page, "pageSize", 3));
            assertEquals(4, res.getIntValue("total"));
            all.addAll(rows(res, "plate", "devTime", "faultNum", "faultArr", "mil"));
        }
        List<String> expected = List.of(pa + "|" + DAY1 + "09:00:00|2|[\"1056\",\"2060\"]|1", pa + "|" + DAY1 + "08:00:00|1|[\"1056\"]|1",
                pb + "|" + DAY1 + "09:30:00|1|[\"3070\"]|1", pb + "|" + DAY1 + "08:30:00|0|[]|1");
        assertEquals(expected, all);
        JSONObject page2 = call(HttpMethod.GET, "/reportCenter/getDiagnosticReport.json", sid, params(range, "organizationId", org, "pageNumber", 2, "pageSize", 2));
        assertEquals(4, page2.getIntValue("total"));
        // At two per page, page 2 holds rows 3 and 4.
        assertEquals(expected.subList(2, 4), rows(page2, "plate", "devTime", "faultNum", "faultArr", "mil"));

        List<Map<Integer, String>> xlsx = sheet("/export/getDiagnosticReport.json", params(range, "sessionId", sid, "organizationId", org));
        assertEquals(List.of(pa + "|" + DAY1 + "09:00:00|2", pa + "|" + DAY1 + "08:00:00|1", pb + "|" + DAY1 + "09:30:00|1", pb + "|" + DAY1 + "08:30:00|0"),
                cols(xlsx, 0, 6, 8));
    }

    @Test
    void monitorLogPagesTheLogsOfAVinNewestFirstForTheTopUser() {
        String vin = "LOG" + System.nanoTime();
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = insert("INSERT INTO monitor_log (vin, dataType, sdData, createTime, recvTime, codeData) VALUES (?, 2, ?, ?, ?, 'c')",
                    vin, "sd" + i, Timestamp.valueOf(DAY1 + "10:0" + i + ":00"), Timestamp.valueOf(DAY1 + "10:0" + i + ":01"));
        }
        // This row is a day late and the next one has another vin, so neither may appear.
        insert("INSERT INTO monitor_log (vin, recvTime) VALUES (?, ?)", vin, Timestamp.valueOf("2024-05-11 10:00:00"));
        insert("INSERT INTO monitor_log (vin, recvTime) VALUES (?, ?)", vin + "X", Timestamp.valueOf(DAY1 + "10:00:00"));
        // Monitor logs are answered for this session, while an organization owner's session gets
        // 11001 in the refusal test.
        String sid = session(new TokenUser(0, 0, 1, "13800000000", "pw"));

        JSONObject res = call(HttpMethod.GET, "/reportCenter/getMonitorLog.json", sid, "vin", vin, "startTime", DAY1 + "00:00:00",
                "endTime", DAY1 + "23:59:59", "pageNumber", 1, "pageSize", 2);
        assertEquals(3, res.getIntValue("total"));
        // Newest first by createTime, so page 1 of size 2 holds the third and second logs.
        assertEquals(List.of(ids[2] + "|sd2|" + DAY1 + "10:02:01|" + DAY1 + "10:02:00", ids[1] + "|sd1|" + DAY1 + "10:01:01|" + DAY1 + "10:01:00"),
                rows(res, "logId", "sdData", "recvTime", "createTime"));
    }

    @Test
    void installationSummaryGivesEachVehiclesStateFiltersAndExportsThem() {
        int org = org();
        long now = System.currentTimeMillis();
        long expired = vehicle(org, "冀A", 3, new Date(now - MIN)), never = vehicle(org, "冀B", 3, null), stale = vehicle(org, "冀C", 3, null),
                driving = vehicle(org, "冀D", 3, null), parked = vehicle(org, "冀E", 2, null);
        // Each pair is {vehicle, time of its last position}; expired and never get no position.
        for (long[] p : new long[][] {{stale, now - 120 * MIN}, {driving, now - MIN}, {parked, now - 2 * MIN}}) {
            jc.hset("OVI" + org, "" + p[0], JSON.toJSONString(vi(p[0], org, p[1], 800, 0)));
        }
        // driving has run state 1 and parked run state 2.
        reportRedisCached.msetRunStop(List.of(new RunStopData(driving, org, (byte) 1, now - 5 * MIN), new RunStopData(parked, org, (byte) 2, now - 9 * MIN)));
        String sid = owner(userId(), org);

        JSONObject res = call(HttpMethod.GET, "/reportCenter/getAllVehicleInfoGather.json", sid, "organizationId", org, "pageNumber", 1, "pageSize", 10);
        assertEquals(5, res.getIntValue("total"));
        // States: expired 5, never 2, stale 1, driving 0, parked 3.
        assertEquals(Map.of(expired, 5, never, 2, stale, 1, driving, 0, parked, 3), res.getJSONArray("data").stream()
                .collect(Collectors.toMap(o -> ((JSONObject) o).getLong("vehicleId"), o -> ((JSONObject) o).getIntValue("state"))));
        // onlineType 0 keeps the vehicles with a fresh position.
        assertEquals(List.of(driving, parked), ids(call(HttpMethod.GET, "/reportCenter/getAllVehicleInfoGather.json", sid, "organizationId", org,
                "onlineType", 0, "pageNumber", 1, "pageSize", 10)));
        // issueType 2 keeps only parked, the one vehicle with emissionStandard 2.
        JSONObject gb = call(HttpMethod.GET, "/reportCenter/getAllVehicleInfoGather.json", sid, "organizationId", org, "issueType", 2, "pageNumber", 1, "pageSize", 10);
        assertEquals(List.of(parked), ids(gb));
        assertEquals(1, gb.getIntValue("total"));

        List<Map<Integer, String>> xlsx = sheet("/export/gatherExport.json", "sessionId", sid, "organizationId", org, "onlineType", 1);
        // Only stale is offline. Column 0 holds the state label "离线", 1 the plate, 7 the label
        // "国六" for emissionStandard 3, and 8 the time of the last position.
        assertEquals(List.of("离线|" + plate(stale) + "|国六|" + str(now - 120 * MIN)), cols(xlsx, 0, 1, 7, 8));
    }

    private static List<Long> ids(JSONObject page) {
        // Sorted, because these checks do not depend on row order.
        return page.getJSONArray("data").stream().map(o -> ((JSONObject) o).getLong("vehicleId")).sorted().collect(Collectors.toList());
    }

    @Test
    void oilConsumptionSumsMileageRecordsAndFuelIncrementsPerVehicleAndPerRecord() throws Exception {
        int org = org();
        long a = vehicle(org, "晋A", 3, null), b = vehicle(org, "晋B", 3, null);
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), now = System.currentTimeMillis();
        // Trips at 08:00 two days ago and yesterday.
        long d2 = today - 2 * DAY + 8 * 60 * MIN, d1 = today - DAY + 8 * 60 * MIN;
        mileage(a, d2, d2 + 120 * MIN, 1000, 40);
        mileage(a, d1, d1 + 120 * MIN, 1040, 60);
        mileage(b, d1, d1 + 60 * MIN, 500, 30);
        // fuel counter 100 -> 110 on the first trip, reset to 5 -> 20 on the second; 99999 is no reading
        double[][] fuel = {{d2 + 30 * MIN, 100}, {d2 + 90 * MIN, 110}, {d1 + 30 * MIN, 5}, {d1 + 60 * MIN, 99999}, {d1 + 90 * MIN, 20}};
        for (double[] f : fuel) {
            // Trip one reads 100→110 (10); trip two reads 5→20 (15), skipping 99999, for 25 in
            // all.
            engine(a, org, (long) f[0], 800, f[1]);
        }
        // Today's mileage sits only in Redis, 1100→1120; it adds a third day and gives the end
        // time now.
        reportRedisCached.msetMileageReport(List.of(new ReportMileageDto("live" + a, a, 113.9, 22.5, 1100d, today, 20d, 113.9, 22.5, 1120d, now)));
        String sid = owner(userId(), org);
        String pa = plate(a), pb = plate(b);
        // The oil endpoint takes its range as epoch milliseconds, unlike the formatted times of
        // the other reports.
        Object[] q = {"beginTime", today - 3 * DAY, "endTime", now, "pageNumber", 1, "pageSize", 10};

        JSONObject sum = call(HttpMethod.GET, "/reportCenter/oilCons.json", sid, params(q, "findType", 0, "organizationId", org));
        assertEquals(2, sum.getIntValue("total"));
        // a: 40 + 60 + 20 = 120 km from 1000 to 1120 over 3 days, 25 fuel from 100 to 20. b has no
        // engine records, so its fuel fields are null.
        assertEquals(List.of(pa + "|120.0|1000.0|1120.0|3|25.0|100.0|20.0|" + str(d2) + "|" + str(now),
                pb + "|30.0|500.0|530.0|1|null|null|null|" + str(d1) + "|" + str(d1 + 60 * MIN)),
                rows(sum, "plate", "drivingMileage", "beginMileage", "endMileage", "countDays", "totalOilCons", "beginOilCons", "endOilCons", "beginTimeStr", "endTimeStr"));
        // Consumption per 100 km: 25 / 120 × 100 ≈ 20.83.
        assertEquals(25.0 / 120 * 100, sum.getJSONArray("data").getJSONObject(0).getDoubleValue("mpg"), 0.01);

        JSONObject detail = call(HttpMethod.GET, "/reportCenter/oilCons.json", sid, params(q, "findType", 1, "vehicleId", a));
        assertEquals(3, detail.getIntValue("total"));
        // One row per mileage record: 10 / 40 × 100 = 25 and 15 / 60 × 100 = 25, and today's live
        // record has no fuel, so 0.
        assertEquals(List.of(str(d2) + "|40.0|10.0|25.0", str(d1) + "|60.0|15.0|25.0", str(today) + "|20.0|0.0|0.0"),
                rows(detail, "beginTimeStr", "drivingMileage", "totalOilCons", "mpg"));

        // The export writes whole numbers, "25" and "120", where the JSON had doubles.
        assertEquals(List.of(pa + "|25|120|3", pb + "|null|30|1"),
                cols(sheet("/export/getOilConsExport.json", params(q, "sessionId", sid, "findType", 0, "organizationId", org)), 0, 4, 5, 7));
        assertEquals(List.of(str(d2) + "|10|40", str(d1) + "|15|60", str(today) + "|0|20"),
                cols(sheet("/export/getOilConsExport.json", params(q, "sessionId", sid, "findType", 1, "vehicleId", a)), 4, 5, 6));
    }

    @Test
    void trackExportWritesTheFoldedTrackOfAVehicle() throws Exception {
        int org = org();
        long vid = vehicle(org, "蒙K", 3, null);
        long t0 = at(DAY1 + "10:00:00");
        for (int m = 0; m < 3; m++) {
            // Speed 40 on every point and lon rising 0.01 a minute, so no stop is folded and all
            // three rows remain.
            record("OBDTRACK", vid, t0 + m * MIN, new TrackInfo(vid, new Date(t0 + m * MIN), 113.9 + m / 100.0, 22.5, 40, 100 + m, 90, 1).transByte());
        }
        jc.hset("OVI" + org, "" + vid, JSON.toJSONString(vi(vid, org, t0, 800, 0)));
        String sid = owner(userId(), org);

        List<Map<Integer, String>> xlsx = sheet("/export/getTrackInfoExport.json", "sessionId", sid, "vehicleId", vid, "startTime", DAY1 + "09:00:00",
                "endTime", DAY1 + "11:00:00", "posStatus", 1, "stopStatus", 1);
        // Columns 1, 2 and 5 hold plate, time and longitude.
        assertEquals(List.of(plate(vid) + "|" + DAY1 + "10:00:00|113.9", plate(vid) + "|" + DAY1 + "10:01:00|113.91", plate(vid) + "|" + DAY1 + "10:02:00|113.92"),
                cols(xlsx, 1, 2, 5));
    }

    @Test
    void reportsRefuseBadRangesMissingParametersForeignOrganizationsAndUnknownSessions() {
        int org = org();
        long vid = vehicle(org, "辽A", 3, null), foreign = vehicle(org(), "辽B", 3, null);
        String sid = owner(userId(), org);
        Object[] day = {"startTime", "2024-05-01 00:00:00", "endTime", "2024-05-02 00:00:00", "pageNumber", 1, "pageSize", 5};
        // Each case is {expected code, path, parameters}. Cases 1 and 2 send no paging, yet get a
        // range code rather than 11011, so these range checks are answered before paging is
        // checked. 500019: one second over 30 days. 500021: one second over 60 days. The oil cases
        // get −2 without a beginTime and 11011 without a findType.
        Object[][] cases = {
                {500019, "/reportCenter/getObdReportInfo.json", new Object[] {"vehicleId", vid, "startTime", "2024-05-01 00:00:00", "endTime", "2024-05-31 00:00:01"}},
                {500020, "/reportCenter/getObdReportInfo.json", new Object[] {"vehicleId", vid, "startTime", "2024-05-02 00:00:00", "endTime", "2024-05-01 00:00:00"}},
                {11011, "/reportCenter/getObdReportInfo.json", new Object[] {"startTime", "2024-05-01 00:00:00", "endTime", "2024-05-02 00:00:00"}},
                {400008, "/reportCenter/getObdReportInfo.json", new Object[] {"organizationId", org(), "startTime", "2024-05-01 00:00:00", "endTime", "2024-05-02 00:00:00", "pageNumber", 1, "pageSize", 5}},
                {500021, "/reportCenter/getDiagnosticReport.json", new Object[] {"vehicleId", vid, "startTime", "2024-03-01 00:00:00", "endTime", "2024-04-30 00:00:01"}},
                {500022, "/reportCenter/getDiagnosticReport.json", new Object[] {"vehicleId", vid, "startTime", "2024-05-02 00:00:00", "endTime", "2024-05-01 00:00:00"}},
                {11001, "/reportCenter/getMonitorLog.json", new Object[] {"vin", "V", "startTime", "2024-05-01 00:00:00", "endTime", "2024-05-02 00:00:00", "pageNumber", 1, "pageSize", 5}},
                {-2, "/reportCenter/oilCons.json", new Object[] {"organizationId", org, "endTime", 1L, "findType", 0}},
                {1000014, "/reportCenter/oilCons.json", new Object[] {"organizationId", org, "beginTime", at("2024-04-01 00:00:00"), "endTime", at("2024-05-03 00:00:00"), "findType", 0}},
                {1000014, "/reportCenter/oilCons.json", new Object[] {"organizationId", org, "beginTime", at("2024-05-02 00:00:00"), "endTime", at("2024-05-01 00:00:00"), "findType", 0}},
                {11011, "/reportCenter/oilCons.json", new Object[] {"organizationId", org, "beginTime", at("2024-05-01 00:00:00"), "endTime", at("2024-05-02 00:00:00")}},
                {11001, "/reportCenter/oilCons.json", new Object[] {"organizationId", org(), "beginTime", at("2024-05-01 00:00:00"), "endTime", at("2024-05-02 00:00:00"), "findType", 0}},
                {400008, "/reportCenter/getObdReportInfo.json", params(day, "vehicleId", foreign)},
                {400008, "/reportCenter/getDiagnosticReport.json", params(day, "vehicleId", foreign)},
                {400008, "/export/getObdReport.json", params(day, "vehicleId", foreign, "sessionId", sid)},
                {400008, "/export/getDiagnosticReport.json", params(day, "vehicleId", foreign, "sessionId", sid)},
                {400008, "/reportCenter/getAllVehicleInfoGather.json", new Object[] {"organizationId", org(), "pageNumber", 1, "pageSize", 5}},
        };
        for (Object[] c : cases) {
            // The message names the path and parameters of a failing case.
            assertEquals(c[0], call(HttpMethod.GET, (String) c[1], sid, (Object[]) c[2]).getIntValue("code"), c[1] + " " + Arrays.toString((Object[]) c[2]));
        }
        String top = session(new TokenUser(0, 0, 1, "13800000000", "pw"));
        // With the top user's session, the monitor log checks its range and refuses a reversed
        // one.
        assertEquals(500020, call(HttpMethod.GET, "/reportCenter/getMonitorLog.json", top, "vin", "V", "startTime", "2024-05-02 00:00:00",
                "endTime", "2024-05-01 00:00:00", "pageNumber", 1, "pageSize", 5).getIntValue("code"));
        for (String export : new String[] {"gatherExport", "getObdReport", "getDiagnosticReport", "getTrackInfoExport", "getOilConsExport"}) {
            // An unknown sessionId gets −1 from every export endpoint.
            assertEquals(-1, call(HttpMethod.GET, "/export/" + export + ".json", null, "sessionId", "nobody", "organizationId", org).getIntValue("code"), export);
        }
    }
}
