/*
 * Drives the organization endpoints over HTTP as logged-in users and checks what each call leaves
 * in the database, in the per-user Redis lists read by orgsInRedis, in Redis hashes keyed "HC"
 * plus an organization id, and in VehicleCached. Each test builds its own users and organizations,
 * links them with own, and in most tests calls startUp once those rows exist. It then logs in and
 * calls an endpoint. Replies are fastjson objects whose code field is read by code, so a refusal
 * is asserted by its number and success by the state read back afterwards.
 */
package com.galravio.obd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.cached.local.VehicleCached;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

import redis.clients.bsj.JedisClusterBSJ;

class OrganizationWebTest extends UserTestSupport {

    private static final HttpMethod GET = HttpMethod.GET, POST = HttpMethod.POST;

    /**
     * Seeds and inspects hash fields under keys made of "HC" and an organization id, so deletes
     * can be seen clearing them.
     */
    @Autowired
    private JedisClusterBSJ jedis;

    /**
     * getIntValue yields 0 when the field is absent, so a reply with no code reads the same as
     * success.
     */
    private static int code(JSONObject answer) {
        return answer.getIntValue("code");
    }

    private String orgName(int o) {
        return jdbc.queryForObject("SELECT organizationName FROM organization WHERE organizationId = ?", String.class, o);
    }

    /**
     * Table and column go into the SQL text while only the id is bound, so callers pass fixed
     * names from this class.
     */
    private int count(String table, String column, Object id) {
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + column + " = ?", Integer.class, id);
    }

    /**
     * Makes a fresh user and sets its parentId, giving a two-level tree for the superior and
     * ownership rules.
     */
    private int child(int parent) {
        int c = user(0, 0);
        jdbc.update("UPDATE user SET parentId = ? WHERE userId = ?", parent, c);
        return c;
    }

    @Test
    void getOrganizationAnswersOnlyOwnedOnes() {
        // Root is linked to o only; the second org(0) is linked to nobody, so it must come back
        // with 300021.
        int root = user(0, 0), o = org(0);
        own(root, o);
        String sessionId = login(root);
        assertEquals(orgName(o), call(GET, "/organization/doGetOrganization.json", sessionId, "organizationId", o).getJSONObject("data").getString("organizationName"));
        assertEquals(300021, code(call(GET, "/organization/doGetOrganization.json", sessionId, "organizationId", org(0))));
    }

    @Test
    void addOrganizationGivesItToTheUserAndItsSuperiors() {
        // c, not root, is linked to the parent o, so the new organization has to reach root
        // through c's superior rather than through a link root already had.
        int root = user(0, 0), c = child(root), o = org(0);
        own(c, o);
        startUp();
        String sessionId = login(c), name = "n" + System.nanoTime();
        // The new id from the reply is checked against its stored parentId, then against both
        // users in the database and in Redis: c lists o and the new one, root only the new one
        // because it never held o.
        int added = call(GET, "/organization/doAddOrganization.json", sessionId, "organizationName", name, "parentId", o)
                .getJSONObject("data").getIntValue("organizationId");
        assertEquals(o, jdbc.queryForObject("SELECT parentId FROM organization WHERE organizationId = ?", Integer.class, added));
        assertEquals(List.of(o, added), orgsInDb(c));
        assertEquals(List.of(added), orgsInDb(root));
        assertEquals(List.of(o, added), orgsInRedis(c));
        assertEquals(List.of(added), orgsInRedis(root));

        // Reusing the name is refused even with parent 0, and the final count of 1 shows no second
        // row was written by any refused call.
        assertEquals(300010, code(call(GET, "/organization/doAddOrganization.json", sessionId, "organizationName", name, "parentId", 0)));
        // A parent not linked to c is refused with 400008.
        assertEquals(400008, code(call(GET, "/organization/doAddOrganization.json", sessionId, "organizationName", "m" + System.nanoTime(), "parentId", org(0))));
        // a user without organizations owns no parent either
        assertEquals(400008, code(call(GET, "/organization/doAddOrganization.json", login(user(0, 0)), "organizationName", "m" + System.nanoTime(), "parentId", org(0))));
        assertEquals(1, count("organization", "organizationName", name));
    }

    @Test
    void updateOrganizationRenamesItAndItsCachedVehicles() {
        int root = user(0, 0), o = org(0), other = org(0);
        own(root, o, other);
        // The vehicle row is written before startUp, and its cached copy is read back after the
        // rename to see the new organization name.
        long vehicle = insert("INSERT INTO vehicle (organizationId, plate) VALUES (?, '京F00001')", o);
        startUp();
        String sessionId = login(root), name = "r" + System.nanoTime();
        call(POST, "/organization/doUpdateOrganization.json", sessionId, "organizationId", o, "organizationName", name);
        assertEquals(name, orgName(o));
        assertEquals(name, VehicleCached.get(vehicle).getOrganizationName());
        // Renaming to the name it already carries is accepted and leaves the stored name as it is.
        call(POST, "/organization/doUpdateOrganization.json", sessionId, "organizationId", o, "organizationName", name);
        assertEquals(name, orgName(o));

        // The same name on a second owned organization is refused with 300010; an organization
        // root is not linked to gives 400008.
        assertEquals(300010, code(call(POST, "/organization/doUpdateOrganization.json", sessionId, "organizationId", other, "organizationName", name)));
        assertEquals(400008, code(call(POST, "/organization/doUpdateOrganization.json", sessionId, "organizationId", org(0), "organizationName", "x" + System.nanoTime())));
    }

    @Test
    void deleteOrganizationTakesItsSubOrganizationsLinksAndVehicles() {
        // sub hangs under o, and both users are linked to o, sub and kept, so a delete has to
        // clear links for root and child alike.
        int root = user(0, 0), c = child(root), o = org(0), sub = org(o), kept = org(0);
        own(root, o, sub, kept);
        own(c, o, sub, kept);
        long v1 = insert("INSERT INTO vehicle (organizationId, plate) VALUES (?, '京G00001')", o);
        long v2 = insert("INSERT INTO vehicle (organizationId, plate) VALUES (?, '京G00002')", sub);
        startUp();
        // An organization linked to no one is refused before anything is seeded.
        assertEquals(400008, code(call(POST, "/organization/doDeleteOrganization.json", login(root), "ids", "" + org(0))));

        // Seeds a cache field for v1 under o's hash so the delete can be seen removing it.
        jedis.hset("HC" + o, "" + v1, "{\"organizationId\":" + o + "}");
        call(POST, "/organization/doDeleteOrganization.json", login(root), "ids", "" + o);
        assertFalse(jedis.hexists("HC" + o, "" + v1));
        // Deleting o also takes sub, since both users' lists shrink to kept alone in both stores,
        // and the vehicles of o and sub are gone too.
        assertEquals(0, count("organization", "organizationId", o));
        assertEquals(List.of(kept), orgsInDb(root));
        assertEquals(List.of(kept), orgsInDb(c));
        assertEquals(List.of(kept), orgsInRedis(root));
        assertEquals(List.of(kept), orgsInRedis(c));
        assertEquals(0, count("vehicle", "vehicleId", v1) + count("vehicle", "vehicleId", v2));

        // Only a top user (parentId 0) removes the organization row itself.
        call(POST, "/organization/doDeleteOrganization.json", login(c), "ids", "" + kept);
        // For the child, only its link to kept goes; the organization row itself still counts 1.
        assertEquals(List.of(), orgsInDb(c));
        assertEquals(1, count("organization", "organizationId", kept));
    }

    @Test
    void moveOrganizationFollowsTheOwnershipRules() {
        // Root is linked to a and b; c sits under root, and outsider is a separate top user with
        // no tie to root.
        int root = user(0, 0), c = child(root), outsider = user(0, 0), a = org(0), b = org(0);
        own(root, a, b);
        startUp();
        String sessionId = login(root);
        // After the move c lists a while root still lists a and b, so the target gains a link
        // without the caller losing its own.
        call(POST, "/organization/doMoveOrganization.json", sessionId, "organizationId", "" + a, "userId", c);
        assertEquals(List.of(a), orgsInDb(c));
        assertEquals(List.of(a), orgsInRedis(c));
        assertEquals(List.of(a, b), orgsInDb(root));

        // Moving b to c is refused with 300023 while c holds only a.
        assertEquals(300023, code(call(POST, "/organization/doMoveOrganization.json", sessionId, "organizationId", "" + b, "userId", c)));
        // Once c is also linked to b, moving a again leaves c with a alone, both in the database
        // and in Redis.
        own(c, b);
        call(POST, "/organization/doMoveOrganization.json", sessionId, "organizationId", "" + a, "userId", c);
        assertEquals(List.of(a), orgsInDb(c));
        assertEquals(List.of(a), orgsInRedis(c));

        // An organization root isn't linked to gives 400008; a target user outside root's tree
        // gives 300014.
        assertEquals(400008, code(call(POST, "/organization/doMoveOrganization.json", sessionId, "organizationId", "" + org(0), "userId", c)));
        assertEquals(300014, code(call(POST, "/organization/doMoveOrganization.json", sessionId, "organizationId", "" + b, "userId", outsider)));
    }

    @Test
    void testEndpointsReloadTheSetsAndWalkAllOrganizations() {
        int u = user(0, 0), o = org(0);
        // The link goes straight into the table with no startUp, so only the addRedis call, which
        // carries no session, can put it into Redis.
        jdbc.update("INSERT INTO user_organization (userId, organizationId) VALUES (?, ?)", u, o);
        call(POST, "/test/addRedis.json", null);
        assertEquals(List.of(o), orgsInRedis(u));

        // Seeds a field under o's hash; delVehicle, called as u, must remove it.
        jedis.hset("HC" + o, "8180", "{}");
        call(POST, "/test/delVehicle.json", login(u));
        assertFalse(jedis.hexists("HC" + o, "8180"));
    }
}
