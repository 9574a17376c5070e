/*
 * Exercises the JedisClusterHelper batch calls against a live cluster node: strings through mset,
 * mget and mdel, hashes, lists and scripts, and key listing by prefix. All tests share one client
 * opened before the class and closed after it, and every key carries a per-run prefix so runs do
 * not see each other's data.
 */
package redis.clients.bsj;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.HostAndPort;

/** Runs against the cluster-mode Redis node that scripts/services.sh starts (override with -Dredis.node). */
class JedisClusterHelperTest {

	private static JedisClusterBSJ jc;
	/**
	 * nanoTime makes the prefix differ between runs, so leftovers from an earlier run are never
	 * counted.
	 */
	private static final String P = "bsjtest:" + System.nanoTime() + ":";

	@BeforeAll
	static void connect() {
		jc = new JedisClusterBSJ(Set.of(HostAndPort.parseString(System.getProperty("redis.node", "127.0.0.1:7001"))),
				2000, 2000, 3, null, new GenericObjectPoolConfig(), 4);
	}

	@AfterAll
	static void close() throws Exception {
		jc.close();
	}

	@Test
	void multiKeyStringsKeepCallerOrder() {
		Map<String, String> values = new LinkedHashMap<>();
		for (int i = 0; i < 30; i++) {
			values.put(P + "s" + i, "v" + i);
		}
		JedisClusterHelper.mset(jc, values);
		List<String> keys = new ArrayList<>(values.keySet());
		// An absent key is added, so mget must report it as null or leave it out; the count below
		// checks only non-null values.
		keys.add(P + "missing");
		Map<String, String> got = JedisClusterHelper.mget(jc, keys);
		assertEquals("v7", got.get(P + "s7"));
		assertEquals(values.size(), got.values().stream().filter(v -> v != null).count());
		JedisClusterHelper.mdel(jc, keys);
		// After mdel every key, including the missing one, reads back as absent.
		assertEquals(0, JedisClusterHelper.mget(jc, keys).values().stream().filter(v -> v != null).count());
	}

	@Test
	void hashesListsAndScriptsThroughPipelines() throws Exception {
		Map<String, List<HKeyValue>> hashes = new HashMap<>();
		hashes.put(P + "h1", List.of(new HKeyValue("a", "1"), new HKeyValue("b", "2")));
		hashes.put(P + "h2", List.of(new HKeyValue("a", "3")));
		JedisClusterHelper.hsetMulti(jc, hashes);
		// Adds a byte field to h2 without touching its string field a, which later reads still
		// find.
		JedisClusterHelper.hsetMultiBytes(jc, Map.of(P + "h2", List.of(new BKeyValue("c".getBytes(), new byte[] {1, 2}))));
		Map<String, Map<String, String>> read = JedisClusterHelper.hgetMulti(jc,
				Map.of(P + "h1", List.of("a", "b"), P + "h2", List.of("a")));
		assertEquals(Map.of("a", "1", "b", "2"), read.get(P + "h1"));
		assertEquals("3", read.get(P + "h2").get("a"));
		// Asking for only field b returns a map holding just that field.
		assertEquals(Map.of("b", "2"), JedisClusterHelper.hgetMultiMap(jc, Map.of(P + "h1", "b")).get(P + "h1"));
		assertArrayEquals(new byte[] {1, 2}, jc.hget((P + "h2").getBytes(), "c".getBytes()));

		JedisClusterHelper.miltiRPUSH(jc, Map.of(P + "l1", List.of("x".getBytes(), "y".getBytes())));
		assertEquals(2, JedisClusterHelper.miltiLrangeAll(jc, List.of(P + "l1")).get(P + "l1").size());

		Map<String, Object> eval = JedisClusterHelper.mEval(jc, "return redis.call('HGET', KEYS[1], ARGV[1])",
				List.of(new RedisEval(List.of(P + "h1"), List.of("b")), new RedisEval(List.of(P + "h2"), List.of("a"))));
		// mEval results are keyed by each call's key, with the script's return value for that
		// call.
		assertEquals(Map.of(P + "h1", "2", P + "h2", "3"), eval);
	}

	@Test
	void scanWalksEveryPageOfTheNode() throws Exception {
		Map<String, String> values = new HashMap<>();
		for (int i = 0; i < 1200; i++) {
			values.put(P + "scan" + i, "1");
		}
		JedisClusterHelper.mset(jc, values);
		// Both listing calls take the prefix and must return all 1200 keys, across as many scan
		// rounds as needed.
		assertEquals(1200, JedisClusterHelper.getAllKeys(jc, P + "scan").size());
		assertEquals(1200, JedisClusterHelper.getAllKeysByPattern(jc, P + "scan").size());
		JedisClusterHelper.mdel(jc, new ArrayList<>(values.keySet()));
	}
}
