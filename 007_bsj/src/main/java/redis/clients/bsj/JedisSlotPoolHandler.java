/*
 * Extends the Jedis slot-based connection handler to expose, for each cluster slot, the pool of
 * the node that owns it, read from the inherited slot cache.
 */
package redis.clients.bsj;

import java.util.Set;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisClusterConnectionHandler;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisSlotBasedConnectionHandler;

/**
 * 按slot取所属节点的连接池，多key操作据此把key按节点分组
 */
public class JedisSlotPoolHandler extends JedisSlotBasedConnectionHandler {

	public JedisSlotPoolHandler(Set<HostAndPort> nodes, GenericObjectPoolConfig poolConfig, int connectionTimeout,
			int soTimeout, String password) {
		super(nodes, poolConfig, connectionTimeout, soTimeout, password);
	}

	/**
	 * Closes the handler a cluster built for itself and gives the one that replaces it.
	 */
	public static JedisSlotPoolHandler replace(JedisClusterConnectionHandler old, Set<HostAndPort> nodes,
			GenericObjectPoolConfig poolConfig, int connectionTimeout, int soTimeout, String password) {
		// The old handler is closed before its replacement is built, so it is not left open
		// alongside the new one.
		old.close();
		return new JedisSlotPoolHandler(nodes, poolConfig, connectionTimeout, soTimeout, password);
	}

	public JedisPool[] getJedisPoolBySlots(int[] slots) {
		// The result is parallel to the input: pools[i] serves slots[i], so repeated slots give
		// repeated entries.
		JedisPool[] pools = new JedisPool[slots.length];
		for (int i = 0; i < slots.length; i++) {
			pools[i] = cache.getSlotPool(slots[i]);
		}
		return pools;
	}
}
