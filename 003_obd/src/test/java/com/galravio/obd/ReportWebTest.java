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
import com.galravio.obd.data.storage.cached.ReportRedisCached;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.web.threadAction.VehicleInitialization;
import com.galravio.stubs.gateway.GatewayStandIn;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;

import redis.clients.bsj.JedisClusterBSJ;

/** Report center pages and their Excel exports, on report records written with the gateway's serializers. */
class ReportWebTest extends WebTestSupport {

    private static final Set<String> files = new HashSet<>();
    private static final long MIN = 60_000L;

    @Autowired
    private JedisClusterBSJ jc;
    @Autowired
    private ReportRedisCached reportRedisCached;
    @Autowired
    private VehicleInitialization vehicleInitialization;
    @Value("${redis.cluster.nodes}")
    private String redisNode;

    @AfterAll
    static void clean() {
        files.forEach(f -> new File(f).delete());
    }

    private int org() {
        return (int) insert("INSERT INTO organization (organizationName, parentId) VALUES (?, 0)", "rep" + System.nanoTime());
    }

    private long vehicle(int org) {
        String n = "" + System.nanoTime();
        return insert("INSERT INTO vehicle (organizationId, plate, vin, equipmentNumber, vehicleType, emissionStandard, activeTime) VALUES (?, ?, ?, ?, 1, 3, ?)",
                org, "晋A" + n.substring(n.length() - 5), "LVIN" + n, "EQ" + n, new Timestamp(System.currentTimeMillis()));
    }

    /** A session of a user owning the organization, with the vehicle cache rebuilt. */
    private String owner(int org) {
        int userId = 1_000_000_000 + (int) (System.nanoTime() % 1_000_000_000L);
        redisCached.add(userId, org);
        vehicleInitialization.init();
        return session(new TokenUser(0, 0, userId, "13800000000", "pw"));
    }

    private static long t(String time) throws Exception {
        return FileUtils.getDate("yyyy-MM-dd HH:mm:ss", time).getTime();
    }

    private static String str(long time) {
        return FileUtils.getDateString("yyyy-MM-dd HH:mm:ss", new Date(time));
    }

    /** A finished report record appended to the vehicle's month file, as the gateway stores it. */
    private void stored(String prefix, long vid, long beginTime, byte[] rec) {
        String month = FileUtils.getDateString("yyyyMM", new Date(beginTime));
        String file = NodeUtil.getCurNodePath(vid) + FileUtil.getReadFileName(vid, 2, prefix + "/" + month) + "/" + vid + ".txt";
        if (files.add(file)) {
            new File(file).delete();
        }
        FileUtil.syncWriteFile(vid, StorageUtil.doVersionPackage(rec), month, prefix, NodeUtil.getCurNodePath(vid));
    }

    private void open(String hashPrefix, long vid, byte[] rec) {
        jc.hset((hashPrefix + NodeUtil.getHashKeySuffix(vid)).getBytes(), ("" + vid).getBytes(), rec);
    }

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
        long a = vehicle(org), b = vehicle(org);
        stored("noxUnqualified", a, t("2024-03-05 08:00:00"), nox(a, t("2024-03-05 08:00:00"), t("2024-03-05 09:00:00"), 12.5, 300, 310).changeBytes());
        stored("noxUnqualified", a, t("2024-03-07 08:00:00"), nox(a, t("2024-03-07 08:00:00"), t("2024-03-07 08:30:00"), 3, 320, 330).changeBytes());
        stored("noxUnqualified", a, t("2024-02-20 08:00:00"), nox(a, t("2024-02-20 08:00:00"), t("2024-02-20 08:30:00"), 50, 1, 1).changeBytes());
        stored("noxUnqualified", b, t("2024-03-06 10:00:00"), nox(b, t("2024-03-06 10:00:00"), t("2024-03-06 10:20:00"), 8, 400, 410).changeBytes());
        open("storageNUR_", b, nox(b, now - 10 * MIN, now, 2, 500, 0).changeBytes());
        return new long[] {a, b};
    }

    private Map<String, Object> plate(long vid) {
        return jdbc.queryForMap("SELECT v.plate, v.vin, v.equipmentNumber, o.organizationName FROM vehicle v JOIN organization o ON o.organizationId = v.organizationId WHERE v.vehicleId = ?", vid);
    }

    /** The export's rows as text, the header row left out. */
    private List<List<String>> xlsx(String path, String sid, Object... params) {
        Object[] all = new Object[params.length + 2];
        System.arraycopy(params, 0, all, 0, params.length);
        all[params.length] = "sessionId";
        all[params.length + 1] = sid;
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(exchange(HttpMethod.GET, path, null, all).getBody())).sheet().doReadSync();
        return rows.stream().map(r -> {
            List<String> l = new ArrayList<>();
            for (int i = 0; i <= r.keySet().stream().max(Integer::compare).orElse(-1); i++) {
                l.add(r.get(i));
            }
            return l;
        }).collect(Collectors.toList());
    }

    private static List<Object> col(JSONArray rows, String... fields) {
        return rows.stream().map(o -> {
            List<Object> l = new ArrayList<>();
            for (String f : fields) {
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
        jc.hset("LOI" + org, "" + dormant, JSON.toJSONString(new DormantData(dormant, org, now - 30 * MIN, 2)));
        String sid = owner(org);

        JSONObject all = call(HttpMethod.GET, "/reportCenter/offlineVehicle.json", sid, "organizationId", org, "beginTimeMin", 0, "endTimeMin", 1000,
                "dormType", 2, "sortType", 2, "pageNumber", 1, "pageSize", 10);
        assertEquals(2, all.getIntValue("total"));
        assertEquals(List.of(List.of(plate(off).get("plate"), 60, 0, "1小时"), List.of(plate(dormant).get("plate"), 40, 1, "40分钟")),
                col(all.getJSONArray("data"), "plate", "offlineMinutes", "dormType", "offlineTime"));
        JSONObject offlineOnly = call(HttpMethod.GET, "/reportCenter/offlineVehicle.json", sid, "beginTimeMin", 0, "endTimeMin", 1000, "dormType", 0);
        assertEquals(List.of(List.of(plate(off).get("plate"))), col(offlineOnly.getJSONArray("data"), "plate"));

        List<List<String>> rows = xlsx("/export/offline.json", sid, "organizationId", org, "beginTimeMin", 0, "endTimeMin", 1000, "dormType", 2, "sortType", 1);
        Map<String, Object> d = plate(dormant);
        assertEquals(List.of(List.of(d.get("plate"), d.get("vin"), d.get("equipmentNumber"), d.get("organizationName"), str(now - 40 * MIN)), List.of(plate(off).get("plate"))),
                List.of(rows.get(0).subList(0, 5), rows.get(1).subList(0, 1)));
        assertEquals(2, rows.size());
    }
}
