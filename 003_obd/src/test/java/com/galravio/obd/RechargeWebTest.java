/*
 * Drives the recharge and coin endpoints over HTTP and checks coin balances, vehicle expiry dates,
 * renew counts, VehicleCached, the vehicle-move message on the RocketMQ topic and the sums
 * returned by the log queries. Tests build users with a set balance through payer and vehicles
 * with a set expiry through vehicle. They call startUp, log in, and query logs over the FROM to TO
 * window. After refused calls, money and expire read the rows back to show nothing was spent or
 * moved. moveSent reads the topic from its first offset to find the message a renewal should
 * publish.
 */
package com.galravio.obd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.constants.RocketMqConstant;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Vehicle;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.rocketmq.client.consumer.DefaultLitePullConsumer;
import org.apache.rocketmq.common.consumer.ConsumeFromWhere;
import org.apache.rocketmq.common.message.MessageExt;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import redis.clients.bsj.JedisClusterBSJ;

class RechargeWebTest extends UserTestSupport {

    private static final HttpMethod GET = HttpMethod.GET, POST = HttpMethod.POST;
    /**
     * Formats FROM and TO, which are sent as startTime and endTime.
     */
    private static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * Fixed when the class loads, one day either side, so rows written while the tests run fall
     * inside the window.
     */
    private static final String FROM = LocalDateTime.now().minusDays(1).format(F), TO = LocalDateTime.now().plusDays(1).format(F);

    @Autowired
    private RocketMqConstant mq;
    @Autowired
    private JedisClusterBSJ jc;

    /**
     * A user under parentId whose balance is set directly to money coins.
     */
    private int payer(int parentId, int money) {
        int id = user(parentId, 0);
        jdbc.update("UPDATE user SET money = ? WHERE userId = ?", money, id);
        return id;
    }

    private int money(int userId) {
        return jdbc.queryForObject("SELECT money FROM user WHERE userId = ?", Integer.class, userId);
    }

    /** A vehicle of the organization; a null expiry leaves it never activated. */
    private long vehicle(int org, String equipment, LocalDateTime expire) {
        // With an expiry the vehicle is marked active a year ago with nanoseconds dropped; with
        // none, activeTime stays null too. Plate and equipment number share the unique text, and
        // renewNum starts at 0.
        return insert("INSERT INTO vehicle (organizationId, plate, equipmentNumber, activeTime, expireDate, renewNum) VALUES (?, ?, ?, ?, ?, 0)",
                org, "P" + equipment, equipment, expire == null ? null : LocalDateTime.now().minusYears(1).withNano(0), expire);
    }

    private LocalDateTime expire(long vehicleId) {
        return jdbc.queryForObject("SELECT expireDate FROM vehicle WHERE vehicleId = ?", LocalDateTime.class, vehicleId);
    }

    /**
     * nanoTime keeps equipment numbers and terminal numbers distinct between calls within a run.
     */
    private static String uniq() {
        return "E" + System.nanoTime();
    }

    /** Whether the service's topic carries a vehicle move with this vehicle and expiry. */
    private boolean moveSent(long vehicleId, LocalDateTime expire) throws Exception {
        // A new consumer group on each call, together with CONSUME_FROM_FIRST_OFFSET, lets the
        // consumer read messages already on the topic rather than only ones sent after it starts.
        DefaultLitePullConsumer c = new DefaultLitePullConsumer("CID_RECHARGE_TEST_" + System.nanoTime());
        c.setNamesrvAddr(mq.addr);
        c.setInstanceName("recharge-test");
        c.setConsumeFromWhere(ConsumeFromWhere.CONSUME_FROM_FIRST_OFFSET);
        c.start();
        try {
            // Every queue of the topic is assigned by hand, so no group rebalance has to finish
            // first.
            c.assign(c.fetchMessageQueues(mq.topicObdBase));
            // Polls one second at a time for up to 30 seconds and returns on the first match; if
            // none arrives the loop runs out and the answer is false.
            for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; ) {
                for (MessageExt m : c.poll(1000)) {
                    // Only messages tagged as a vehicle move are parsed; the Date expiry is turned
                    // into local time in the system zone before comparing with the expected value.
                    Vehicle v = mq.tagMoveVehicle.equals(m.getTags()) ? JSON.parseObject(m.getBody(), Vehicle.class) : null;
                    if (v != null && v.getVehicleId() == vehicleId && v.getExpireDate() != null
                            && expire.equals(LocalDateTime.ofInstant(v.getExpireDate().toInstant(), ZoneId.systemDefault()))) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            // Runs on a match, on timeout and on an exception alike.
            c.shutdown();
        }
    }

    @Test
    void giveUserRechargeMovesCoinsToASubUserAndTheRechargeLogTotalsThem() {
        // Root holds 10 coins, child 3 under root, outsider 0 with no tie to root.
        int root = payer(0, 10), child = payer(root, 3), outsider = payer(0, 0);
        startUp();
        String sid = login(root);
        JSONObject given = call(POST, "/recharge/log/giveUserRecharge.json", sid, "userId", child, "chargeNum", 4);
        assertEquals(0, given.getIntValue("code"), given.toJSONString());
        // Giving 4 lifts the child from 3 to 7 with moneyGive 0, and root's own balance drops from
        // 10 to 6.
        assertEquals(List.of(3, 7, 0), List.of(given.getJSONObject("data").getIntValue("moneyBefore"),
                given.getJSONObject("data").getIntValue("moneyAfter"), given.getJSONObject("data").getIntValue("moneyGive")));
        assertEquals(6, call(GET, "/recharge/log/queryMyState.json", sid).getJSONObject("data").getIntValue("money"));
        assertEquals(7, money(child));
        // a balance too small and a user outside the tree change nothing
        assertEquals(1000017, call(POST, "/recharge/log/giveUserRecharge.json", sid, "userId", child, "chargeNum", 7).getIntValue("code"));
        // Seven is more than root's 6, hence 1000017; outsider gives 300020, and both balances
        // stay at 6 and 7.
        assertEquals(300020, call(POST, "/recharge/log/giveUserRecharge.json", sid, "userId", outsider, "chargeNum", 1).getIntValue("code"));
        assertEquals(List.of(6, 7), List.of(money(root), money(child)));

        // a gift logged with its balances only counts as given; a log that lowered the balance counts nothing
        jdbc.update("INSERT INTO recharge_log (userA, userIdA, userB, userIdB, money, moneyGive, moneyBefore, moneyAfter) VALUES ('a', ?, 'b', ?, 0, 0, 7, 9), ('a', ?, 'b', ?, 0, 0, 9, 8)",
                root, child, root, child);
        // Total 3 is the real gift plus the two inserted rows; chargeSum 4.00 is the real gift,
        // giveSum 2.00 is the 7 to 9 rise, and the 9 to 8 row adds to neither.
        JSONObject logs = call(POST, "/recharge/log/queryRechargeLog.json", sid, "userId", child, "startTime", FROM, "endTime", TO);
        assertEquals(3, logs.getIntValue("total"), logs.toJSONString());
        assertEquals(List.of("4.00", "2.00"), List.of(logs.getJSONObject("data").getString("chargeSum"), logs.getJSONObject("data").getString("giveSum")));
    }

    @Test
    void vehicleRechargeMovesTheExpiryOrTheRenewCountSpendsCoinsAndLogsTheFees() throws Exception {
        // Root holds 22 coins and is linked to o; foreign is linked to no one.
        int root = payer(0, 22), o = org(0), foreign = org(0);
        own(root, o);
        LocalDateTime later = LocalDateTime.now().plusDays(10).withNano(0);
        // active expires in 10 days, expired lapsed 10 days ago, and inactive was never activated.
        long active = vehicle(o, uniq(), later), expired = vehicle(o, uniq(), later.minusDays(20)), inactive = vehicle(o, uniq(), null);
        long alien = vehicle(foreign, uniq(), later);
        startUp();
        String sid = login(root);
        // gvids lists organization,vehicle pairs separated by semicolons.
        String gvids = o + "," + active + ";" + o + "," + expired + ";" + o + "," + inactive;
        JSONObject renewed = call(POST, "/recharge/log/vehicleRecharge.json", sid, "gvids", gvids, "addMonth", 14);
        assertEquals(0, renewed.getIntValue("code"), renewed.toJSONString());
        // Fourteen months on the three vehicles take 21 of the 22 coins.
        assertEquals(1, money(root));
        // A running expiry moves on from its own date; a lapsed one restarts from now, checked to
        // within a minute; the never-activated vehicle gets the months in renewNum instead.
        assertEquals(later.plusMonths(14), expire(active));
        assertTrue(Duration.between(LocalDateTime.now().plusMonths(14), expire(expired)).abs().getSeconds() < 60);
        assertEquals(14, jdbc.queryForObject("SELECT renewNum FROM vehicle WHERE vehicleId = ?", Integer.class, inactive));
        // The cached vehicle and the published move message both carry the new expiry.
        assertEquals(later.plusMonths(14), LocalDateTime.ofInstant(VehicleCached.get(active).getExpireDate().toInstant(), ZoneId.systemDefault()));
        assertTrue(moveSent(active, later.plusMonths(14)));

        // too few coins, or a vehicle of a foreign organization: nothing is spent or moved
        assertEquals(1000017, call(POST, "/recharge/log/vehicleRecharge.json", sid, "gvids", o + "," + active, "addMonth", 2).getIntValue("code"));
        // Two months with 1 coin left gives 1000017, a foreign vehicle 400008; balance and both
        // expiries stay as they were.
        assertEquals(400008, call(POST, "/recharge/log/vehicleRecharge.json", sid, "gvids", foreign + "," + alien, "addMonth", 1).getIntValue("code"));
        assertEquals(1, money(root));
        assertEquals(later.plusMonths(14), expire(active));
        assertEquals(later, expire(alien));
        // a stored vehicle not yet in the cache is refused, nothing spent
        long uncached = vehicle(o, uniq(), later);
        // This vehicle is written after startUp, and the call gives 500007 while balance and
        // expiry stay unchanged.
        assertEquals(500007, call(POST, "/recharge/log/vehicleRecharge.json", sid, "gvids", o + "," + uncached, "addMonth", 1).getIntValue("code"));
        assertEquals(List.of(1, later), List.of(money(root), expire(uncached)));

        // vid 0 asks for every vehicle: three fee rows worth 21 coins over three plates, so none
        // of the refused calls left a row.
        JSONObject all = call(POST, "/recharge/log/queryVehicleFreeLog.json", sid, "vid", 0, "startTime", FROM, "endTime", TO);
        assertEquals(List.of(3, 21, 3), List.of(all.getIntValue("total"), all.getJSONObject("data").getIntValue("moneyAll"),
                all.getJSONObject("data").getIntValue("plateCount")), all.toJSONString());
        // Only the one renewal of the never-activated vehicle appears for it.
        JSONObject one = call(POST, "/recharge/log/queryVehicleFreeLog.json", sid, "vid", inactive, "startTime", FROM, "endTime", TO);
        JSONArray rows = one.getJSONObject("data").getJSONArray("list");
        assertEquals(1, rows.size());
        // With no expiry, the new-expiry column holds fixed text rather than a date.
        assertEquals("从未上线", rows.getJSONObject(0).getString("newExpire"));
        // A vehicle of an organization root isn't linked to is refused with 500007.
        assertEquals(500007, call(POST, "/recharge/log/queryVehicleFreeLog.json", sid, "vid", alien, "startTime", FROM, "endTime", TO).getIntValue("code"));

        // a vehicle named twice is renewed and charged once
        JSONObject twice = call(POST, "/recharge/log/vehicleRecharge.json", sid, "gvids", o + "," + active + ";" + o + "," + active, "addMonth", 1);
        assertEquals(0, twice.getIntValue("code"), twice.toJSONString());
        // The one-month charge takes the last coin and adds a single month on top of the 14.
        assertEquals(List.of(0, later.plusMonths(14).plusMonths(1)), List.of(money(root), expire(active)));
    }

    @Test
    void batchRechargeRenewsTheUsersTerminalsAndReportsTheOthers() {
        // Root holds 10 coins; the second terminal belongs to an organization root isn't linked
        // to.
        int root = payer(0, 10), o = org(0);
        own(root, o);
        LocalDateTime later = LocalDateTime.now().plusDays(3).withNano(0);
        String terminal = uniq(), other = uniq();
        long mine = vehicle(o, terminal, later), theirs = vehicle(org(0), other, later);
        startUp();
        JSONObject batch = call(POST, "/recharge/log/batchRecharge.json", login(root), "terminalNo", terminal + "," + other, "addMonth", 12);
        assertEquals(0, batch.getIntValue("code"), batch.toJSONString());
        // The message counts one success and one failure and ends with the refused terminal
        // number.
        assertTrue(batch.getString("msg").contains("成功数：1，失败数：1") && batch.getString("msg").endsWith(other), batch.getString("msg"));
        assertEquals(later.plusMonths(12), expire(mine));
        assertEquals(later, expire(theirs));
        // Twelve months for one terminal take 5 of 10 coins, and the foreign vehicle keeps its
        // expiry.
        assertEquals(5, money(root));
        // a terminal named twice is renewed, charged and counted once
        JSONObject twice = call(POST, "/recharge/log/batchRecharge.json", login(root), "terminalNo", terminal + "," + terminal, "addMonth", 12);
        // Repeating the terminal still reports one success and one failure, but the balance drops
        // by a single 5 and expiry moves another 12 months, to later plus 24.
        assertEquals(0, twice.getIntValue("code"), twice.toJSONString());
        assertTrue(twice.getString("msg").contains("成功数：1，失败数：1"), twice.toJSONString());
        assertEquals(List.of(0, later.plusMonths(24)), List.of(money(root), expire(mine)));
    }

    @Test
    void queryVehicleExpirePagesTheVehiclesByExpiryAndFiltersTheExpired() {
        // Expiries are set 100 days ahead, one day back and 5 days ahead, so order by expiry
        // differs from insert order.
        int root = user(0, 0), o = org(0);
        own(root, o);
        LocalDateTime now = LocalDateTime.now().withNano(0);
        vehicle(o, uniq(), now.plusDays(100));
        long past = vehicle(o, uniq(), now.minusDays(1)), soon = vehicle(o, uniq(), now.plusDays(5));
        startUp();
        String sid = login(root);
        JSONObject page = call(POST, "/recharge/log/queryVehicleExpire.json", sid, "vehicleState", "从未上线", "pageSize", 2, "pageNumber", 1);
        assertEquals(3, page.getIntValue("total"), page.toJSONString());
        JSONArray rows = page.getJSONArray("data");
        // Page 1 of size 2 holds the two earliest expiries while total counts all three; state
        // reads 1 for the lapsed vehicle and 0 for the other.
        assertEquals(List.of(past, soon), List.of(rows.getJSONObject(0).getLongValue("vehicleId"), rows.getJSONObject(1).getLongValue("vehicleId")));
        assertEquals(List.of(1, 0), List.of(rows.getJSONObject(0).getIntValue("state"), rows.getJSONObject(1).getIntValue("state")));
        // isState 1 together with organizationId o narrows the result to the lapsed vehicle alone.
        JSONObject expired = call(POST, "/recharge/log/queryVehicleExpire.json", sid, "vehicleState", "从未上线", "isState", 1,
                "organizationId", o, "pageSize", 10, "pageNumber", 1);
        assertEquals(1, expired.getIntValue("total"), expired.toJSONString());
        assertEquals(past, expired.getJSONArray("data").getJSONObject(0).getLongValue("vehicleId"));
        // An organizationId root isn't linked to is refused with 400008.
        assertEquals(400008, call(POST, "/recharge/log/queryVehicleExpire.json", sid, "vehicleState", "从未上线",
                "organizationId", org(0), "pageSize", 10, "pageNumber", 1).getIntValue("code"));

        // an online vehicle without a run/stop record matches no state filter
        jc.hset("OVI" + o, "" + soon, JSON.toJSONString(Map.of("vehicleId", soon, "organizationId", o, "locationTime", System.currentTimeMillis())));
        JSONObject driving = call(POST, "/recharge/log/queryVehicleExpire.json", sid, "vehicleState", "行驶", "pageSize", 10, "pageNumber", 1);
        // The call still succeeds with code 0 but finds nothing.
        assertEquals(List.of(0, 0), List.of(driving.getIntValue("code"), driving.getIntValue("total")), driving.toJSONString());
    }

    @Test
    void theRenewalDocumentIsServedToASession() throws Exception {
        String sid = login(user(0, 0));
        // The file comes back as raw bytes through exchange, with the session as a parameter, and
        // must open as a Word document with the fixed title as its first paragraph.
        byte[] docx = exchange(GET, "/recharge/log/doDownVehFile.json", null, "sessionId", sid).getBody();
        try (XWPFDocument doc = new XWPFDocument(new ByteArrayInputStream(docx))) {
            assertEquals("车辆续费文档", doc.getParagraphs().get(0).getText());
        }
        // An unknown session gets a JSON reply with code 401 instead of the file.
        assertEquals(401, call(GET, "/recharge/log/doDownVehFile.json", null, "sessionId", "none").getIntValue("code"));
    }

    @Test
    void theChargeUserSellsAndGivesCoinsAndAloneSeesThePurchaseLogs() {
        // INSERT IGNORE keeps an existing row with userId 1, so rerunning the test doesn't fail on
        // the fixed key.
        jdbc.update("INSERT IGNORE INTO user (userId, parentId, userName) VALUES (1, -1, 'charge')");
        // This session is built from a token rather than through login.
        String charger = session(new TokenUser(0, -1, 1, null, null));
        int customer = payer(0, 2);
        // Type 1 with count 2 at price 30: rmb is 60, 10 coins are added and the customer goes
        // from 2 to 12.
        JSONObject sold = call(GET, "/currency/log/getChargeAndGive.json", charger, "type", 1, "userId", customer,
                "chargeCount", 2, "price", 30, "years", 1);
        assertEquals(0, sold.getIntValue("code"), sold.toJSONString());
        assertEquals(List.of(60, 10, 12), List.of(sold.getJSONObject("data").getIntValue("rmb"),
                sold.getJSONObject("data").getIntValue("money"), sold.getJSONObject("data").getIntValue("moneyAfter")));
        // Type 2 gives 3 coins, bringing the balance to 15.
        assertEquals(0, call(GET, "/currency/log/getChargeAndGive.json", charger, "type", 2, "userId", customer,
                "moneyGive", 3, "remark", "r").getIntValue("code"));
        assertEquals(15, money(customer));
        // only top-level users sell, only the charge user reads the logs
        String other = login(user(0, 0));
        // An ordinary top user is refused with 11001 for both giving and reading the logs.
        assertEquals(11001, call(GET, "/currency/log/getChargeAndGive.json", other, "type", 2, "userId", customer,
                "moneyGive", 3, "remark", "r").getIntValue("code"));
        assertEquals(11001, call(GET, "/currency/log/getQueryChargeLog.json", other, "userId", customer, "startTime", FROM, "endTime", TO).getIntValue("code"));

        // Both the sale and the gift are logged: rmb 60.00, coins charged 10.00 and given 3.00,
        // with moneyValue read back as 4.62.
        JSONObject logs = call(GET, "/currency/log/getQueryChargeLog.json", charger, "userId", customer, "startTime", FROM, "endTime", TO);
        assertEquals(2, logs.getIntValue("total"), logs.toJSONString());
        JSONObject sums = logs.getJSONObject("data");
        assertEquals(List.of("60.00", "10.00", "3.00", "4.62"),
                List.of(sums.getString("rmbSum"), sums.getString("chargeSum"), sums.getString("giveSum"), sums.getString("moneyValue")));
    }
}
