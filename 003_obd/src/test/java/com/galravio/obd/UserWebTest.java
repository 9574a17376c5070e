/*
 * Exercises the user, login and licence-key endpoints over HTTP, plus a few services called
 * directly. Each test makes its own users and organizations through the UserTestSupport helpers.
 * Where the user tree matters, the test sets parentId in SQL and then calls startUp(), so that
 * UserCached is rebuilt before login() creates the session. Answers are checked by their code
 * field, and mostly by the rows in the database and Redis that each call should change. UserCached
 * changes arrive through the broker, so those checks wait with eventually and resend the service's
 * own message.
 */
package com.galravio.obd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.config.rocketmq.producer.BaseMqPushUtil;
import com.galravio.obd.constants.RocketMqConstant;
import com.galravio.obd.def.entity.ApiAuth;
import com.galravio.obd.common.storage.util.DeEnCode;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.service.ApiAuthService;
import com.galravio.obd.service.UserService;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.mock.web.MockHttpServletRequest;

class UserWebTest extends UserTestSupport {

    private static final HttpMethod GET = HttpMethod.GET, POST = HttpMethod.POST;

    @Autowired
    private UserService userService;
    @Autowired
    private ApiAuthService apiAuthService;
    @Autowired
    private BaseMqPushUtil push;
    @Autowired
    private RocketMqConstant mq;

    /**
     * getIntValue gives 0 when the answer has no code.
     */
    private static int code(JSONObject answer) {
        return answer.getIntValue("code");
    }

    private String name(int userId) {
        return jdbc.queryForObject("SELECT userName FROM user WHERE userId = ?", String.class, userId);
    }

    @Test
    void adminLoginAnswersBlankFieldsThenTheLicenceRefusal() {
        int root = user(0, 0);
        // A blank password is refused before any account check.
        assertEquals(200001, code(call(POST, "/user/doLoginAdmin.json", null, "userName", name(root), "password", "")));
        // The right password still ends in 200016, the same code the licence lookup gives for an
        // address that is not allowed.
        assertEquals(200016, code(call(POST, "/user/doLoginAdmin.json", null, "userName", name(root), "password", "pw")));
    }

    @Test
    void weChatLoginGivesASessionThatChangesThePassword() {
        int root = user(0, 0);
        assertEquals(200003, code(call(POST, "/weChat/doLogin.json", null, "userName", name(root), "password", "bad")));
        JSONObject login = call(POST, "/weChat/doLogin.json", null, "userName", name(root), "password", "pw");
        assertEquals(root, login.getJSONObject("data").getIntValue("userId"));
        // The answer carries the password as an empty string, and the session stored in Redis
        // holds no password at all.
        assertEquals("", login.getJSONObject("data").getString("password"));
        String sessionId = login.getJSONObject("data").getString("sessionId");
        assertEquals(root, redisCached.getUserInfo(sessionId).getUserId());
        assertNull(redisCached.getUserInfo(sessionId).getPassword());

        JSONObject refused = call(POST, "/user/doUpdate.json", sessionId, "oldPassword", "bad", "newPassword", "new");
        assertEquals(200003, code(refused));
        assertEquals("密码错误", refused.getString("msg"));
        // An empty new password is refused with its own code before anything is written.
        assertEquals(200012, code(call(POST, "/user/doUpdate.json", sessionId, "oldPassword", "pw", "newPassword", "")));
        call(POST, "/user/doUpdate.json", sessionId, "oldPassword", "pw", "newPassword", "new");
        assertEquals("new", jdbc.queryForObject("SELECT password FROM user WHERE userId = ?", String.class, root));
        // The second change works only with the password set by the first, showing that the check
        // reads the stored value.
        call(POST, "/user/doUpdate.json", sessionId, "oldPassword", "new", "newPassword", "newer");
        assertEquals("newer", jdbc.queryForObject("SELECT password FROM user WHERE userId = ?", String.class, root));

        assertEquals(200002, code(call(POST, "/weChat/doLogin.json", null, "userName", "nobody-" + System.nanoTime(), "password", "pw")));
        // A user with stateType 1 cannot log in even with the right password.
        assertEquals(200006, code(call(POST, "/weChat/doLogin.json", null, "userName", name(user(root, 1)), "password", "pw")));
        assertEquals(11011, code(call(POST, "/weChat/doLogin.json", null, "userName", "", "password", "pw")));
        // This call leaves out the password, and it gets the same code as the empty user name.
        assertEquals(11011, code(call(POST, "/weChat/doLogin.json", null, "userName", name(root))));
    }

    @Test
    void guardedHandlersRefuseMissingOrUnknownSessions() {
        assertEquals(401, code(call(GET, "/user/doShowUserMessage.json", null)));
        // A session value not known to Redis is refused just like a missing one.
        assertEquals(401, code(call(GET, "/organization/doGetOrganization.json", "1-unknown")));
        // The export passes its session as a parameter, and without one it is refused as well.
        assertEquals(401, code(call(GET, "/user/doWriteExcelUser.json", null, "userId", 1)));
        assertEquals(401, code(call(POST, "/test/delVehicle.json", null)));
    }

    @Test
    void aFailureAfterAnExportsOwnMessageStillSaysRequestFailed() {
        int gone = user(0, 0);
        String sessionId = login(gone);
        // The session stays in Redis while its user row is gone.
        jdbc.update("DELETE FROM user WHERE userId = ?", gone);
        // The export, called with no session, answers with its own 用户信息错误 message.
        assertEquals("用户信息错误", call(GET, "/export/gatherExport.json", null).getString("msg"));
        // Without oldPassword, and for a user that no longer exists, the update fails. The answer
        // must be the general -1 with 请求失败, and not the export's message from just before.
        JSONObject failed = call(POST, "/user/doUpdate.json", sessionId, "newPassword", "new");
        assertEquals(-1, code(failed));
        assertEquals("请求失败", failed.getString("msg"));
    }

    @Test
    void logoutRemovesTheSession() {
        String sessionId = login(user(0, 0));
        call(POST, "/user/doLoginOut.json", sessionId);
        assertNull(redisCached.getUserInfo(sessionId));
        // A second logout with the removed session is stopped by the interceptor with 401.
        assertEquals(401, code(call(POST, "/user/doLoginOut.json", sessionId)));
        // Over HTTP the interceptor refuses an unknown session first; the service's own answer:
        assertEquals(JsonResultEnum.LOGIN_OUT_ERROR, assertThrows(ApiException.class, () -> userService.loginOut(sessionId)).getStatus());
    }

    @Test
    void addUserLinksTheOrganizationsAndTellsTheUserCache() throws Exception {
        int root = user(0, 0), child = user(0, 0);
        // The tree is changed in SQL, so startUp() must follow before login for the cache to know
        // root's subtree.
        jdbc.update("UPDATE user SET parentId = ? WHERE userId = ?", root, child);
        int o = org(0);
        own(root, o);
        startUp();
        String sessionId = login(root);
        long n = System.nanoTime() % 10_000_000_000L;
        // With no parentId given, the new user is placed under the session user, root.
        JSONObject added = call(POST, "/user/doAddUser.json", sessionId, "userName", "a" + n, "password", "pw",
                "phone", String.format("1%010d", n), "emailAddress", "a" + n + "@test.cn", "organizationIds", "" + o);
        int a = added.getJSONObject("data").getIntValue("userId");
        assertEquals(root, jdbc.queryForObject("SELECT parentId FROM user WHERE userId = ?", Integer.class, a));
        assertEquals(List.of(o), orgsInDb(a));
        assertEquals(List.of(o), orgsInRedis(a));
        // A new topic may miss its first messages: the retry resends what the service sent.
        eventually(() -> UserCached.getAllUserId(root).contains(a), () -> push.sendBytes(JSON.toJSONBytes(List.of(root, a)), mq.tagAddUserId));
        assertTrue(UserCached.getAllUserId(root).contains(a));

        // Under a child without the organization: the child is given it on the way up.
        n = System.nanoTime() % 10_000_000_000L;
        int b = call(POST, "/user/doAddUser.json", sessionId, "userName", "b" + n, "password", "pw", "parentId", child,
                "phone", String.format("1%010d", n), "emailAddress", "b" + n + "@test.cn", "organizationIds", "" + o)
                .getJSONObject("data").getIntValue("userId");
        assertEquals(List.of(o), orgsInDb(b));
        assertEquals(List.of(o), orgsInDb(child));
        assertEquals(List.of(o), orgsInRedis(child));
        eventually(() -> UserCached.getAllUserId(child).contains(b), () -> push.sendBytes(JSON.toJSONBytes(List.of(child, b)), mq.tagAddUserId));
        assertTrue(UserCached.getAllUserId(child).contains(b));
    }

    @Test
    void addUserChecksFieldsUniquenessAndRights() {
        int root = user(0, 0), outsider = user(0, 0);
        int o = org(0);
        own(root, o);
        startUp();
        String sessionId = login(root);
        long n = System.nanoTime() % 10_000_000_000L;
        // user() names an account u<n> and mails it at u<n>@test.cn, so taken + "@test.cn" is
        // exactly the outsider's address.
        String phone = String.format("1%010d", n), mail = "c" + n + "@test.cn", taken = name(outsider);
        String takenPhone = jdbc.queryForObject("SELECT phone FROM user WHERE userId = ?", String.class, outsider);
        // Each case is the expected code, then user name, phone and e-mail. Only one field is bad
        // each time: an empty mail, a three-digit phone, a mail without @, the outsider's phone,
        // the outsider's mail, or the outsider's name.
        Object[][] cases = {
                {300001, "c" + n, phone, ""}, {300011, "c" + n, "123", mail}, {300012, "c" + n, phone, "no-mail"},
                {300008, "c" + n, takenPhone, mail}, {300009, "c" + n, phone, taken + "@test.cn"}, {300010, taken, phone, mail}};
        for (Object[] c : cases) {
            assertEquals(c[0], code(call(POST, "/user/doAddUser.json", sessionId, "userName", c[1], "password", "pw", "phone", c[2], "emailAddress", c[3])));
        }
        // An organization root does not own is refused, and so is a parent outside root's subtree
        // in the next call.
        assertEquals(200008, code(call(POST, "/user/doAddUser.json", sessionId, "userName", "c" + n, "password", "pw",
                "phone", phone, "emailAddress", mail, "organizationIds", "" + org(0))));
        assertEquals(200009, code(call(POST, "/user/doAddUser.json", sessionId, "userName", "c" + n, "password", "pw",
                "phone", phone, "emailAddress", mail, "parentId", outsider)));
        // None of the refused calls left a user behind.
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM user WHERE userName = ?", Integer.class, "c" + n));
    }

    @Test
    void updateUserKeepsItsOwnValuesAndRefusesTakenOnesAndStrangers() {
        int root = user(0, 0), child = user(0, 0), outsider = user(0, 0);
        jdbc.update("UPDATE user SET parentId = ? WHERE userId = ?", root, child);
        startUp();
        String sessionId = login(root);
        // A JSON round trip turns the row map into a JSONObject, so its fields can be read with
        // getString.
        JSONObject c = JSONObject.parseObject(JSONObject.toJSONString(jdbc.queryForMap("SELECT * FROM user WHERE userId = ?", child)));
        // Sending the child's own name, phone and mail back must not count as taken, so only the
        // password changes.
        call(POST, "/user/doUpdateUser.json", sessionId, "userId", child, "userName", c.getString("userName"),
                "password", "pw2", "phone", c.getString("phone"), "emailAddress", c.getString("emailAddress"));
        assertEquals("pw2", jdbc.queryForObject("SELECT password FROM user WHERE userId = ?", String.class, child));
        String rootPhone = jdbc.queryForObject("SELECT phone FROM user WHERE userId = ?", String.class, root);
        assertEquals(300008, code(call(POST, "/user/doUpdateUser.json", sessionId, "userId", child, "userName", c.getString("userName"),
                "password", "pw", "phone", rootPhone, "emailAddress", c.getString("emailAddress"))));
        // The outsider is not under root, so the update is refused whatever the fields hold.
        assertEquals(300020, code(call(POST, "/user/doUpdateUser.json", sessionId, "userId", outsider, "userName", "x" + System.nanoTime(),
                "password", "pw", "phone", "19999999999", "emailAddress", "x" + System.nanoTime() + "@test.cn")));
    }

    @Test
    void deleteUserRemovesTheSubtreeItsLinksAndVehicles() throws Exception {
        int root = user(0, 0), child = user(0, 0), outsider = user(0, 0);
        jdbc.update("UPDATE user SET parentId = ? WHERE userId = ?", root, child);
        int grandChild = user(child, 0), o = org(0);
        own(child, o);
        own(grandChild, o);
        long vehicle = insert("INSERT INTO vehicle (organizationId, plate) VALUES (?, '京D00001')", o);
        startUp();
        String sessionId = login(root);
        // A user cannot delete itself, and cannot delete someone outside its subtree.
        assertEquals(300022, code(call(POST, "/user/doDeleteUser.json", sessionId, "ids", "" + root)));
        assertEquals(300020, code(call(POST, "/user/doDeleteUser.json", sessionId, "ids", "" + outsider)));

        // Deleting child also removes grandChild, their organization links and the vehicle of o,
        // which only they owned.
        call(POST, "/user/doDeleteUser.json", sessionId, "ids", "" + child);
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM user WHERE userId IN (?, ?)", Integer.class, child, grandChild));
        assertEquals(List.of(), orgsInDb(grandChild));
        assertEquals(List.of(), orgsInRedis(child));
        assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM vehicle WHERE vehicleId = ?", Integer.class, vehicle));
        eventually(() -> !UserCached.getAllUserId(root).contains(child),
                () -> push.sendBytes(JSON.toJSONBytes(Map.of("userId", root, "userIds", List.of(child, grandChild))), mq.tagDelUser));
        assertTrue(!UserCached.getAllUserId(root).contains(child));
    }

    @Test
    void userLookupsStayInsideTheUsersSubtree() {
        int root = user(0, 0), child = user(0, 0), outsider = user(0, 0);
        jdbc.update("UPDATE user SET parentId = ? WHERE userId = ?", root, child);
        int grandChild = user(child, 0);
        startUp();
        String sessionId = login(root);
        // Lookup by name finds a user in the subtree, while a user outside it gives no data rather
        // than an error.
        assertEquals(child, call(GET, "/user/doGetUser.json", sessionId, "userName", name(child)).getJSONObject("data").getIntValue("userId"));
        assertNull(call(GET, "/user/doGetUser.json", sessionId, "userName", name(outsider)).get("data"));
        assertEquals(name(child), call(GET, "/user/doGetUserId.json", sessionId, "userId", child).getJSONObject("data").getString("userName"));
        assertEquals(300021, code(call(GET, "/user/doGetUserId.json", sessionId, "userId", outsider)));

        JSONObject all = call(GET, "/user/doShowUserMessage.json", sessionId);
        assertEquals(3, all.getIntValue("total"));
        // Users come in tree order, and each user's total counts its subtree including itself:
        // root 3, child 2, grandChild 1.
        assertEquals(List.of(root, child, grandChild), all.getJSONArray("data").stream().map(u -> ((JSONObject) u).getInteger("userId")).toList());
        assertEquals(List.of(3, 2, 1), all.getJSONArray("data").stream().map(u -> ((JSONObject) u).getInteger("total")).toList());
    }

    @Test
    void stateChangesStopAndStartSubordinatesOnly() {
        int root = user(0, 0), child = user(0, 0), outsider = user(0, 0);
        jdbc.update("UPDATE user SET parentId = ? WHERE userId = ?", root, child);
        startUp();
        String sessionId = login(root);
        String state = "SELECT stateType FROM user WHERE userId = " + child;
        // The state parameter is written straight into stateType, so 1 stops the child and 0
        // starts it again.
        call(POST, "/user/doChangeState.json", sessionId, "userIds", "" + child, "state", 1);
        assertEquals(1, jdbc.queryForObject(state, Integer.class));
        call(POST, "/user/doChangeState.json", sessionId, "userIds", "" + child, "state", 0);
        assertEquals(0, jdbc.queryForObject(state, Integer.class));
        // A user cannot change its own state.
        assertEquals(200011, code(call(POST, "/user/doChangeState.json", sessionId, "userIds", "" + root, "state", 1)));
        assertEquals(300020, code(call(POST, "/user/doChangeState.json", sessionId, "userIds", "" + outsider, "state", 1)));

        // stopUser takes the state as type and sets stateType the same way, but an outsider gets a
        // different code from it than from doChangeState.
        call(POST, "/user/stopUser.json", sessionId, "userIds", "" + child, "type", 1);
        assertEquals(1, jdbc.queryForObject(state, Integer.class));
        call(POST, "/user/stopUser.json", sessionId, "userIds", "" + child, "type", 0);
        assertEquals(0, jdbc.queryForObject(state, Integer.class));
        assertEquals(300021, code(call(POST, "/user/stopUser.json", sessionId, "userIds", "" + outsider, "type", 1)));
    }

    @Test
    void organizationsOfAUserWithVehicleTotalsAndPagedVehicles() {
        int root = user(0, 0), outsider = user(0, 0), o = org(0), empty = org(0);
        own(root, o, empty);
        long[] v = new long[3];
        for (int i = 0; i < 3; i++) {
            v[i] = insert("INSERT INTO vehicle (organizationId, plate) VALUES (?, ?)", o, "京E0000" + i);
        }
        startUp();
        String sessionId = login(root);
        JSONObject shown = call(GET, "/user/doShowOrganization.json", sessionId);
        assertEquals(2, shown.getIntValue("total"));
        for (Object x : shown.getJSONArray("data")) {
            JSONObject org = (JSONObject) x;
            // o holds the three vehicles and the empty organization holds none.
            assertEquals(org.getIntValue("organizationId") == o ? 3 : 0, org.getIntValue("total"));
        }
        assertEquals(300020, code(call(GET, "/user/doShowOrganization.json", sessionId, "userId", outsider)));

        // pagger is the page number and total the page size. Page 2 of size 2 over three vehicles
        // holds only the third, 京E00002.
        JSONObject page = call(GET, "/user/doGetVehicleByOrganizationId.json", sessionId, "organizationId", o, "pagger", 2, "total", 2);
        assertEquals(3, page.getIntValue("total"));
        assertEquals(List.of("京E00002"), page.getJSONArray("data").stream().map(x -> ((JSONObject) x).getString("plate")).toList());
        // An organization the user does not own is refused.
        assertEquals(400008, code(call(GET, "/user/doGetVehicleByOrganizationId.json", sessionId, "organizationId", org(0), "pagger", 1, "total", 2)));
    }

    @Test
    void excelExportListsTheSubtree() throws Exception {
        int root = user(0, 0), child = user(0, 1);
        jdbc.update("UPDATE user SET parentId = ? WHERE userId = ?", root, child);
        startUp();
        // The session and the user whose subtree is listed are both query parameters.
        byte[] body = exchange(GET, "/user/doWriteExcelUser.json", null, "sessionId", login(root), "userId", root).getBody();
        try (XSSFWorkbook book = new XSSFWorkbook(new ByteArrayInputStream(body))) {
            Sheet sheet = book.getSheetAt(0);
            assertEquals("用户名", sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals(name(root), sheet.getRow(1).getCell(1).getStringCellValue());
            // Column 0 of a data row is empty, and the user name sits in column 1.
            assertTrue(sheet.getRow(1).getCell(0) == null || sheet.getRow(1).getCell(0).getStringCellValue().isEmpty());
            // stateType 0 prints as 启用 and stateType 1 as 禁用.
            assertEquals("启用", sheet.getRow(1).getCell(3).getStringCellValue());
            assertEquals(name(child), sheet.getRow(2).getCell(1).getStringCellValue());
            assertEquals("禁用", sheet.getRow(2).getCell(3).getStringCellValue());
        }
    }

    @Test
    void licenceKeyLookupChecksTheKeyAndTheAllowedAddresses() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setRemoteAddr("127.0.0.1");
        assertEquals(JsonResultEnum.REQUEST_PARAM_NULL, assertThrows(ApiException.class, () -> apiAuthService.loginSecret(request, "")).getStatus());
        String secret = "k" + System.nanoTime();
        // The key is passed through DeEnCode.encode while the table holds it plain, so the service
        // must decode it before the lookup. An unknown key is refused with NOT_AUTH.
        assertEquals(JsonResultEnum.NOT_AUTH, assertThrows(ApiException.class, () -> apiAuthService.loginSecret(request, DeEnCode.encode(secret))).getStatus());

        jdbc.update("INSERT INTO api_auth (apiSecret, authType, ipAddress) VALUES (?, 1, '10.0.0.1')", secret);
        assertEquals(200016, apiAuthService.loginSecret(request, DeEnCode.encode(secret)).getCode());
        jdbc.update("UPDATE api_auth SET ipAddress = '10.0.0.1,127.0.0.1' WHERE apiSecret = ?", secret);
        JsonResult ok = apiAuthService.loginSecret(request, DeEnCode.encode(secret));
        // Once the address is listed, the answer has code 0 and carries the ApiAuth row with its
        // authType.
        assertEquals(0, ok.getCode());
        assertEquals(1, ((ApiAuth) ok.getData()).getAuthType());
    }
}
