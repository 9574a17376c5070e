/*
 * End-to-end web tests for live monitoring, the home page counts, the track query and the
 * scheduled NOx and reset jobs. Each test puts its own vehicles into MySQL through insert and
 * seeds the Redis hashes the gateway fills: OVI for last positions, LOI for sleep records, OBD for
 * faults, HC for counts and avgNox for averages. It writes framed track or engine records into
 * month files through HcdTrackFS. It then calls an endpoint with a session from owner and checks
 * the JSON. Every track file path that record writes is kept in files so clean can delete it once
 * all tests have run.
 */
package com.galravio.obd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.common.storage.dto.ReportNoxUnqualifiedDto;
import com.galravio.obd.common.storage.fileDB.CreateFolder;
import com.galravio.obd.common.storage.fileDB.HcdTrackFS;
import com.galravio.obd.common.storage.util.FileContent;
import com.galravio.obd.common.storage.util.FileUtils;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.config.schedule.SheduleConfig;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.gateway.common.ObdInfo;
import com.galravio.obd.gateway.common.TrackInfo;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.util.DateAndTimeUtils;
import com.galravio.stubs.gateway.GatewayStandIn;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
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
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;


/** Live monitoring, home counts and the scheduled jobs, on data written with the gateway's serializers. */
class MonitoringWebTest extends LiveDataTestSupport {

    private static final List<String> files = new ArrayList<>();

    /**
     * Lets the daily reset job run directly through first(), without waiting for its schedule.
     */
    @Autowired
    private SheduleConfig sheduleConfig;
    @Value("${redis.cluster.nodes}")
    private String redisNode;

    @AfterAll
    static void clean() {
        // The result of delete is ignored, so a path listed twice or already gone does no harm.
        files.forEach(f -> new File(f).delete());
    }

    /** A vehicle of the organization; expireDate null for an unexpired one. */
    private long vehicle(int org, String plate, Date expireDate) {
        // The nanoTime digits make each vehicle unique. The plate gets only the last five digits,
        // while vin and equipmentNumber get the whole value.
        String n = "" + System.nanoTime();
        // vehicleType 1 and emissionStandard 3 are fixed, which is why the home test counts every
        // vehicle as a truck and as six-A. 400 days is 34,560,000,000 ms, past the int range, so
        // the L suffix is needed.
        return insert("INSERT INTO vehicle (organizationId, plate, vin, equipmentNumber, vehicleType, emissionStandard, activeTime, expireDate)"
                + " VALUES (?, ?, ?, ?, 1, 3, ?, ?)", org, plate + n.substring(n.length() - 5), "LVIN" + n, "EQ" + n,
                new Timestamp(System.currentTimeMillis() - 400 * 86_400_000L), expireDate == null ? null : new Timestamp(expireDate.getTime()));
    }


    /**
     * locationTime and recvTime are the same instant, and isPos 1 marks the point as positioned.
     */
    private VehicleViDto vi(long vid, int org, long time, double lat, double lon, int speed, double mileage, double scrDown) {
        VehicleViDto vi = new VehicleViDto();
        vi.setVehicleId(vid);
        vi.setOrganizationId(org);
        vi.setLocationTime(time);
        vi.setRecvTime(time);
        vi.setLat(lat);
        vi.setLon(lon);
        vi.setSpeed(speed);
        vi.setMileage(mileage);
        vi.setScrDown(scrDown);
        vi.setIsPos(1);
        return vi;
    }

    /** The last position, as the gateway keeps it in OVI + organization. */
    private VehicleViDto position(long vid, int org, long time, double lat, double lon) {
        // Speed 40, mileage 100 and scrDown 1 are fixed; only time and place vary.
        VehicleViDto vi = vi(vid, org, time, lat, lon, 40, 100, 1);
        // The field is the vehicle id as a string, and the value is the whole dto as JSON.
        jc.hset("OVI" + org, "" + vid, JSON.toJSONString(vi));
        return vi;
    }

    /** One framed record into the vehicle's month file, as the gateway stores tracks. */
    private void record(String prefix, long vid, long time, byte[] rec) throws Exception {
        // The month comes from the record's own time, so a record dated 2024-04-10 goes to the
        // "202404" file whatever the current date is.
        String month = FileUtils.getDateString("yyyyMM", new Date(time));
        // Builds the path under /mnt/trajectory from CreateFolder.getReadFileName for the same
        // prefix and month, so clean can delete the file later.
        files.add("/mnt/trajectory" + CreateFolder.getReadFileName(vid, 2, prefix + month) + "/" + vid + ".txt");
        // doVersionPackage frames the raw record before it is appended to the month file.
        HcdTrackFS.getInstance().syncWrite(vid, FileContent.doVersionPackage(rec), month, prefix);
    }

    /**
     * Only daily and total mileage and daily and total NOx are set; the four other figures are
     * zero.
     */
    private HomeCountData count(long vid, int org, double dailyMileage, double totalMileage, double dailyNox, double totalNox) {
        return new HomeCountData(vid, org, dailyMileage, totalMileage, 0d, 0d, dailyNox, totalNox, 0d, 0d);
    }

    @Test
    void monitoringCountsEveryStateAndPagesTheSortedList() {
        int org = org();
        long now = System.currentTimeMillis();
        // Five vehicles: driving has a fresh position and run state 1, stale has a position two
        // hours old, 京C never reports, expired ran out a minute ago, and asleep has a fresh
        // position but a newer sleep record.
        long driving = vehicle(org, "京A", null), stale = vehicle(org, "京B", null);
        vehicle(org, "京C", null);
        long expired = vehicle(org, "京D", new Date(now - MIN)), asleep = vehicle(org, "京E", null);
        position(driving, org, now - MIN, 22.5, 113.9);
        position(stale, org, now - 120 * MIN, 22.6, 113.8);
        position(asleep, org, now - 2 * MIN, 22.7, 113.7);
        reportRedisCached.msetRunStop(List.of(new RunStopData(driving, org, (byte) 1, now - 5 * MIN), new RunStopData(asleep, org, (byte) 1, now - 9 * MIN)));
        // a sleep record newer than the last position makes a vehicle offline though its position is fresh
        jc.hset("LOI" + org, "" + asleep, JSON.toJSONString(new DormantData(asleep, org, now - MIN, 2)));
        ObdInfo obd = new ObdInfo();
        obd.setFaultNum(2);
        obd.setFaultArr(List.of("1056", "2060"));
        jc.hset("OBD" + org, "" + driving, JSON.toJSONString(obd));
        String sid = owner(userId(), org);

        JSONObject page1 = call(HttpMethod.GET, "/monitoring/getVehicleMonitoringByOrganizationId.json", sid,
                "organizationIds", org, "pagger", 1, "total", 2).getJSONObject("data");
        // Of the 5 vehicles, driving is online; stale and asleep are offline ("line"); 京C has
        // never been online; expired is counted as expired even though it has no position.
        assertEquals(List.of(5, 1, 2, 1, 1), List.of(page1.getIntValue("tatol"), page1.getIntValue("online"), page1.getIntValue("line"),
                page1.getIntValue("neverOnLine"), page1.getIntValue("expireLine")));
        JSONArray vos = page1.getJSONArray("vehicleMonitoringVos");
        // Page 1 at two per page holds driving and then stale.
        assertEquals(List.of(driving, stale), vos.stream().map(o -> ((JSONObject) o).getLong("vehicleId")).collect(Collectors.toList()));
        JSONObject first = vos.getJSONObject(0);
        // Driving has state 0, faultNum 2 from the OBD hash, and the requested page number echoed
        // in each row.
        assertEquals(List.of(0, 22.5, 2, 1), List.of(first.getIntValue("state"), first.getDoubleValue("lat"), first.getIntValue("faultNum"), first.getIntValue("pagger")));
        // Stale comes back with state 1 after its position has aged 120 minutes.
        assertEquals(1, vos.getJSONObject(1).getIntValue("state"));
        // Five vehicles at two per page leave only the fifth, the expired one with state 5, on
        // page 3.
        JSONArray page3 = call(HttpMethod.GET, "/monitoring/getVehicleMonitoringByOrganizationId.json", sid,
                "organizationIds", org, "pagger", 3, "total", 2).getJSONObject("data").getJSONArray("vehicleMonitoringVos");
        assertEquals(List.of(expired + ":5"), page3.stream().map(o -> ((JSONObject) o).getLong("vehicleId") + ":" + ((JSONObject) o).getIntValue("state")).collect(Collectors.toList()));
        // type 2 keeps only the offline vehicles: the stale position and the fresh position that
        // the sleep record overrides.
        JSONArray offline = call(HttpMethod.GET, "/monitoring/getVehicleMonitoringByOrganizationId.json", sid,
                "organizationIds", org, "pagger", 1, "total", 10, "type", 2).getJSONObject("data").getJSONArray("vehicleMonitoringVos");
        assertEquals(List.of(stale, asleep), offline.stream().map(o -> ((JSONObject) o).getLong("vehicleId")).collect(Collectors.toList()));
        // Asking for a list that holds an organization the session does not own gets code 400008.
        assertEquals(400008, call(HttpMethod.GET, "/monitoring/getVehicleMonitoringByOrganizationId.json", sid,
                "organizationIds", org + "," + org(), "pagger", 1, "total", 2).getIntValue("code"));

        // the page on which a vehicle stands, counted in vehicle id order
        JSONObject monitor = call(HttpMethod.GET, "/monitoring/getMonitor.json", sid, "organizationId", org, "vehicleId", expired, "total", 2);
        // Expired was inserted fourth, so at two per page it stands on page ceil(4/2) = 2.
        assertEquals(List.of(expired, 2), List.of(monitor.getLong("vehicleId"), monitor.getIntValue("pagger")));
        // A session that owns a different organization is refused with 400008.
        assertEquals(400008, call(HttpMethod.GET, "/monitoring/getMonitor.json", owner(userId(), org()), "organizationId", org, "vehicleId", expired, "total", 2).getIntValue("code"));
    }

    @Test
    void aFreshPositionWithoutRunStopDataCountsAsOnlineAndStatic() {
        int org = org();
        long vid = vehicle(org, "晋A", null);
        position(vid, org, System.currentTimeMillis() - MIN, 37.8, 112.5);
        JSONObject data = call(HttpMethod.GET, "/monitoring/getVehicleMonitoringByOrganizationId.json", owner(userId(), org), "organizationIds", org, "pagger", 1, "total", 5).getJSONObject("data");
        // A fresh position alone counts as online; without run-stop data the vehicle gets state 3
        // rather than the driving state 0.
        assertEquals(List.of(1, 1), List.of(data.getIntValue("tatol"), data.getIntValue("online")));
        assertEquals(List.of(vid + ":3"), data.getJSONArray("vehicleMonitoringVos").stream()
                .map(o -> ((JSONObject) o).getLong("vehicleId") + ":" + ((JSONObject) o).getIntValue("state")).collect(Collectors.toList()));
    }

    @Test
    void searchFindsOwnVehiclesByPlateVinOrDeviceAndRefusesAnEmptyString() {
        int org = org(), other = org();
        long mine = vehicle(org, "沪K", null);
        // Gives another organization a vehicle too, so a search that looked past the session's own
        // vehicles would return more than one row.
        vehicle(other, "沪K", null);
        String sid = owner(userId(), org);
        Map<String, Object> row = jdbc.queryForMap("SELECT plate, vin, equipmentNumber FROM vehicle WHERE vehicleId = ?", mine);
        // Each case pairs a search string with the checkType it must report: 1 for plate, 2 for
        // the lower-cased vin (so the vin match ignores case), 3 for equipmentNumber.
        for (Object[] c : new Object[][] {{row.get("plate"), 1}, {((String) row.get("vin")).toLowerCase(), 2}, {row.get("equipmentNumber"), 3}}) {
            JSONObject found = get("/monitoring/getVehiclesMonitoringByString.json", sid, "string", c[0]);
            assertEquals(1, found.getIntValue("total"));
            assertEquals(List.of(mine, c[1]), List.of(found.getJSONArray("data").getJSONObject(0).getLong("vehicleId"),
                    found.getJSONArray("data").getJSONObject(0).getIntValue("checkType")));
        }
        // A string of one blank is refused with 500015 rather than matching every vehicle.
        assertEquals(500015, get("/monitoring/getVehiclesMonitoringByString.json", sid, "string", " ").getIntValue("code"));
    }

    @Test
    void trackFoldsStopsFiltersUnpositionedPointsAndRefusesBadRanges() throws Exception {
        int org = org();
        long vid = vehicle(org, "粤T", null);
        long t0 = at("2024-04-10 10:00:00");
        // Each point is {minute offset, speed, isPos, lon}. The −60 point falls before the 09:30
        // start. Minutes 1 and 2 have speed 0, minute 3 is unpositioned, and minute 5 has lon 0.0;
        // none of the asserted lists shows that last point.
        Object[][] points = {{-60, 40, 1, 113.90}, {0, 40, 1, 113.90}, {1, 0, 1, 113.91}, {2, 0, 1, 113.91}, {3, 30, 0, 113.92}, {4, 50, 1, 113.93}, {5, 50, 1, 0.0}};
        for (Object[] p : points) {
            long t = t0 + (int) p[0] * MIN;
            // Mileage is 100 plus the minute offset, and lat is fixed at 22.5.
            record("OBDTRACK", vid, t, new TrackInfo(vid, new Date(t), (double) p[3], 22.5, (int) p[1], 100 + (int) p[0], 90, (int) p[2]).transByte());
        }
        String sid = owner(userId(), org);
        Object[] range = {"vehicleId", vid, "startTime", "2024-04-10 09:30:00", "endTime", "2024-04-10 10:30:00"};
        // Before the vehicle has any OVI position, the track query answers 500016.
        assertEquals(500016, track(sid, range, 1, 1).getIntValue("code"));
        position(vid, org, t0, 22.5, 113.9);

        JSONObject all = track(sid, range, 1, 1);
        // The two zero-speed points fold into one row whose devTime joins the first and last time
        // with "~~". The unpositioned minute 3 is kept while posStatus is 1.
        assertEquals(List.of("2024-04-10 10:00:00", "2024-04-10 10:01:00~~2024-04-10 10:02:00", "2024-04-10 10:03:00", "2024-04-10 10:04:00"),
                all.getJSONArray("data").stream().map(o -> ((JSONObject) o).getString("devTime")).collect(Collectors.toList()));
        // Only the folded stop row carries isStop 1.
        assertEquals(List.of(0, 1, 0, 0), all.getJSONArray("data").stream().map(o -> ((JSONObject) o).getIntValue("isStop")).collect(Collectors.toList()));
        assertEquals(4, all.getIntValue("total"));
        // posStatus 0 drops the unpositioned minute 3 point.
        assertEquals(List.of("2024-04-10 10:00:00", "2024-04-10 10:01:00~~2024-04-10 10:02:00", "2024-04-10 10:04:00"),
                track(sid, range, 0, 1).getJSONArray("data").stream().map(o -> ((JSONObject) o).getString("devTime")).collect(Collectors.toList()));
        // stopStatus 0 gives 3 rows instead of the 4 above.
        assertEquals(3, track(sid, range, 1, 0).getIntValue("total"));

        // From 2024-03-10 10:00:00 to 2024-04-10 10:00:01 is one second over 31 days, and this
        // range is refused with 500017.
        assertEquals(500017, track(sid, new Object[] {"vehicleId", vid, "startTime", "2024-03-10 10:00:00", "endTime", "2024-04-10 10:00:01"}, 1, 1).getIntValue("code"));
        // A start time without a time of day is refused with 500018.
        assertEquals(500018, track(sid, new Object[] {"vehicleId", vid, "startTime", "2024-04-10", "endTime", "2024-04-10 10:30:00"}, 1, 1).getIntValue("code"));
        // A session of another organization gets 500007 for this vehicle.
        assertEquals(500007, track(owner(userId(), org()), range, 1, 1).getIntValue("code"));
    }

    /**
     * Appends the posStatus and stopStatus pairs to the name/value pairs in range, keeping range
     * first.
     */
    private JSONObject track(String sid, Object[] range, int posStatus, int stopStatus) {
        Object[] params = new Object[range.length + 4];
        System.arraycopy(range, 0, params, 0, range.length);
        System.arraycopy(new Object[] {"posStatus", posStatus, "stopStatus", stopStatus}, 0, params, range.length, 4);
        return get("/monitoring/getVehicleTrackInfo.json", sid, params);
    }

    private JSONObject get(String path, String sid, Object... params) {
        return call(HttpMethod.GET, path, sid, params);
    }

    @Test
    void homeCountsRatesRankingAndHotPointsComeFromTheLiveData() throws Exception {
        int org = org(), moved = org();
        long now = System.currentTimeMillis();
        // a has a fresh position, b one an hour old, c none, and d is expired.
        long a = vehicle(org, "浙A", null), b = vehicle(org, "浙B", null), c = vehicle(org, "浙C", null), d = vehicle(org, "浙D", new Date(now - MIN));
        position(a, org, now - MIN, 30.1, 120.1);
        position(b, org, now - 60 * MIN, 30.2, 120.2);
        // c's count is filed under moved, an organization c does not belong to.
        reportRedisCached.msetHomeCount(new ArrayList<>(List.of(count(a, org, 10.25, 1000.5, 200000d, 900000d), count(b, org, 5.5, 500d, 100000d, 100000d),
                count(c, moved, 99d, 99d, 99d, 99d))));
        ReportNoxUnqualifiedDto unqualified = new ReportNoxUnqualifiedDto();
        unqualified.setUuid("nox-" + b);
        // An unqualified NOx record for b, stored as bytes in the node-suffixed storageNUR hash.
        jc.hset(("storageNUR_" + NodeUtil.getHashKeySuffix(b)).getBytes(), ("" + b).getBytes(), unqualified.changeBytes());
        jc.hset("avgNox_" + NodeUtil.getHashKeySuffix(a), "" + a, "11.5");
        jc.hset("avgNox_" + NodeUtil.getHashKeySuffix(b), "" + b, "20.5");
        // a is driven today: the ranking keeps only vehicles with mileage and driving time today
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (int i = 1; i <= 3; i++) {
            // Three track points at 1/4, 2/4 and 3/4 of the time elapsed today, all before now.
            // Their mileage runs 1002.5, 1005 and 1007.5.
            long t = today + (now - today) * i / 4;
            record("OBDTRACK", a, t, new TrackInfo(a, new Date(t), 120.1, 30.1, 50, 1000 + i * 2.5, 0, 1).transByte());
        }
        int user = userId();
        // Adds moved under the user, so the home count also reads the HC hash of moved.
        redisCached.add(user, moved);
        String sid = owner(user, org);

        JSONObject home = call(HttpMethod.GET, "/home/count/all.json", sid);
        JSONObject v = home.getJSONObject("homeVehicleDto");
        // onlineRate 25 is 1 online vehicle out of 4 in total, as a percentage.
        assertEquals(List.of(4, 1, 1, 1, 1, 25), List.of(v.getIntValue("totalNum"), v.getIntValue("onlineNum"), v.getIntValue("offlineNum"),
                v.getIntValue("neverNum"), v.getIntValue("expireNum"), v.getIntValue("onlineRate")));
        JSONObject counts = home.getJSONObject("homeCountDto");
        // Mileage is summed as is: 10.25 + 5.5 = 15.75 and 1000.5 + 500 = 1500.5. NOx sums are
        // shown divided by 100000: 300000 gives 3.0 and 1000000 gives 10.0.
        assertEquals(List.of(15.75, 1500.5, 3.0, 10.0), List.of(counts.getDouble("dailyMileage"), counts.getDouble("totalMileage"),
                counts.getDouble("dailyNox"), counts.getDouble("totalNox")));
        // c's count stood under an organization it is not in: it is not counted and is removed
        assertNull(jc.hget("HC" + moved, "" + c));
        // All four vehicles were inserted with vehicleType 1 and emissionStandard 3.
        assertEquals(List.of(4, 4), List.of(home.getJSONObject("homeTypeDto").getIntValue("truckNum"), home.getJSONObject("homeTypeDto").getIntValue("emissionStandardSixANum")));
        // Only b has an unqualified record.
        assertEquals(1, home.getJSONObject("homeAlarmDto").getIntValue("noxEmissionsNotStandNum"));
        JSONArray rank = home.getJSONArray("homeNoxRankDtoList");
        // b has an average but no track today, so only a is ranked.
        assertEquals(1, rank.size());
        // plyMileage 5.0 is 1007.5 − 1002.5, from a's first and last track points of today.
        assertEquals(List.of(a, 11.5, 5.0), List.of(rank.getJSONObject(0).getLong("vehicleId"), rank.getJSONObject(0).getDouble("noxEmissionCount"),
                rank.getJSONObject(0).getDouble("plyMileage")));

        // The hot-point body is a bare JSON array rather than a wrapped result. It is sorted here
        // because its order is not checked.
        JSONArray hot = JSON.parseArray(new String(exchange(HttpMethod.GET, "/home/count/vehicleHot.json", sid).getBody()));
        assertEquals(List.of("30.1/120.1", "30.2/120.2"), hot.stream().map(o -> ((JSONObject) o).getDouble("lat") + "/" + ((JSONObject) o).getDouble("lon"))
                .sorted().collect(Collectors.toList()));
    }

    @Test
    void homeCountsTheTypeOfAVehicleWithoutEmissionStandard() {
        int org = org();
        long vid = vehicle(org, "晋B", null);
        // Clears the emission standard after insert, to check that a vehicle without one is still
        // typed.
        jdbc.update("UPDATE vehicle SET emissionStandard = NULL WHERE vehicleId = ?", vid);
        JSONObject type = call(HttpMethod.GET, "/home/count/all.json", owner(userId(), org)).getJSONObject("homeTypeDto");
        // The vehicle still counts as a truck, but a NULL standard is not counted as six-A.
        assertEquals(List.of(1, 0), List.of(type.getIntValue("truckNum"), type.getIntValue("emissionStandardSixANum")));
    }

    @Test
    void homeRankingLeavesOutAnAverageOfAVehicleWithoutPosition() {
        int org = org();
        long vid = vehicle(org, "晋C", null);
        jc.hset("avgNox_" + NodeUtil.getHashKeySuffix(vid), "" + vid, "9.5");
        JSONObject home = call(HttpMethod.GET, "/home/count/all.json", owner(userId(), org));
        // The average exists, but with no OVI position the vehicle is left out of the ranking.
        assertEquals(List.of(1, 0), List.of(home.getJSONObject("homeVehicleDto").getIntValue("totalNum"), home.getJSONArray("homeNoxRankDtoList").size()));
    }

    @Test
    void homeRankingEndsADrivingSpanAtTheFirstStopAndReadsATrackFileCutShort() throws Exception {
        int org = org();
        long now = System.currentTimeMillis(), vid = vehicle(org, "晋D", null);
        position(vid, org, now - MIN, 37.9, 112.6);
        jc.hset("avgNox_" + NodeUtil.getHashKeySuffix(vid), "" + vid, "7.5");
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long[] t = new long[4];
        int[] speeds = {50, 0, 50, 50};
        for (int i = 0; i < t.length; i++) {
            // Points at 1/5 to 4/5 of the time elapsed today, cut to whole seconds so they match
            // second-resolution times. With speeds 50, 0, 50, 50, driving runs t0→t1, stops at t1,
            // and runs again t2→t3.
            t[i] = (today + (now - today) * (i + 1) / 5) / 1000 * 1000;
            record("OBDTRACK", vid, t[i], new TrackInfo(vid, new Date(t[i]), 112.6, 37.9, speeds[i], 100 + i, 0, 1).transByte());
        }
        // the last record was cut short while it was written
        byte[] cut = FileContent.doVersionPackage(new TrackInfo(vid, new Date(now), 112.6, 37.9, 50, 104, 0, 1).transByte());
        // Written without doVersionPackage because cut is already framed. It goes into the same
        // month file as t[3].
        HcdTrackFS.getInstance().syncWrite(vid, Arrays.copyOf(cut, 3), FileUtils.getDateString("yyyyMM", new Date(t[3])), "OBDTRACK");
        JSONObject rank = call(HttpMethod.GET, "/home/count/all.json", owner(userId(), org)).getJSONArray("homeNoxRankDtoList").getJSONObject(0);
        // Mileage 103 − 100 = 3.0. The driving time sums the two spans and leaves out the stop
        // from t1 to t2.
        assertEquals(List.of(3.0, DateAndTimeUtils.getDistanceTime(t[1] - t[0] + t[3] - t[2])), List.of(rank.getDouble("plyMileage"), rank.getString("plyTime")));
    }

    @Test
    void dailyResetClearsTodaysCountsOfTheTopUsersOrganizations() {
        int org = org();
        long vid = vehicle(org, "苏R", null);
        // A user whose parentId is 1, with its organization added through redisCached.
        int user = (int) insert("INSERT INTO user (parentId, userName) VALUES (1, ?)", "mon" + System.nanoTime());
        redisCached.add(user, org);
        reportRedisCached.msetHomeCount(new ArrayList<>(List.of(count(vid, org, 12.5, 800d, 3000d, 9000d))));

        // Runs the daily reset directly instead of waiting for its schedule.
        sheduleConfig.first();

        HomeCountData after = JSON.parseObject(jc.hget("HC" + org, "" + vid), HomeCountData.class);
        // Daily mileage and NOx are zeroed, and the totals are kept.
        assertEquals(List.of(0d, 800d, 0d, 9000d), List.of(after.getDailyMileage(), after.getTotalMileage(), after.getDailyNox(), after.getTotalNox()));
    }

    @Test
    void noxAverageOfTheLastDayLeavesOutInvalidReadingsAndStaleVehicles() throws Exception {
        int org = org();
        long now = System.currentTimeMillis();
        long fresh = vehicle(org, "鲁N", null), idle = vehicle(org, "鲁M", null);
        // idle's position and its only report are both 25 hours old.
        position(idle, org, now - 25 * 60 * MIN, 36.1, 120.3);
        record("OBDREPORT", idle, now - 25 * 60 * MIN, new Engine(vi(idle, org, now - 25 * 60 * MIN, 36.1, 120.3, 0, 1, 50)).transByte());
        // Only 10, 11 and 12.5 are expected to enter the average. 99999 and 3076 are left out as
        // invalid readings, and the 500 reading 25 hours back falls outside the last day.
        double[] noxes = {10.0, 11.0, 12.5, 99999, 3076};
        for (int i = 0; i < noxes.length; i++) {
            // Readings spread from 2 to 6 minutes before now.
            long t = now - (i + 2) * MIN;
            record("OBDREPORT", fresh, t, new Engine(vi(fresh, org, t, 36.1, 120.3, 30, 1, noxes[i])).transByte());
        }
        record("OBDREPORT", fresh, now - 25 * 60 * MIN, new Engine(vi(fresh, org, now - 25 * 60 * MIN, 36.1, 120.3, 30, 1, 500)).transByte());
        position(fresh, org, now - MIN, 36.1, 120.3);

        // This endpoint runs the average job at once; its body is not checked.
        exchange(HttpMethod.GET, "/test/noxRealTimeAverage.json", null);

        String key = "avgNox_" + NodeUtil.getHashKeySuffix(fresh);
        // (10 + 11 + 12.5) / 3 = 11.1667, stored as "11.2".
        assertEquals("11.2", jc.hget(key, "" + fresh));
        // The average hash expires within a day.
        assertTrue(jc.ttl(key) > 0 && jc.ttl(key) <= 24 * 3600);
        assertNull(jc.hget("avgNox_" + NodeUtil.getHashKeySuffix(idle), "" + idle));
        // The job records the hour it ran, formatted as "yyyy-MM-dd HH".
        String hour = redisCached.get("avgNoxTime");
        assertTrue(hour.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}"), hour);
    }

    @Test
    void delVehicleRemovesVehicle8180FromEveryOrganizationsCounts() {
        int org = org();
        // 8181 is kept as a control for the deletion.
        reportRedisCached.msetHomeCount(new ArrayList<>(List.of(count(8180L, org, 1d, 1d, 1d, 1d), count(8181L, org, 1d, 1d, 1d, 1d))));
        exchange(HttpMethod.POST, "/test/delVehicle.json", owner(userId(), org));
        // Only vehicle 8180 is removed from the counts.
        assertNull(jc.hget("HC" + org, "8180"));
        assertNotNull(jc.hget("HC" + org, "8181"));
    }

    @Test
    void whatTheGatewayStandInWritesShowsInTheMonitoring(@TempDir Path dir) throws Exception {
        int org = org();
        long vid = vehicle(org, "闽G", null);
        String time = FileUtils.getDateString("yyyy-MM-dd HH:mm:ss", new Date(System.currentTimeMillis() - MIN));
        Path input = dir.resolve("gateway.json");
        Files.writeString(input, "{\"redis\": \"" + redisNode.split(",")[0] + "\", \"trackTo\": \"redis\", \"readings\": [{\"vehicleId\": " + vid
                + ", \"organizationId\": " + org + ", \"time\": \"" + time + "\", \"lat\": 26.1, \"lon\": 119.3, \"speed\": 35, \"runStop\": 1}]}");
        GatewayStandIn.run(input.toString());
        String sid = owner(userId(), org);

        JSONObject vo = call(HttpMethod.GET, "/monitoring/getVehicleMonitoringByOrganizationId.json", sid, "organizationIds", org, "pagger", 1, "total", 5)
                .getJSONObject("data").getJSONArray("vehicleMonitoringVos").getJSONObject(0);
        // The row shows state 0 with the reading's position. Speed comes back as the string "35",
        // and localTime in the same format as the reading's time.
        assertEquals(List.of(vid, 0, 26.1, "35", time), List.of(vo.getLong("vehicleId"), vo.getIntValue("state"), vo.getDouble("lat"), vo.getString("speed"), vo.getString("localTime")));
    }
}
