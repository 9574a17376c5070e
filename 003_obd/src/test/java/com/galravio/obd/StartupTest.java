/*
 * Checks that vehicle and user data reach the local caches VehicleCached and UserCached, both
 * through the start-up load and through broker messages. The first test writes rows and runs
 * VehicleInitialization.init, which reads the database into both caches. The second test puts ids
 * into one user's entry from several threads at once. The third sends tagged messages with
 * BaseMqPushUtil and waits with eventually until the cache shows each change. The steps of that
 * test build on one another in order, since each update acts on the vehicle or user the previous
 * step added.
 */
package com.galravio.obd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.config.rocketmq.producer.BaseMqPushUtil;
import com.galravio.obd.constants.RocketMqConstant;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.gateway.baseInfo.GWVehicleInfo;
import com.galravio.obd.web.threadAction.VehicleInitialization;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

class StartupTest extends WebTestSupport {

    @Autowired
    private VehicleInitialization vehicleInitialization;
    @Autowired
    private BaseMqPushUtil push;
    @Autowired
    private RocketMqConstant mq;

    @Test
    void startUpLoadsVehiclesAndTheUserTreeFromTheDatabase() {
        // The users form a chain: the top user has parentId -1, and child and grandChild hang
        // below it.
        long org = insert("INSERT INTO organization (organizationName, parentId) VALUES ('启动测试', 0)");
        long parent = insert("INSERT INTO user (userName, parentId) VALUES (?, -1)", "start-" + System.nanoTime());
        long child = insert("INSERT INTO user (userName, parentId) VALUES (?, ?)", "start-" + System.nanoTime(), parent);
        long grandChild = insert("INSERT INTO user (userName, parentId) VALUES (?, ?)", "start-" + System.nanoTime(), child);
        long vehicle = insert("INSERT INTO vehicle (organizationId, plate) VALUES (?, '京A12345')", org);

        vehicleInitialization.init();

        assertEquals("京A12345", VehicleCached.get(vehicle).getPlate());
        assertEquals("启动测试", VehicleCached.get(vehicle).getOrganizationName());
        // A user's id list holds the user itself and every descendant, so a grandchild alone
        // yields a list with just its own id.
        assertTrue(UserCached.getAllUserId((int) parent).containsAll(List.of((int) parent, (int) child, (int) grandChild)));
        assertEquals(List.of((int) grandChild), UserCached.getAllUserId((int) grandChild));
        // The test endpoint's body is compared as text.
        assertEquals("9968", new String(exchange(HttpMethod.POST, "/test/s.json", null).getBody()));
    }

    @Test
    void userCacheKeepsEveryIdAddedAtTheSameTime() throws Exception {
        // The modulus keeps the id within int range and makes it unlikely to clash with ids used
        // elsewhere.
        int user = (int) (System.nanoTime() % 1_000_000_000L);
        Thread[] threads = new Thread[4];
        for (int t = 0; t < threads.length; t++) {
            // Each thread owns a disjoint block, so thread 2 puts 20,000 to 29,999. All 40,000 ids
            // are therefore distinct.
            int first = t * 10_000;
            threads[t] = new Thread(() -> {
                for (int i = first; i < first + 10_000; i++) {
                    UserCached.put(user, i);
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            // All threads are joined before the size is read. A size of 40,000 shows that no
            // concurrent put was lost.
            thread.join();
        }
        assertEquals(40_000, UserCached.getAllUserId(user).size());
    }

    @Test
    void cacheMessagesReachTheProcessorThroughTheBroker() throws Exception {
        long id = System.nanoTime();
        Vehicle vehicle = new Vehicle();
        vehicle.setVehicleId(id);
        vehicle.setPlate("京B00001");
        // The send is given to eventually together with the condition to wait for, so the test
        // only proceeds once the vehicle is cached.
        eventually(() -> VehicleCached.get(id) != null, () -> push.sendBytes(JSON.toJSONBytes(vehicle), mq.tagAddVehicle));
        assertEquals("京B00001", VehicleCached.get(id).getPlate());

        vehicle.setPlate("京B00002");
        eventually(() -> "京B00002".equals(VehicleCached.get(id).getPlate()),
                () -> push.sendBytes(JSON.toJSONBytes(vehicle), mq.tagMoveVehicle));
        assertEquals("京B00002", VehicleCached.get(id).getPlate());

        GWVehicleInfo gateway = new GWVehicleInfo();
        gateway.setVehicleId(id);
        gateway.setExpireDate(new Date(86_400_000L));
        // A message that is not JSON is sent first on the same tag. The valid message after it
        // must still update the expire date.
        push.sendBytes("not json".getBytes(), mq.tagGateMoveVehicle);
        eventually(() -> VehicleCached.get(id).getExpireDate() != null,
                () -> push.sendBytes(JSON.toJSONBytes(gateway), mq.tagGateMoveVehicle));
        assertEquals(86_400_000L, VehicleCached.get(id).getExpireDate().getTime());

        int user = (int) (id % 1_000_000_000L);
        // The add-user message is a list of the user id followed by the id to add under it.
        eventually(() -> UserCached.getAllUserId(user) != null && UserCached.getAllUserId(user).contains(user + 1),
                () -> push.sendBytes(JSON.toJSONBytes(List.of(user, user + 1)), mq.tagAddUserId));
        assertTrue(UserCached.getAllUserId(user).contains(user + 1));
        // The delete message names the user and the ids to remove from its list.
        eventually(() -> !UserCached.getAllUserId(user).contains(user + 1),
                () -> push.sendBytes(JSON.toJSONBytes(Map.of("userId", user, "userIds", List.of(user + 1))), mq.tagDelUser));
        assertTrue(!UserCached.getAllUserId(user).contains(user + 1));

        eventually(() -> VehicleCached.get(id) == null,
                () -> push.sendBytes(JSON.toJSONBytes(List.of(vehicle)), mq.tagDelVehicle));
        assertNull(VehicleCached.get(id));
    }
}
