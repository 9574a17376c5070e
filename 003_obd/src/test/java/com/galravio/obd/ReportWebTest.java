/*
 * Drives the report center's list, detail and Excel export endpoints against report records laid
 * down the way the gateway writes them. Finished records go through stored() into per-vehicle
 * month files under the node path, and records still running go through open() into Redis hashes.
 * Each test makes fresh vehicles in a new organization, writes its records and gets a session with
 * owner(). It then checks the JSON answers with col() and same(), and the spreadsheets with
 * xlsx(). The static files set is shared by all tests: stored() empties a month file only the
 * first time a run touches it, and clean() deletes every recorded file after the last test.
 */
package com.galravio.obd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.common.storage.dto.ReportNoxUnqualifiedDto;
import com.galravio.obd.common.storage.dto.ReportUreaTankEmptyDto;
import com.galravio.obd.common.storage.util.FileUtil;
import com.galravio.obd.common.storage.util.FileUtils;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.common.storage.util.StorageUtil;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.stubs.gateway.GatewayStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;


/** Report center pages and their Excel exports, on report records written with the gateway's serializers. */
class ReportWebTest extends LiveDataTestSupport {

    private static final Set<String> files = new HashSet<>();

    /**
     * Comma-separated node list. Only its first entry is handed to the gateway in the gateway
     * test.
     */
    @Value("${redis.cluster.nodes}")
    private String redisNode;

    @AfterAll
    static void clean() {
        // Runs once after all tests, so records written by one test stay in place for the others
        // while the class runs.
        files.forEach(f -> new File(f).delete());
    }


    /**
     * Inserts a vehicle in the organization and returns the id from insert, which the tests use as
     * the vehicle id. The nanoTime digits keep plate, VIN and equipment number distinct between
     * calls. The plate takes only the last five digits, so a nanoTime ending in 12345 gives
     * 晋A12345.
     */
    private long vehicle(int org) {
        String n = "" + System.nanoTime();
        return insert("INSERT INTO vehicle (organizationId, plate, vin, equipmentNumber, vehicleType, emissionStandard, activeTime) VALUES (?, ?, ?, ?, 1, 3, ?)",
                org, "晋A" + n.substring(n.length() - 5), "LVIN" + n, "EQ" + n, new Timestamp(System.currentTimeMillis()));
    }


    /** A finished report record appended to the vehicle's month file, as the gateway stores it. */
    private void stored(String prefix, long vid, long beginTime, byte[] rec) throws Exception {
        // The month folder comes from the record's begin time, so 2024-03-05 08:00:00 files under
        // 202403 and 2024-02-20 under 202402.
        String month = FileUtils.getDateString("yyyyMM", new Date(beginTime));
        // Rebuilds the path that syncWriteFile writes to for this vehicle and month, so the file
        // can be registered for cleanup and emptied.
        String file = NodeUtil.getCurNodePath(vid) + FileUtil.getReadFileName(vid, 2, prefix + "/" + month) + "/" + vid + ".txt";
        // add() is true only the first time this path is seen in the run. Leftovers from an
        // earlier run are therefore deleted before the first record, while later records in the
        // same run stay together in the file.
        if (files.add(file)) {
            new File(file).delete();
        }
        // The raw record is wrapped by doVersionPackage before it is written. open() stores bytes
        // unwrapped.
        FileUtil.syncWriteFile(vid, StorageUtil.doVersionPackage(rec), month, prefix, NodeUtil.getCurNodePath(vid));
    }

    private void open(String hashPrefix, long vid, byte[] rec) {
        // The hash key is the prefix plus the suffix NodeUtil derives from the vehicle id, and the
        // field is the vehicle id. The value is the record's bytes as changeBytes produced them.
        jc.hset((hashPrefix + NodeUtil.getHashKeySuffix(vid)).getBytes(), ("" + vid).getBytes(), rec);
    }

    /**
     * Builds a NOx incident whose uuid is unique per begin time. Begin mileage is fixed at 100, so
     * a driving mileage of 12.5 gives an end mileage of 112.5, which is the figure the
     * illegal-driving detail export shows.
     */
    private ReportNoxUnqualifiedDto nox(long vid, long begin, long end, double drivingMileage, double beginNox, double endNox) {
        ReportNoxUnqualifiedDto d = new ReportNoxUnqualifiedDto();
        d.setUuid("nox" + begin);
        d.setVehicleId(vid);
        d.setBeginTime(begin);
        d.setEndTime(end);
        d.setBeginMileage(100);
        d.setEndMileage(100 + drivingMileage);
        d.setDrivingMileage(drivingMileage);
        d.setBeginAverageNoxSrcDown(beginNox);
        d.setEndAverageNoxSrcDown(endNox);
        return d;
    }

    /** Two vehicles: a with finished incidents of 12.5 and 3 km, b with one of 8 km and an open one of 2 km. */
    private long[] noxRecords(int org, long now) throws Exception {
        // The February record of a (50 km) lies before every range used, starting 2024-03-01, so
        // it must never appear in results. The open record of b began ten minutes ago with an end
        // NOx of 0.
        long a = vehicle(org), b = vehicle(org);
        stored("noxUnqualified", a, at("2024-03-05 08:00:00"), nox(a, at("2024-03-05 08:00:00"), at("2024-03-05 09:00:00"), 12.5, 300, 310).changeBytes());
        stored("noxUnqualified", a, at("2024-03-07 08:00:00"), nox(a, at("2024-03-07 08:00:00"), at("2024-03-07 08:30:00"), 3, 320, 330).changeBytes());
        stored("noxUnqualified", a, at("2024-02-20 08:00:00"), nox(a, at("2024-02-20 08:00:00"), at("2024-02-20 08:30:00"), 50, 1, 1).changeBytes());
        stored("noxUnqualified", b, at("2024-03-06 10:00:00"), nox(b, at("2024-03-06 10:00:00"), at("2024-03-06 10:20:00"), 8, 400, 410).changeBytes());
        open("storageNUR_", b, nox(b, now - 10 * MIN, now, 2, 500, 0).changeBytes());
        return new long[] {a, b};
    }

    /**
     * Vehicle text columns and organization name, used to build the expected export rows.
     */
    private Map<String, Object> plate(long vid) {
        return jdbc.queryForMap("SELECT v.plate, v.vin, v.equipmentNumber, o.organizationName FROM vehicle v JOIN organization o ON o.organizationId = v.organizationId WHERE v.vehicleId = ?", vid);
    }

    /** The export's rows as text, the header row left out. */
    private List<List<String>> xlsx(String path, String sid, Object... params) {
        // Appends the sessionId pair after the caller's parameters, because the export endpoints
        // take the session as a query parameter.
        Object[] all = new Object[params.length + 2];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "sessionId";
        all[params.length + 1] = sid;
        // doReadSync gives one map per data row from column index to cell text. The first row is
        // read as the header and is not returned.
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(exchange(HttpMethod.GET, path, null, all).getBody())).sheet().doReadSync();
        return rows.stream().map(r -> {
            List<String> l = new ArrayList<>();
            // Pads each row from column 0 up to its highest index, with null for gaps. A row with
            // cells only at 0 and 2 becomes [c0, null, c2], and a row with no cells becomes an
            // empty list.
            for (int i = 0; i <= r.keySet().stream().max(Integer::compare).orElse(-1); i++) {
                l.add(r.get(i));
            }
            return l;
        }).collect(Collectors.toList());
    }

    /** Compared as text, since the JSON numbers come back as Integer or BigDecimal. */
    private static void same(Object expected, Object actual) {
        // For example, an expected List.of(12.5, 1) and the projected JSON values both print as
        // [12.5, 1]. Expected numbers must therefore be written in the form the JSON prints, such
        // as 300.0 rather than 300.
        assertEquals(String.valueOf(expected), String.valueOf(actual));
    }

    private static List<List<Object>> col(JSONArray rows, String... fields) {
        return rows.stream().map(o -> {
            List<Object> l = new ArrayList<>();
            for (String f : fields) {
                // A field that is absent from a row yields null, which the urea test relies on for
                // a missing drivingMileage.
                l.add(((JSONObject) o).get(f));
            }
            return l;
        }).collect(Collectors.toList());
    }

    @Test
    void offlineListsOfflineAndDormantVehiclesByMinutesAndExportsThem() {
        int org = org();
        long now = System.currentTimeMillis();
        long off = vehicle(org), dormant = vehicle(org), silent = vehicle(org);
        // Each entry is a vehicle and how many minutes ago its last location was. The JSON is
        // stored in the organization's OVI hash, keyed by vehicle id.
        for (Object[] v : new Object[][] {{off, 60}, {dormant, 40}, {silent, 90}}) {
            VehicleViDto vi = new VehicleViDto();
            vi.setVehicleId((long) v[0]);
            vi.setOrganizationId(org);
            vi.setLocationTime(now - (int) v[1] * MIN);
            vi.setLat(37.8);
            vi.setLon(112.5);
            jc.hset("OVI" + org, "" + v[0], JSON.toJSONString(vi));
        }
        // off logged in before its last fix; dormant went to sleep after its last fix; silent has no login record
        jc.hset("LOI" + org, "" + off, JSON.toJSONString(new DormantData(off, org, now - 120 * MIN, 1)));
        // The dormant state is written 30 minutes ago, after the fix of 40 minutes ago. The login
        // of off is written 120 minutes ago, before its fix of 60 minutes ago.
        jc.hset("LOI" + org, "" + dormant, JSON.toJSONString(new DormantData(dormant, org, now - 30 * MIN, 2)));
        String sid = owner(userId(), org);

        JSONObject all = call(HttpMethod.GET, "/reportCenter/offlineVehicle.json", sid, "organizationId", org, "beginTimeMin", 0, "endTimeMin", 1000,
                "dormType", 2, "sortType", 2, "pageNumber", 1, "pageSize", 10);
        // silent has a location but no LOI entry and is not counted, so the total is 2.
        assertEquals(2, all.getIntValue("total"));
        // With sortType 2, off (60 minutes, dormType 0, shown as 1小时) comes before dormant (40
        // minutes, dormType 1, shown as 40分钟).
        same(List.of(List.of(plate(off).get("plate"), 60, 0, "1小时"), List.of(plate(dormant).get("plate"), 40, 1, "40分钟")),
                col(all.getJSONArray("data"), "plate", "offlineMinutes", "dormType", "offlineTime"));
        // No organizationId is passed here, and dormType 0 narrows the answer to off alone.
        JSONObject offlineOnly = call(HttpMethod.GET, "/reportCenter/offlineVehicle.json", sid, "beginTimeMin", 0, "endTimeMin", 1000, "dormType", 0);
        same(List.of(List.of(plate(off).get("plate"))), col(offlineOnly.getJSONArray("data"), "plate"));

        List<List<String>> rows = xlsx("/export/offline.json", sid, "organizationId", org, "beginTimeMin", 0, "endTimeMin", 1000, "dormType", 2, "sortType", 1);
        Map<String, Object> d = plate(dormant);
        // With sortType 1 the export puts dormant first. Its row carries plate, VIN, equipment
        // number, organization name and, in column 4, the formatted time of its last fix. The off
        // row is checked by plate only.
        same(List.of(List.of(d.get("plate"), d.get("vin"), d.get("equipmentNumber"), d.get("organizationName"), str(now - 40 * MIN)), List.of(plate(off).get("plate"))),
                List.of(rows.get(0).subList(0, 5), rows.get(1).subList(0, 1)));
        assertEquals(2, rows.size());
    }

    @Test
    void mileageSumsStoredDaysWithTodaysRecordAndDetailListsEachDay() throws Exception {
        int org = org();
        long now = System.currentTimeMillis();
        long a = vehicle(org), b = vehicle(org);
        // Constructor arguments run begin position, begin mileage, begin time, driving mileage,
        // end position, end mileage and end time, as the detail assertions below bear out. Here
        // that is 1000 to 1050.5 km, a day's driving of 50.5.
        stored("mileage", a, at("2024-03-05 08:00:00"), new ReportMileageDto("m1", a, 112.5, 37.8, 1000, at("2024-03-05 08:00:00"), 50.5, 112.6, 37.9, 1050.5, at("2024-03-05 18:00:00")).changeBytes());
        stored("mileage", a, at("2024-03-06 08:00:00"), new ReportMileageDto("m2", a, 112.6, 37.9, 1050.5, at("2024-03-06 08:00:00"), 20.25, 112.7, 37.7, 1070.75, at("2024-03-06 18:00:00")).changeBytes());
        // This February day falls outside the 2024-03-01 range, so its 100 km never enters a sum.
        stored("mileage", a, at("2024-02-28 08:00:00"), new ReportMileageDto("m0", a, 112.6, 37.9, 900, at("2024-02-28 08:00:00"), 100d, 112.7, 37.7, 1000d, at("2024-02-28 18:00:00")).changeBytes());
        stored("mileage", b, at("2024-03-10 08:00:00"), new ReportMileageDto("m3", b, 112.5, 37.8, 300, at("2024-03-10 08:00:00"), 7d, 112.6, 37.9, 307d, at("2024-03-10 09:00:00")).changeBytes());
        // today's running record of b, in the day's storageMR hash
        reportRedisCached.msetMileageReport(List.of(new ReportMileageDto("m4", b, 112.5, 37.8, 400, now - 120 * MIN, 4.5, 112.6, 37.9, 404.5, now - 60 * MIN)));
        String sid = owner(userId(), org);
        Object[] range = {"beginTime", at("2024-03-01 00:00:00"), "endTime", now};

        // With a page size of 1, page 2 holds the second of the two vehicles, which is b.
        JSONObject page2 = call(HttpMethod.GET, "/reportCenter/mileage.json", sid, "beginTime", range[1], "endTime", now, "pageNumber", 2, "pageSize", 1);
        assertEquals(2, page2.getIntValue("total"));
        // b's row joins its stored day and today's cached record. It begins at 300 km on
        // 2024-03-10, ends at the cached end time, and has 7 + 4.5 = 11.5 km over 2 days.
        same(List.of(List.of(b, 300.0, "2024-03-10 08:00:00", str(now - 60 * MIN), 11.5, 2)),
                col(page2.getJSONArray("data"), "vehicleId", "beginMileage", "beginTimeStr", "endTimeStr", "drivingMileage", "countDays"));
        Map<String, Object> pa = plate(a);
        // The row of a sums 50.5 + 20.25 = 70.75 km over 2 days, running from the first stored
        // begin to the last stored end. The row of b is reduced to plate, mileage and day count,
        // since its end time depends on now.
        same(List.of(List.of(pa.get("plate"), pa.get("vin"), pa.get("equipmentNumber"), pa.get("organizationName"), "2024-03-05 08:00:00", "2024-03-06 18:00:00", "70.75", "2"),
                List.of(plate(b).get("plate"), "11.5", "2")), xlsx("/export/mileage.json", sid, range).stream()
                .map(r -> r.get(0).equals(pa.get("plate")) ? r : List.of(r.get(0), r.get(6), r.get(7))).collect(Collectors.toList()));

        // Ending the range on 2024-03-31 limits the detail to a's two stored March days.
        JSONArray detail = call(HttpMethod.GET, "/reportCenter/mileage/detail.json", sid, "vehicleId", a, "beginTime", range[1], "endTime", at("2024-03-31 00:00:00")).getJSONArray("data");
        same(List.of(List.of(pa.get("organizationName"), "2024-03-05 18:00:00", 1000.0, 1050.5, 50.5, 37.9), List.of(pa.get("organizationName"), "2024-03-06 18:00:00", 1050.5, 1070.75, 20.25, 37.7)),
                col(detail, "organizationName", "endTimeStr", "beginMileage", "endMileage", "drivingMileage", "endLat"));
        // The first data row of this export is skipped and only the 2024-03-06 row is compared,
        // over its first seven columns.
        same(List.of(List.of(pa.get("plate"), pa.get("organizationName"), "2024-03-06 08:00:00", "2024-03-06 18:00:00", "1050.5", "1070.75", "20.25")),
                xlsx("/export/mileage/detail.json", sid, "vehicleId", a, "beginTime", range[1], "endTime", at("2024-03-31 00:00:00")).stream().skip(1).map(r -> r.subList(0, 7)).collect(Collectors.toList()));
        // For b, a range reaching now lists the stored day first and then today's cached record,
        // which begins 120 minutes ago.
        same(List.of(List.of("2024-03-10 08:00:00"), List.of(str(now - 120 * MIN))), col(call(HttpMethod.GET, "/reportCenter/mileage/detail.json", sid,
                "vehicleId", b, "beginTime", range[1], "endTime", now).getJSONArray("data"), "beginTimeStr"));
    }

    @Test
    void noxUnqualifiedCountsStoredAndOpenIncidentsAndDetailShowsTheOpenOneUnended() throws Exception {
        int org = org();
        long now = System.currentTimeMillis();
        long[] v = noxRecords(org, now);
        String sid = owner(userId(), org);
        Object[] range = {"beginTime", at("2024-03-01 00:00:00"), "endTime", now};

        // range is spread into the call as its beginTime and endTime pairs.
        JSONObject all = call(HttpMethod.GET, "/reportCenter/noxUnqualified.json", sid, range);
        assertEquals(2, all.getIntValue("total"));
        // Each vehicle gets one row spanning its incidents in range. a runs from its first begin
        // to its last end with 2 alarms. b counts its stored and open incidents as 2, and its end
        // shows -- because the open one has not ended.
        same(List.of(List.of(v[0], "2024-03-05 08:00:00", "2024-03-07 08:30:00", 2), List.of(v[1], "2024-03-06 10:00:00", "--", 2)),
                col(all.getJSONArray("data"), "vehicleId", "beginTimeStr", "endTimeStr", "alarmNum"));
        Map<String, Object> pa = plate(v[0]);
        same(List.of(List.of(pa.get("plate"), pa.get("vin"), pa.get("equipmentNumber"), pa.get("organizationName"), "疑似NOx不合格", "2024-03-05 08:00:00", "2024-03-07 08:30:00", "2"),
                List.of(plate(v[1]).get("plate"), "--", "2")), xlsx("/export/noxUnqualified.json", sid, range).stream()
                .map(r -> r.get(0).equals(pa.get("plate")) ? r : List.of(r.get(0), r.get(6), r.get(7))).collect(Collectors.toList()));

        // The detail query is kept in one array so that the JSON call and the export call ask for
        // the same thing.
        Object[] detailQuery = {"vehicleId", v[1], "beginTime", range[1], "endTime", now};
        JSONArray detail = call(HttpMethod.GET, "/reportCenter/noxUnqualified/detail.json", sid, detailQuery).getJSONArray("data");
        // The stored incident lasted 10:00 to 10:20, so 20分钟. The open one shows -- for its end
        // time and end NOx, and a duration of 10分钟, being its end (now) minus its begin ten
        // minutes earlier.
        same(List.of(List.of("2024-03-06 10:20:00", 400.0, "410.0", "20分钟"), List.of("--", 500.0, "--", "10分钟")),
                col(detail, "endTimeStr", "beginAverageNoxSrcDown", "endAverageNoxSrcDownStr", "alarmDuration"));
        // The export prints begin NOx 400 without a decimal but end NOx as 410.0. A row whose
        // column 3 holds -- is reduced to columns 3 and 5.
        same(List.of(List.of(plate(v[1]).get("plate"), "疑似Nox不合格", "2024-03-06 10:00:00", "2024-03-06 10:20:00", "400", "410.0", "20分钟"), List.of("--", "--")),
                xlsx("/export/noxUnqualified/detail.json", sid, detailQuery).stream().map(r -> r.get(3).equals("--") ? List.of(r.get(3), r.get(5)) : r).collect(Collectors.toList()));
    }

    @Test
    void illegalDrivingKeepsIncidentsOverTheMileageAndLeavesTheOpenOneOutThen() throws Exception {
        int org = org();
        long now = System.currentTimeMillis();
        long[] v = noxRecords(org, now);
        String sid = owner(userId(), org);
        // drivingMileage 5 is the threshold. Incidents at or below it (a's 3 km and b's open 2 km)
        // drop out of the filtered answer.
        Object[] over5 = {"organizationId", org, "beginTime", at("2024-03-01 00:00:00"), "endTime", now, "drivingMileage", 5};

        JSONObject filtered = call(HttpMethod.GET, "/reportCenter/illegalDriving.json", sid, over5);
        // After filtering, each vehicle keeps one incident: a its 12.5 km one ending 09:00, and b
        // its stored 8 km one.
        same(List.of(List.of(v[0], "2024-03-05 09:00:00", 12.5, 1), List.of(v[1], "2024-03-06 10:20:00", 8.0, 1)),
                col(filtered.getJSONArray("data"), "vehicleId", "endTimeStr", "drivingMileage", "alarmNum"));
        JSONArray all = call(HttpMethod.GET, "/reportCenter/illegalDriving.json", sid, "beginTime", at("2024-03-01 00:00:00"), "endTime", now).getJSONArray("data");
        // Unfiltered, the mileages add up: a 12.5 + 3 = 15.5 km, and b 8 + 2 = 10.0 km with an
        // open end shown as --.
        same(List.of(List.of(v[0], "2024-03-07 08:30:00", 15.5, 2), List.of(v[1], "--", 10.0, 2)), col(all, "vehicleId", "endTimeStr", "drivingMileage", "alarmNum"));
        Map<String, Object> pa = plate(v[0]);
        same(List.of(List.of(pa.get("plate"), pa.get("vin"), pa.get("equipmentNumber"), pa.get("organizationName"), "2024-03-05 08:00:00", "2024-03-05 09:00:00", "12.5", "1"),
                List.of(plate(v[1]).get("plate"), "8", "1")), xlsx("/export/illegalDriving.json", sid, over5).stream()
                .map(r -> r.get(0).equals(pa.get("plate")) ? r : List.of(r.get(0), r.get(6), r.get(7))).collect(Collectors.toList()));

        JSONArray detail = call(HttpMethod.GET, "/reportCenter/illegalDriving/detail.json", sid, "vehicleId", v[1], "beginTime", at("2024-03-01 00:00:00"), "endTime", now).getJSONArray("data");
        // The stored incident ends at 100 + 8 = 108.0 km with rtDataState 0. The open incident
        // shows 0.0 km, -- for the end mileage and rtDataState 1.
        same(List.of(List.of("2024-03-06 10:20:00", 8.0, "108.0", 0), List.of("--", 0.0, "--", 1)), col(detail, "endTimeStr", "drivingMileage", "endMileage", "rtDataState"));
        // the open record began after this range, so only the stored one shows
        same(List.of(List.of("2024-03-06 10:20:00", 0)), col(call(HttpMethod.GET, "/reportCenter/illegalDriving/detail.json", sid, "vehicleId", v[1],
                "beginTime", at("2024-03-01 00:00:00"), "endTime", at("2024-03-31 00:00:00")).getJSONArray("data"), "endTimeStr", "rtDataState"));
        // Arrays.asList is used because List.of rejects the null cells of columns 4 and 5. The row
        // shows the 1小时 incident from 100 to 112.5 km with 12.5 km driven.
        same(List.of(Arrays.asList(pa.get("plate"), "2024-03-05 08:00:00", "2024-03-05 09:00:00", "1小时", null, null, "100", "12.5", "112.5")),
                xlsx("/export/illegalDriving/detail.json", sid, "vehicleId", v[0], "beginTime", at("2024-03-01 00:00:00"), "endTime", now, "drivingMileage", 5));
    }

    private ReportUreaTankEmptyDto urea(long vid, long begin, long end, double beginMileage, double endMileage, double beginLevel, double endLevel) {
        // Driving mileage is given as the difference of end and begin, so 100 to 130 km is 30 km.
        ReportUreaTankEmptyDto d = new ReportUreaTankEmptyDto("urea" + begin, vid, 112.5, 37.8, beginMileage, begin, endMileage - beginMileage, 112.6, 37.9, endMileage, end);
        d.setBeginUreaTankLevel(beginLevel);
        d.setEndUreaTankLevel(endLevel);
        return d;
    }

    @Test
    void ureaTankEmptySpansTheStoredEventsAndCountsAnOpenOneInTheRange() throws Exception {
        int org = org();
        long now = System.currentTimeMillis();
        long a = vehicle(org), b = vehicle(org);
        stored("ureaTankEmpty", a, at("2024-03-05 08:00:00"), urea(a, at("2024-03-05 08:00:00"), at("2024-03-05 10:00:00"), 100, 130, 5, 0).changeBytes());
        stored("ureaTankEmpty", a, at("2024-03-08 08:00:00"), urea(a, at("2024-03-08 08:00:00"), at("2024-03-08 08:45:00"), 200, 260, 4, 1).changeBytes());
        // The open event for b begins 30 minutes ago with no distance, from 50 to 50 km.
        open("storageUTER_", b, urea(b, now - 30 * MIN, now, 50, 50, 3, 0).changeBytes());
        String sid = owner(userId(), org);
        Object[] range = {"beginTime", at("2024-03-01 00:00:00"), "endTime", now};

        JSONObject all = call(HttpMethod.GET, "/reportCenter/ureaTankEmpty.json", sid, range);
        assertEquals(2, all.getIntValue("total"));
        // The mileage of a spans from the first begin to the last end, 260 − 100 = 160.0, and not
        // the sum of 30 + 60. b's drivingMileage arrives as null and is mapped to 0 before
        // comparing.
        same(List.of(List.of(a, "2024-03-08 08:45:00", 160.0, 2), List.of(b, "--", 0, 1)), col(all.getJSONArray("data"), "vehicleId", "endTimeStr", "drivingMileage", "alarmNum")
                .stream().map(l -> l.get(2) == null ? List.of(l.get(0), l.get(1), 0, l.get(3)) : l).collect(Collectors.toList()));
        // the open event began before this range, so b has no row
        same(List.of(a), col(call(HttpMethod.GET, "/reportCenter/ureaTankEmpty.json", sid, "beginTime", range[1], "endTime", now - 40 * MIN)
                .getJSONArray("data"), "vehicleId").stream().map(l -> l.get(0)).collect(Collectors.toList()));
        Map<String, Object> pa = plate(a);
        // The export shows the event type 尿素箱空. a runs from 2024-03-05 08:00 to 2024-03-08 08:45
        // with 2 events, and b shows -- and 1.
        same(List.of(List.of(pa.get("plate"), pa.get("vin"), pa.get("equipmentNumber"), pa.get("organizationName"), "尿素箱空", "2024-03-05 08:00:00", "2024-03-08 08:45:00", "2"),
                List.of(plate(b).get("plate"), "--", "1")), xlsx("/export/ureaTankEmpty.json", sid, range).stream()
                .map(r -> r.get(0).equals(pa.get("plate")) ? r : List.of(r.get(0), r.get(6), r.get(7))).collect(Collectors.toList()));

        JSONArray detail = call(HttpMethod.GET, "/reportCenter/ureaTankEmpty/detail.json", sid, "vehicleId", a, "beginTime", range[1], "endTime", now).getJSONArray("data");
        // The durations come from begin and end: 08:00 to 10:00 is 2小时, and 08:00 to 08:45 is
        // 45分钟. End tank levels are printed as text with one decimal.
        same(List.of(List.of("2024-03-05 10:00:00", 5.0, "0.0", "2小时"), List.of("2024-03-08 08:45:00", 4.0, "1.0", "45分钟")),
                col(detail, "endTimeStr", "beginUreaTankLevel", "endUreaTankLevel", "alarmDuration"));
        // Column 2 is left out of the comparison. The open event shows -- for its end and end
        // level, its begin level of 3, and 30分钟.
        same(List.of(List.of(plate(b).get("plate"), "尿素箱空", "--", "3", "--", "30分钟")), xlsx("/export/ureaTankEmpty/detail.json", sid, "vehicleId", b, "beginTime", range[1], "endTime", now)
                .stream().map(r -> List.of(r.get(0), r.get(1), r.get(3), r.get(4), r.get(5), r.get(6))).collect(Collectors.toList()));
    }

    @Test
    void aMileageRecordWrittenByTheGatewayStandInShowsInTheDetail(@TempDir Path dir) throws Exception {
        int org = org();
        long vid = vehicle(org);
        // The April 2024 mileage file for this vehicle is built as stored() would build it, then
        // registered for cleanup and deleted. This way only the gateway's write lands in it.
        String file = NodeUtil.getCurNodePath(vid) + FileUtil.getReadFileName(vid, 2, "mileage/202404") + "/" + vid + ".txt";
        files.add(file);
        new File(file).delete();
        Path input = dir.resolve("gateway.json");
        // The gateway input names the first Redis node and one reading for the vehicle, carrying a
        // finished daily mileage report of 10 to 42.5 km, or 32.5 km.
        Files.writeString(input, "{\"redis\": \"" + redisNode.split(",")[0] + "\", \"trackTo\": \"redis\", \"readings\": [{\"vehicleId\": " + vid + ", \"organizationId\": " + org
                + ", \"time\": \"2024-04-02 18:00:00\", \"mileageReport\": {\"beginTime\": \"2024-04-02 08:00:00\", \"endTime\": \"2024-04-02 18:00:00\", \"beginMileage\": 10,"
                + " \"endMileage\": 42.5, \"dailyMileage\": 32.5}}]}");
        GatewayStandIn.run(input.toString());

        JSONArray detail = call(HttpMethod.GET, "/reportCenter/mileage/detail.json", owner(userId(), org), "vehicleId", vid, "beginTime", at("2024-04-01 00:00:00"),
                "endTime", at("2024-04-30 00:00:00")).getJSONArray("data");
        // The detail returns the report as written, showing that the service reads records in the
        // gateway's own format.
        same(List.of(List.of("2024-04-02 08:00:00", "2024-04-02 18:00:00", 10.0, 42.5, 32.5)), col(detail, "beginTimeStr", "endTimeStr", "beginMileage", "endMileage", "drivingMileage"));
    }

    @Test
    void reportsRefuseMissingTimesOtherOrganizationsAndUnknownSessions() throws Exception {
        int org = org(), other = org();
        long foreign = vehicle(other);
        String sid = owner(userId(), org);
        long begin = at("2024-03-01 00:00:00"), end = at("2024-03-31 00:00:00");
        // Each list and detail endpoint is checked. Leaving out beginTime must give code -2 with
        // 开始时间不能为空, and asking for a vehicle of another organization must give 11001.
        for (String path : List.of("mileage", "mileage/detail", "noxUnqualified", "noxUnqualified/detail", "illegalDriving", "illegalDriving/detail", "ureaTankEmpty", "ureaTankEmpty/detail")) {
            assertEquals(List.of(-2, "开始时间不能为空"), List.of(call(HttpMethod.GET, "/reportCenter/" + path + ".json", sid, "endTime", end).getIntValue("code"),
                    call(HttpMethod.GET, "/reportCenter/" + path + ".json", sid, "endTime", end).getString("msg")), path);
            assertEquals(11001, call(HttpMethod.GET, "/reportCenter/" + path + ".json", sid, "vehicleId", foreign, "beginTime", begin, "endTime", end).getIntValue("code"), path);
        }
        // Offline vehicles need endTimeMin, so leaving it out must give 结束时间不能为空.
        assertEquals("结束时间不能为空", call(HttpMethod.GET, "/reportCenter/offlineVehicle.json", sid, "beginTimeMin", 0).getString("msg"));
        for (String path : List.of("offlineVehicle", "mileage", "noxUnqualified", "illegalDriving", "ureaTankEmpty")) {
            // Both time pairs are sent, so that every endpoint has its own required times and is
            // refused only for the organization.
            assertEquals(11001, call(HttpMethod.GET, "/reportCenter/" + path + ".json", sid, "organizationId", other, "beginTime", begin, "endTime", end,
                    "beginTimeMin", 0, "endTimeMin", 10).getIntValue("code"), path);
        }
        // Here the session travels as a query parameter and no session header is sent. A missing
        // beginTime still answers -2.
        assertEquals(-2, call(HttpMethod.GET, "/export/ureaTankEmpty.json", null, "sessionId", sid, "endTime", end).getIntValue("code"));
        // The unknown session value none answers -1 with 用户信息错误 instead of a spreadsheet.
        assertEquals(List.of(-1, "用户信息错误"), List.of(call(HttpMethod.GET, "/export/mileage.json", null, "sessionId", "none", "beginTime", begin, "endTime", end).getIntValue("code"),
                call(HttpMethod.GET, "/export/mileage.json", null, "sessionId", "none", "beginTime", begin, "endTime", end).getString("msg")));
    }
}
