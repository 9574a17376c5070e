package redis.clients.bsj;

import java.util.ArrayList;
import java.util.List;

import redis.clients.jedis.Jedis;

/**
 * Runs one pool's batch on one connection.
 */
public interface JedisExecCallback {
	/**
	 * Must return one result per entry in kvlist, in the same order, or an empty list or null.
	 */
	public abstract ArrayList<JKeyValue<String,? extends Object>> run(Jedis connection,List<JKeyValue<String,? extends Object>> kvlist);
}
