package com.galravio.obd;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.def.dto.TokenUser;

import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * The running service against the real services of scripts/services.sh. Sessions are placed as
 * login places them; data is inserted with plain SQL.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class WebTestSupport {

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected JdbcTemplate jdbc;
    @Autowired
    protected RedisCached redisCached;

    /** Places a session for the user as login does and returns its id. */
    protected String session(TokenUser user) {
        // The user id prefix and a random UUID make every call a new session, so one user can hold
        // several sessions at once.
        String sessionId = user.getUserId() + "-" + UUID.randomUUID();
        redisCached.setUserInfo(sessionId, user);
        return sessionId;
    }

    /** Inserts a row and returns its generated key. */
    protected long insert(String sql, Object... args) {
        GeneratedKeyHolder keys = new GeneratedKeyHolder();
        // RETURN_GENERATED_KEYS is what fills the key holder; getKey() fails when a row returns
        // more than one key column, and a missing key throws on longValue().
        jdbc.update(c -> {
            java.sql.PreparedStatement ps = c.prepareStatement(sql, java.sql.Statement.RETURN_GENERATED_KEYS);
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps;
        }, keys);
        return keys.getKey().longValue();
    }

    /** Sends the parameters as a query string, with the session header when given. */
    protected ResponseEntity<byte[]> exchange(HttpMethod method, String path, String sessionId, Object... params) {
        UriComponentsBuilder uri = UriComponentsBuilder.fromPath(path);
        // Params are name/value pairs in turn; an odd count runs past the array and throws.
        for (int i = 0; i < params.length; i += 2) {
            uri.queryParam((String) params[i], params[i + 1]);
        }
        HttpHeaders headers = new HttpHeaders();
        if (sessionId != null) {
            headers.set("sessionId", sessionId);
        }
        // The finished URI is passed as an object, so TestRestTemplate does not expand or encode
        // the query a second time.
        return rest.exchange(java.net.URI.create(rest.getRootUri() + uri.build().encode().toUriString()), method, new HttpEntity<>(headers), byte[].class);
    }

    /** The JSON answer, or an empty object for an empty body. */
    protected JSONObject call(HttpMethod method, String path, String sessionId, Object... params) {
        byte[] body = exchange(method, path, sessionId, params).getBody();
        return body == null ? new JSONObject() : JSON.parseObject(new String(body, java.nio.charset.StandardCharsets.UTF_8));
    }

    /**
     * Up to 60 tries one second apart, so about a minute at most; it returns quietly when the
     * condition never holds, and the caller must assert.
     */
    protected static void eventually(BooleanSupplier condition, Runnable retry) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            retry.run();
            TimeUnit.SECONDS.sleep(1);
        }
    }
}
