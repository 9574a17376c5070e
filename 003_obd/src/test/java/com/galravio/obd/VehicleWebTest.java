/*
 * Exercises the vehicle endpoints over HTTP and checks their effects in the database, the local
 * vehicle cache and the pending-import table. Each test makes its own user and organizations
 * through user(), logs in with login() or weChatLogin(), and builds plates, VINs and phone numbers
 * from one uniq() value so that runs do not collide. Cache updates arrive asynchronously through
 * the message broker, so tests poll with waitFor() after every write. The one-time probe in
 * consumerSeesTheTopic() has to succeed before any test relies on those cache updates.
 */
package com.galravio.obd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.excel.EasyExcel;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.fileDB.CreateFolder;
import com.galravio.obd.common.storage.fileDB.HcdTrackFS;
import com.galravio.obd.common.storage.util.FileContent;
import com.galravio.obd.config.rocketmq.producer.BaseMqPushUtil;
import com.galravio.obd.constants.RocketMqConstant;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.gateway.common.TrackInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

import redis.clients.bsj.JedisClusterBSJ;

class VehicleWebTest extends WebTestSupport {

    @Autowired
    private BaseMqPushUtil push;
    @Autowired
    private RocketMqConstant mq;
    @Autowired
    private JedisClusterBSJ jc;
    /**
     * Static, so the broker probe runs once for the test class rather than before every test.
     */
    private static boolean brokerReady;

    /** The consumer only sees a new topic a while after its first message: probe it until it does. */
    @BeforeEach
    void consumerSeesTheTopic() throws InterruptedException {
        // The probe vehicle gets a fresh negative id and is pushed under the add-vehicle tag again
        // and again until the local cache shows it. Its cache entry is then removed so no test
        // sees it.
        if (!brokerReady) {
            Vehicle probe = new Vehicle();
            probe.setVehicleId(-System.nanoTime());
            eventually(() -> VehicleCached.get(probe.getVehicleId()) != null,
                    () -> push.sendBytes(JSON.toJSONBytes(probe), mq.tagAddVehicle));
            VehicleCached.remove(probe.getVehicleId());
            brokerReady = true;
        }
    }

    /** A user owning the given number of new organizations: [userId, org1, org2, ...]. */
    private int[] user(int orgs) {
        // Index 0 of the returned array is the user id and indexes 1..orgs are organization ids.
        // Each organization is linked to the user through redisCached.add, which the tests treat
        // as ownership. For example, user(2) returns three ids, so u[1] and u[2] both belong to
        // u[0].
        int user = (int) insert("INSERT INTO user (userName, password) VALUES (?, 'pw')", "veh-" + System.nanoTime());
        int[] ids = new int[orgs + 1];
        ids[0] = user;
        for (int i = 1; i <= orgs; i++) {
            ids[i] = (int) insert("INSERT INTO organization (organizationName) VALUES (?)", "org-" + System.nanoTime());
            redisCached.add(user, ids[i]);
        }
        UserCached.put(user, user);
        return ids;
    }

    private String login(int user) {
        // Auth type 0 marks a normal web session. weChatLogin() gets its session from the login
        // endpoint instead.
        TokenUser tokenUser = new TokenUser(0, 0, user, null, null);
        tokenUser.setAuthType(0);
        return session(tokenUser);
    }

    private static String uniq() {
        // Keeps the last ten decimal digits of the clock, zero-padded. For example, nanoTime
        // 123456789012345 gives "6789012345". Tests cut the first nine digits to build
        // 11-character numbers such as "13" + "678901234".
        return String.format("%010d", System.nanoTime() % 10_000_000_000L);
    }

    private JSONObject post(String path, String sid, Object... params) {
        return call(HttpMethod.POST, path, sid, params);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The final assert makes the condition itself decide the test, whatever eventually() does
        // once it stops polling.
        eventually(condition, () -> { });
        assertTrue(condition.getAsBoolean());
    }

    private Long idOf(String plate) {
        // Expects exactly one stored vehicle with the plate, which holds because every plate
        // embeds a uniq() value.
        return jdbc.queryForObject("SELECT vehicleId FROM vehicle WHERE plate = ?", Long.class, plate);
    }

    @Test
    void addSelectUpdateMoveExportAndDeleteReachTheDatabaseAndTheCache() throws Exception {
        // Two organizations let the update move the vehicle to u[2] and the move endpoint bring it
        // back to u[1].
        int[] u = user(2);
        String sid = login(u[0]);
        String n = uniq();
        String plate = "京V" + n;
        JSONObject added = post("/vehicle/doAddVehicle.json", sid, "plate", plate, "vin", "VIN" + n, "equipmentNumber", n,
                "frameNo", "F" + n, "sim", "13" + n.substring(0, 9), "ownerPhone", "15" + n.substring(0, 9),
                "organizationId", u[1], "userId", u[0], "vehicleType", 1, "emissionStandard", 2, "fuelType", 0);
        assertEquals(0, added.getIntValue("code"), added.toJSONString());
        long id = idOf(plate);
        waitFor(() -> VehicleCached.get(id) != null);
        // Only ten digits were sent as the equipment number, yet the cached vehicle holds twenty
        // characters. Likewise renewNum is filled in although the request never sent it.
        assertEquals(20, VehicleCached.get(id).getEquipmentNumber().length());
        assertEquals(360, VehicleCached.get(id).getRenewNum());

        JSONObject selected = call(HttpMethod.GET, "/vehicle/doSelectVehicleById.json", sid, "vehicleId", id);
        assertEquals("VIN" + n, selected.getJSONObject("data").getString("vin"));
        // The asserted vehicle must appear among the results for this type filter.
        JSONObject byType = call(HttpMethod.GET, "/vehicle/doGetVehicleByType.json", sid, "type", 1, "vehicleType", 2);
        assertTrue(byType.getJSONArray("data").stream().anyMatch(v -> ((JSONObject) v).getLongValue("vehicleId") == id));

        JSONObject updated = post("/vehicle/doUpdateVehicle.json", sid, "vehicleId", id, "plate", plate, "vin", "VIN" + n,
                "equipmentNumber", n, "organizationId", u[2], "ownerName", "张三", "vehicleType", 1);
        assertEquals(0, updated.getIntValue("code"), updated.toJSONString());
        assertEquals("张三", jdbc.queryForObject("SELECT ownerName FROM vehicle WHERE vehicleId = ?", String.class, id));
        waitFor(() -> "张三".equals(VehicleCached.get(id).getOwnerName()));

        // Moving takes plate strings rather than ids. The database is checked at once, while the
        // cache is only waited for.
        JSONObject moved = post("/vehicle/doMoveVehicle.json", sid, "plates", plate, "organizationId", u[1]);
        assertEquals(0, moved.getIntValue("code"), moved.toJSONString());
        assertEquals(u[1], jdbc.queryForObject("SELECT organizationId FROM vehicle WHERE vehicleId = ?", Integer.class, id));
        waitFor(() -> VehicleCached.get(id).getOrganizationId() == u[1]);

        byte[] xlsx = exchange(HttpMethod.GET, "/vehicle/doWriteExcelVehicle.json", null, "sessionId", sid,
                "organizationIds", u[1] + "," + u[2]).getBody();
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
        assertEquals(List.of(plate, "VIN" + n, "货车"), List.of(rows.get(0).get(0), rows.get(0).get(2), rows.get(0).get(4)));

        JSONObject deleted = post("/vehicle/doDeleteVehicle.json", sid, "plates", plate);
        assertEquals(0, deleted.getIntValue("code"), deleted.toJSONString());
        // The row must be gone from the database at once, while the cache entry is only waited
        // for.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM vehicle WHERE vehicleId = ?", Integer.class, id));
        waitFor(() -> VehicleCached.get(id) == null);
    }

    @Test
    void addAndUpdateRejectDuplicatesAndForeignOrganizations() {
        int[] u = user(1);
        String sid = login(u[0]);
        String n = uniq();
        // The vehicle is put only into the local cache, never into the database, so every clash
        // below is detected against the cache.
        Vehicle taken = new Vehicle();
        taken.setVehicleId(Long.parseLong(n));
        taken.setPlate("京D" + n);
        taken.setVin("VIN" + n);
        taken.setFrameNo("F" + n);
        taken.setSim("13" + n.substring(0, 9));
        taken.setOwnerPhone("15" + n.substring(0, 9));
        taken.setEquipmentNumber("E" + n);
        taken.setOrganizationId(u[1]);
        VehicleCached.put(taken);
        String m = uniq();
        // Each entry pairs a field with a taken value and the code the add endpoint must return.
        Object[][] clashes = {{"plate", taken.getPlate(), 400002}, {"vin", taken.getVin(), 400004},
                {"frameNo", taken.getFrameNo(), 400003}, {"sim", taken.getSim(), 500010},
                {"ownerPhone", taken.getOwnerPhone(), 300008}};
        for (Object[] clash : clashes) {
            List<Object> params = new ArrayList<>(Arrays.asList("plate", "京E" + m, "vin", "VIN" + m, "equipmentNumber", m,
                    "organizationId", u[1], "userId", u[0]));
            // Plate and VIN are already in the base parameters, so their value right after the
            // name is replaced. The other fields are appended. For example, the "sim" clash
            // appends "sim", "13…" to the ten base entries.
            if (params.contains(clash[0])) {
                params.set(params.indexOf(clash[0]) + 1, clash[1]);
            } else {
                params.addAll(List.of(clash[0], clash[1]));
            }
            assertEquals(clash[2], post("/vehicle/doAddVehicle.json", sid, params.toArray()).getIntValue("code"), clash[0].toString());
        }
        // its own values do not clash when the vehicle itself is edited; a foreign organization is refused
        assertEquals(0, post("/vehicle/doUpdateVehicle.json", sid, "vehicleId", taken.getVehicleId(), "plate", taken.getPlate(),
                "vin", taken.getVin(), "equipmentNumber", taken.getEquipmentNumber(), "organizationId", u[1]).getIntValue("code"));
        // Adding 100000 gives an organization id that was never linked to this user. Update
        // answers 500007 for it, while add answers 500005.
        assertEquals(500007, post("/vehicle/doUpdateVehicle.json", sid, "vehicleId", taken.getVehicleId(), "plate", taken.getPlate(),
                "vin", taken.getVin(), "equipmentNumber", taken.getEquipmentNumber(), "organizationId", u[1] + 100000).getIntValue("code"));
        assertEquals(500005, post("/vehicle/doAddVehicle.json", sid, "plate", "京F" + m, "vin", "W" + m, "equipmentNumber", "X" + m,
                "organizationId", u[1] + 100000, "userId", u[0]).getIntValue("code"));
        // another user cannot take the vehicle into an organization of their own
        int[] other = user(1);
        assertEquals(500007, post("/vehicle/doUpdateVehicle.json", login(other[0]), "vehicleId", taken.getVehicleId(), "plate", taken.getPlate(),
                "vin", taken.getVin(), "equipmentNumber", taken.getEquipmentNumber(), "organizationId", other[1]).getIntValue("code"));
        // Removes the cache-only vehicle so no later test sees its values as taken.
        VehicleCached.remove(taken.getVehicleId());
    }

    /**
     * Must match the downloaded template cell for cell. row() relies on these positions: 0 VIN, 1
     * equipment number, 2 plate, 6 SIM, 8 vehicle type.
     */
    private static final String[] HEAD = {"VIN号", "设备号", "车牌号", "尿素箱容积", "车辆生产企业", "整车质量", "设备SIM号", "车辆颜色",
            "车辆类型", "排放标准", "发动机型号", "车架号", "车主名称", "联系号码", "imei", "iccId", "燃油类型", "初次登记日期", "车辆年款",
            "车辆品牌", "车辆型号", "行业类型", "排量", "额定功率", "总客数", "最大允许总质量", "车主地址"};

    /** A sheet row: VIN, equipment number, plate, then the vehicle type in its column. */
    private static List<String> row(String vin, String equipment, String plate) {
        // Wrapping the fixed-size asList view in an ArrayList gives a list whose cells start as
        // null and can be changed later, as the SIM test does with set(6, …). Cells left null
        // become empty cells in the sheet.
        List<String> row = new ArrayList<>(Arrays.asList(new String[HEAD.length]));
        row.set(0, vin);
        row.set(1, equipment);
        row.set(2, plate);
        row.set(8, "客车");
        return row;
    }

    private JSONObject upload(String sid, int org, List<List<String>> rows) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // No head class is given, so the header travels as the first data row. The endpoint
        // therefore sees exactly the header list the caller passes.
        EasyExcel.write(out).sheet().doWrite(rows);
        LinkedMultiValueMap<String, Object> body = new LinkedMultiValueMap<>();
        // ByteArrayResource has no filename by default. Overriding it makes the part go out as an
        // uploaded file rather than a plain form field.
        body.add("multipartFile", new ByteArrayResource(out.toByteArray()) {
            @Override
            public String getFilename() {
                return "vehicles.xlsx";
            }
        });
        body.add("organizationId", org);
        HttpHeaders headers = new HttpHeaders();
        headers.set("sessionId", sid);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        // The answer is read as bytes and decoded as UTF-8 so the Chinese error tips come back
        // intact whatever charset the response declares.
        byte[] answer = rest.postForEntity("/vehicle/doImportExcelVehicle.json", new HttpEntity<>(body, headers), byte[].class).getBody();
        return JSON.parseObject(new String(answer, StandardCharsets.UTF_8));
    }

    private int cursorRows(int user) {
        // Counts the rows an import has left pending for this user.
        return jdbc.queryForObject("SELECT COUNT(*) FROM cursor_vehicle WHERE userId = ?", Integer.class, user);
    }

    @Test
    void importKeepsBadRowsForCorrectionThenStoresAll() throws Exception {
        int[] u = user(1);
        String sid = login(u[0]);
        String n = uniq();
        insert("INSERT INTO vehicle (organizationId, plate, vin) VALUES (?, ?, ?)", u[1], "京S" + n, "S" + n);

        byte[] template = exchange(HttpMethod.GET, "/vehicle/doDownFile.json", null, "sessionId", sid).getBody();
        // headRowNumber(0) returns the header row itself as data row 0, so it can be compared with
        // HEAD.
        List<Map<Integer, String>> head = EasyExcel.read(new ByteArrayInputStream(template)).sheet().headRowNumber(0).doReadSync();
        List<String> header = new ArrayList<>(head.get(0).values());
        assertEquals(Arrays.asList(HEAD), header);

        List<String> wrongHeader = new ArrayList<>(header);
        // Renaming only the SIM column is enough for the upload to be refused with 60005.
        wrongHeader.set(6, "设备SIM卡号");
        assertEquals(60005, upload(sid, u[1], List.of(wrongHeader, row("A" + n, "1" + n, "京A" + n))).getIntValue("code"));

        // Of the three rows, the first is complete, the second has no VIN and the third repeats
        // the first plate. All three stay pending, as shown by cursorRows being 3. The two bad
        // rows give total 2, and the code is -1.
        JSONObject imported = upload(sid, u[1], List.of(header, row("A" + n, "1" + n, "京A" + n),
                row(null, "2" + n, "京B" + n), row("C" + n, "3" + n, "京A" + n)));
        assertEquals(-1, imported.getIntValue("code"), imported.toJSONString());
        assertEquals(2, imported.getIntValue("total"));
        assertEquals(3, cursorRows(u[0]));
        // A new upload while rows are still pending is answered with 60006.
        assertEquals(60006, upload(sid, u[1], List.of(header, row("D" + n, "4" + n, "京D" + n))).getIntValue("code"));

        JSONObject pending = call(HttpMethod.GET, "/vehicle/doGetErrorVehicleMessage.json", sid).getJSONObject("data");
        assertEquals("京A" + n, pending.getJSONArray("right").getJSONObject(0).getString("plate"));
        JSONArray errors = pending.getJSONArray("error");
        assertEquals("[空字段:VIN号]", errors.getJSONObject(0).getString("errorTip"));
        assertEquals("[重复字段:车牌号]", errors.getJSONObject(1).getString("errorTip"));
        assertEquals("客车", errors.getJSONObject(0).getString("vehType"));

        // Correcting the two error rows in place, by adding a VIN and changing the plate, then
        // posting them with the organization stores all three vehicles and empties the pending
        // table.
        errors.getJSONObject(0).put("vin", "B" + n);
        errors.getJSONObject(1).put("plate", "京C" + n);
        JSONObject stored = post("/vehicle/doUpdateErrorVehicleMessage.json", sid,
                "json", new JSONObject(Map.of("cursorVehicle", errors, "organizationId", u[1])).toJSONString());
        assertEquals(0, stored.getIntValue("code"), stored.toJSONString());
        assertEquals(3, stored.getIntValue("total"));
        assertEquals(0, cursorRows(u[0]));
        for (String plate : List.of("京A" + n, "京B" + n, "京C" + n)) {
            long id = idOf(plate);
            // The type column's label, written by row(), ends up as vehicleType 2 in the cache.
            waitFor(() -> VehicleCached.get(id) != null && VehicleCached.get(id).getVehicleType() == 2);
        }

        // ignoring the bad rows stores the good ones; cancelling drops them all
        assertEquals(-1, upload(sid, u[1], List.of(header, row("E" + n, "5" + n, "京E" + n), row(null, "6" + n, "京F" + n)))
                .getIntValue("code"));
        // Only the good row of the two is stored, and the bad one is dropped with it from the
        // pending table.
        assertEquals(1, post("/vehicle/doInsertVehicleMessage.json", sid, "organizationId", u[1]).getIntValue("total"));
        assertEquals("E" + n, jdbc.queryForObject("SELECT vin FROM vehicle WHERE plate = ?", String.class, "京E" + n));
        assertEquals(0, cursorRows(u[0]));
        upload(sid, u[1], List.of(header, row(null, "7" + n, "京G" + n)));
        assertEquals(1, cursorRows(u[0]));
        // Cancelling clears the pending rows without storing any.
        exchange(HttpMethod.POST, "/vehicle/doDelCVehicle.json", sid);
        assertEquals(0, cursorRows(u[0]));
    }

    @Test
    void importFlagsWrongNumbersAndAMissingEquipmentNumber() {
        int[] u = user(1);
        String sid = login(u[0]);
        String n = uniq();
        insert("INSERT INTO vehicle (organizationId, plate, vin) VALUES (?, ?, ?)", u[1], "京R" + n, "R" + n);
        List<String> header = Arrays.asList(HEAD);
        List<String> badSim = row("H" + n, "8" + n, "京H" + n);
        // A three-digit SIM must be flagged. The pending rows are then cleared before the next
        // upload, because the import test shows an upload is refused while rows are pending.
        badSim.set(6, "123");
        JSONObject imported = upload(sid, u[1], List.of(header, badSim));
        assertEquals(-1, imported.getIntValue("code"), imported.toJSONString());
        assertEquals("[sim号必须是11或13位]", imported.getJSONArray("data").getJSONObject(0).getString("errorTip"));
        exchange(HttpMethod.POST, "/vehicle/doDelCVehicle.json", sid);
        imported = upload(sid, u[1], List.of(header, row("J" + n, null, "京J" + n)));
        assertEquals(-1, imported.getIntValue("code"), imported.toJSONString());
        assertEquals("[空字段:设备号]", imported.getJSONArray("data").getJSONObject(0).getString("errorTip"));
        exchange(HttpMethod.POST, "/vehicle/doDelCVehicle.json", sid);
    }

    @Test
    void exportAndTrackServeAStoredVehicleAndFewPositionedFixes() throws Exception {
        int[] u = user(1);
        String sid = login(u[0]);
        String n = uniq();
        // stored, not yet in the local cache
        insert("INSERT INTO vehicle (organizationId, plate, vin, vehicleType) VALUES (?, ?, ?, 1)", u[1], "京X" + n, "X" + n);
        byte[] xlsx = exchange(HttpMethod.GET, "/vehicle/doWriteExcelVehicle.json", null, "sessionId", sid, "organizationIds", u[1]).getBody();
        List<Map<Integer, String>> rows = EasyExcel.read(new ByteArrayInputStream(xlsx)).sheet().doReadSync();
        // Column 0 holds the plate and column 2 the VIN.
        assertTrue(rows.stream().anyMatch(r -> ("京X" + n).equals(r.get(0)) && ("X" + n).equals(r.get(2))), rows.toString());

        // five fixes of which four have no coordinates
        Vehicle v = new Vehicle();
        v.setVehicleId(Long.parseLong(n));
        v.setPlate("京Y" + n);
        v.setOrganizationId(u[1]);
        VehicleCached.put(v);
        long t0 = java.sql.Timestamp.valueOf("2024-04-11 10:00:00").getTime();
        for (int i = 0; i < 5; i++) {
            // The fixes are one minute apart, and only the first has coordinates.
            TrackInfo fix = new TrackInfo(v.getVehicleId(), new java.util.Date(t0 + i * 60_000L), i == 0 ? 113.9 : 0d, i == 0 ? 22.5 : 0d, 40, 100 + i, 90, 1);
            HcdTrackFS.getInstance().syncWrite(v.getVehicleId(), FileContent.doVersionPackage(fix.transByte()), "202404", "OBDTRACK");
        }
        // An entry in the organization's OVI hash, keyed by vehicle id, is written before the
        // track query is made.
        jc.hset("OVI" + u[1], "" + v.getVehicleId(), JSON.toJSONString(Map.of("vehicleId", v.getVehicleId(), "organizationId", u[1])));
        JSONObject track = call(HttpMethod.GET, "/monitoring/getVehicleTrackInfo.json", sid, "vehicleId", v.getVehicleId(),
                "startTime", "2024-04-11 09:30:00", "endTime", "2024-04-11 10:30:00", "posStatus", 1, "stopStatus", 1);
        // The query window spans all five fixes, yet with posStatus 1 the answer totals one,
        // matching the single fix that has coordinates.
        assertEquals(1, track.getIntValue("total"), track.toJSONString());
        // Deletes the track file the writes created, found through the same folder naming, so it
        // does not stay on disk.
        new java.io.File("/mnt/trajectory" + CreateFolder.getReadFileName(v.getVehicleId(), 2, "OBDTRACK202404") + "/" + v.getVehicleId() + ".txt").delete();
        VehicleCached.remove(v.getVehicleId());
    }

    @Test
    void vehicleModelsAreAddedUpdatedAndFound() {
        String model = "M" + uniq();
        // Adding with only the model is refused with -1, while the same model with fuel type,
        // emission standard, exhaust and brand is accepted. These endpoints are called with no
        // session.
        assertEquals(-1, post("/vehicleModel/doAddVehicleModel.json", null, "model", model).getIntValue("code"));
        assertEquals(0, post("/vehicleModel/doAddVehicleModel.json", null, "model", model, "fuelType", 0,
                "emissionStandard", 3, "exhaust", 1, "brand", "解放").getIntValue("code"));
        JSONObject found = call(HttpMethod.GET, "/vehicleModel/doGetVehicleModel.json", null, "model", model)
                .getJSONArray("data").getJSONObject(0);
        assertEquals("解放", found.getString("brand"));
        // The update sends the found modelId and changes fuelType from 0 to 1, which the next
        // lookup confirms.
        assertEquals(0, post("/vehicleModel/doUpdateVehicleModel.json", null, "modelId", found.getIntValue("modelId"),
                "model", model, "fuelType", 1, "emissionStandard", 3, "exhaust", 1).getIntValue("code"));
        assertEquals(1, call(HttpMethod.GET, "/vehicleModel/doGetVehicleModel.json", null, "model", model)
                .getJSONArray("data").getJSONObject(0).getIntValue("fuelType"));
        // Leaving out the model still returns every stored model, so at least the one just added.
        assertTrue(call(HttpMethod.GET, "/vehicleModel/doGetVehicleModel.json", null).getJSONArray("data").size() >= 1);
    }

    /** A session from WeChat login, which places no licence type. */
    private String weChatLogin(int user) {
        // Logs in with the name stored for the user and the fixed password that user() sets.
        String name = jdbc.queryForObject("SELECT userName FROM user WHERE userId = ?", String.class, user);
        return call(HttpMethod.POST, "/weChat/doLogin.json", null, "userName", name, "password", "pw").getJSONObject("data").getString("sessionId");
    }

    @Test
    void weChatAddsInTheFirstOrganizationEditsAndTheOwnerKeepsTheVehicle() throws Exception {
        int[] u = user(1);
        String sid = weChatLogin(u[0]);
        String n = uniq();
        // No organizationId is sent, so the endpoint chooses one. The user owns only u[1], which
        // is where the vehicle lands. The answer's data is the new vehicle id.
        JSONObject added = post("/weChat/doAddVehicle.json", sid, "plate", "京W" + n, "vin", "W" + n, "equipmentNumber", n,
                "userId", u[0]);
        assertEquals(0, added.getIntValue("code"), added.toJSONString());
        long id = added.getLongValue("data");
        assertEquals(u[1], jdbc.queryForObject("SELECT organizationId FROM vehicle WHERE vehicleId = ?", Integer.class, id));
        // Unlike the web add, renewNum is left null in the database.
        assertNull(jdbc.queryForObject("SELECT renewNum FROM vehicle WHERE vehicleId = ?", Integer.class, id));
        waitFor(() -> VehicleCached.get(id) != null);
        JSONObject info = call(HttpMethod.GET, "/weChat/doGetAddVehInfo.json", sid, "vehicleId", id).getJSONObject("data");
        assertEquals(List.of("京W" + n, 2), List.of(info.getString("plate"), info.getIntValue("state")));

        // Sending a vehicleId turns the same endpoint into an edit. It answers with that id and
        // leaves the organization unchanged.
        JSONObject edited = post("/weChat/doAddVehicle.json", sid, "vehicleId", id, "plate", "京W" + n, "vin", "W" + n,
                "equipmentNumber", n, "ownerName", "李四");
        assertEquals(List.of(0, id), List.of(edited.getIntValue("code"), edited.getLongValue("data")));
        assertEquals("李四", jdbc.queryForObject("SELECT ownerName FROM vehicle WHERE vehicleId = ?", String.class, id));
        waitFor(() -> "李四".equals(VehicleCached.get(id).getOwnerName()));
        assertEquals(u[1], VehicleCached.get(id).getOrganizationId());
        jc.hset("OVI" + u[1], "" + id, JSON.toJSONString(Map.of("vehicleId", id, "organizationId", u[1])));
        JSONObject track = call(HttpMethod.GET, "/monitoring/getVehicleTrackInfo.json", sid, "vehicleId", id,
                "startTime", "2024-04-10 09:30:00", "endTime", "2024-04-10 10:30:00", "posStatus", 1, "stopStatus", 1);
        // The window holds no fixes for this vehicle, but the owner's query must still succeed.
        assertEquals(0, track.getIntValue("code"), track.toJSONString());

        // A user owning a different organization is refused both the edit and the info lookup with
        // 500007.
        String stranger = weChatLogin(user(1)[0]);
        assertEquals(500007, post("/weChat/doAddVehicle.json", stranger, "vehicleId", id, "plate", "京W" + n,
                "vin", "W" + n, "equipmentNumber", n).getIntValue("code"));
        assertEquals(500007, call(HttpMethod.GET, "/weChat/doGetAddVehInfo.json", stranger, "vehicleId", id).getIntValue("code"));
    }
}
