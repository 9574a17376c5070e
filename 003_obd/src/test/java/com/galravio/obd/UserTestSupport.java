package com.galravio.obd;

import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.web.threadAction.VehicleInitialization;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/** Users, organizations and their links as the user and organization jobs need them. */
abstract class UserTestSupport extends WebTestSupport {

    @Autowired
    private VehicleInitialization vehicleInitialization;

    /** A user with unique name, 11-digit phone and e-mail; returns its id. */
    protected int user(int parentId, int stateType) {
        // n stays below 10^10, so "1%010d" gives 11 digits: n = 42 gives 10000000042.
        long n = System.nanoTime() % 10_000_000_000L;
        return (int) insert("INSERT INTO user (parentId, userName, password, phone, emailAddress, stateType) VALUES (?, ?, 'pw', ?, ?, ?)",
                parentId, "u" + n, String.format("1%010d", n), "u" + n + "@test.cn", stateType);
    }

    /** A session for the user as it is stored in the database. */
    protected String login(int userId) {
        Map<String, Object> u = jdbc.queryForMap("SELECT * FROM user WHERE userId = ?", userId);
        // The session is built from the stored row, so it reflects the user's current state,
        // parent and password.
        return session(new TokenUser((Integer) u.get("stateType"), (Integer) u.get("parentId"), userId, (String) u.get("phone"), (String) u.get("password")));
    }

    /** Rebuilds the user tree as the service does at start-up. */
    protected void startUp() {
        // Clearing first stops ids cached by earlier tests from staying in the rebuilt tree.
        UserCached.clean();
        vehicleInitialization.init();
    }

    protected int org(int parentId) {
        return (int) insert("INSERT INTO organization (organizationName, parentId) VALUES (?, ?)", "o" + System.nanoTime(), parentId);
    }

    /** Gives the user the organization, in the database and in its Redis set. */
    protected void own(int userId, int... orgs) {
        for (int o : orgs) {
            jdbc.update("INSERT INTO user_organization (userId, organizationId) VALUES (?, ?)", userId, o);
            // Ownership goes both to the database and to Redis, so either side can be compared.
            redisCached.add(userId, o);
        }
    }

    protected List<Integer> orgsInDb(int userId) {
        return jdbc.queryForList("SELECT organizationId FROM user_organization WHERE userId = ? ORDER BY organizationId", Integer.class, userId);
    }

    protected List<Integer> orgsInRedis(int userId) {
        List<Integer> keys = redisCached.getKeys(userId);
        // Missing keys read as an empty list, sorted to match orgsInDb's order.
        return keys == null ? List.of() : keys.stream().sorted().toList();
    }
}
