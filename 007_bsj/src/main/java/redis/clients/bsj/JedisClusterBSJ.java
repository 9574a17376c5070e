/*
 * Runs one caller-supplied callback over many keys that may live on different cluster nodes, on
 * top of JedisCluster. The public entry points give each input its argument index as its order,
 * hash each key to a slot and look up that slot's pool through the swapped-in
 * JedisSlotPoolHandler. They then probe the pools, refreshing the slot cache and looking up once
 * more if a probe fails, and group the inputs by pool. executeMulti runs each pool's group as its
 * own ParallelTask job, and executeMultiNotParallel runs the groups one after another. In both,
 * results take their inputs' orders and are sorted, so the returned list follows argument order. A
 * MOVED reply refreshes the slot cache and sends that pool's inputs through execute, which
 * regroups them and tries once more.
 */
package redis.clients.bsj;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.bsj.task.ParallelCallable;
import redis.clients.bsj.task.ParallelException;
import redis.clients.bsj.task.ParallelTask;
import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.jedis.exceptions.JedisMovedDataException;
import redis.clients.util.JedisClusterCRC16;

/**
 * 这个程序就是kv的取，存，不带其他逻辑
 * 在JedisCluster基础上扩展的支持多个set或get的类
 * 
 */

public class JedisClusterBSJ extends JedisCluster{

	/** Shadows the inherited handler so that multi-key calls can look up the pool of each slot. */
	private JedisSlotPoolHandler connectionHandler;

	
	/**
	 * Static, so one value is shared by every instance: each constructor given a nonzero count
	 * overwrites it for all of them, and zero leaves the current value, which starts at 4.
	 */
	private static int redisParallel = 4;
	
	public  static int getRedisParallel() {
		return redisParallel;
	}

	public JedisClusterBSJ(Set<HostAndPort> jedisClusterNode, int connectionTimeout, int soTimeout,
			int maxAttempts, String password,final GenericObjectPoolConfig poolConfig,int redisParallelNum){
		super(jedisClusterNode, connectionTimeout, soTimeout, maxAttempts, password, poolConfig);
		// Puts a JedisSlotPoolHandler, built from the same nodes, pool settings, timeouts and
		// password, into both the parent's field and this shadowing field, so the inherited
		// commands and the multi-key methods here share one slot-to-pool map.
		super.connectionHandler = this.connectionHandler = JedisSlotPoolHandler.replace(super.connectionHandler, jedisClusterNode, poolConfig, connectionTimeout, soTimeout, password);
		
		if(redisParallelNum!=0) {
			redisParallel = redisParallelNum;
		}
	}
	
	public JedisClusterBSJ(Set<HostAndPort> jedisClusterNode,final GenericObjectPoolConfig poolConfig,int redisParallelNum){
		super(jedisClusterNode, poolConfig);
		// Same swap as the other constructor, with DEFAULT_TIMEOUT for both timeouts and no
		// password.
		super.connectionHandler = this.connectionHandler = JedisSlotPoolHandler.replace(super.connectionHandler, jedisClusterNode, poolConfig, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null);
		
		if(redisParallelNum!=0) {
			redisParallel = redisParallelNum;
		}
	}
	
	/**
	 * 刷新集群列表
	 * 
	 */
	private void renewSlotCache() {
		this.connectionHandler.renewSlotCache();
	}

	/**
	 * Rethrows the pool's JedisException when it cannot hand out a connection, after refreshing
	 * the slot cache.
	 */
	private Jedis getConnection(JedisPool pool){
		try {
			return pool.getResource();
		}catch (JedisException e) {
			System.out.println("getResource error:" + e.getLocalizedMessage());
			e.printStackTrace();
			// Refreshing before the rethrow means the next pool lookup works from the cluster's
			// current layout instead of the stale one.
			renewSlotCache();
			throw e;
		}
	}
	
	
	/**
	 * 做pool 池的探测
	 * 这个函数会从每个池中获取一个连接并立即归还
	 * @param pools
	 * @return
	 */
	private boolean verifyPools(JedisPool[] pools){
		
		// The array comes from one slot per key, so a pool that serves several keys is borrowed
		// and returned once per key.
		for(JedisPool pool : pools) {
			Jedis jedis = null;
			try {
				jedis = pool.getResource();
			}catch (JedisException e) {
				System.out.println("verifyPools error:" + e.getLocalizedMessage());
				e.printStackTrace();
				renewSlotCache();
				// Stops at the first pool that cannot lend a connection; the cache is already
				// refreshed, so the caller's second lookup sees the new layout.
				return false;
			}finally{
				if(jedis!=null) {
					// Closing a pooled Jedis hands it back to its pool, so the probe holds no
					// connection afterwards.
					jedis.close();
				}
			}
		}
		return true;
		
	}
	
	
	/**
	 * Example: keys a, b, c, with a and c on pool P1 and b on P2, get orders 0, 1, 2 and groups
	 * P1:[a, c] and P2:[b]. Each group is one parallel job, its results are tagged 0, 2 and 1, and
	 * sorting gives 0, 1, 2. It throws JedisException if the pools fail the probe twice or a job
	 * fails.
	 */
	public List<JKeyValue<String,? extends Object>> executeMulti(JedisExecCallback execCallback,JKeyValue<String,? extends Object>... kvList)
			throws JedisException{
		
        Map<JedisPool, List<JKeyValue<String,? extends Object>>> kvListSortByPool = getKvListSortByPool(execCallback, kvList);
        
		List<JKeyValue<String, ? extends Object>> retList = getRetListByListSortByPool(execCallback, kvListSortByPool);
        
		// The joined job results follow job order, not argument order; sorting by the order field
		// puts them back.
		sort(retList);
       
        return retList;
	
	}
	
/**
 * Same grouping, tagging and sorting as executeMulti, but the groups run one at a time on the
 * calling thread.
 */
public List<JKeyValue<String, ? extends Object>> executeMultiNotParallel(JedisExecCallback execCallback,
			JKeyValue<String, ? extends Object>... kvList) throws JedisException {

		Map<JedisPool, List<JKeyValue<String, ? extends Object>>> kvListSortByPool = getKvListSortByPool(execCallback,
				kvList);

		List<JKeyValue<String, ? extends Object>> retList = getRetByListSortPoolNotParallel(execCallback,
				kvListSortByPool);
		
		sort(retList);
		return retList;
		
	}

	private List<JKeyValue<String, ? extends Object>> getRetListByListSortByPool(final JedisExecCallback execCallback,
			Map<JedisPool, List<JKeyValue<String, ? extends Object>>> kvListSortByPool) {

		// Each job parameter is a one-element list holding a one-entry map from a pool to its
		// inputs, so paramList has one item per distinct pool.
		List<List<Map<JedisPool, List<JKeyValue<String, ? extends Object>>>>> paramList = new LinkedList<List<Map<JedisPool, List<JKeyValue<String, ? extends Object>>>>>();

		Iterator<Map.Entry<JedisPool, List<JKeyValue<String, ? extends Object>>>> entrys = kvListSortByPool.entrySet()
				.iterator();
		List<List<JKeyValue<String, ? extends Object>>> allRet = null;
		while (entrys.hasNext()) {
			
			Map.Entry<JedisPool, List<JKeyValue<String, ? extends Object>>> entry = entrys.next();
			
			List<Map<JedisPool, List<JKeyValue<String, ? extends Object>>>> mapList = new ArrayList<Map<JedisPool, List<JKeyValue<String, ? extends Object>>>>();
			List<JKeyValue<String, ? extends Object>> value = entry.getValue();
			JedisPool key = entry.getKey();
			
			Map<JedisPool, List<JKeyValue<String, ? extends Object>>> map = new HashMap<JedisPool, List<JKeyValue<String, ? extends Object>>>();
			map.put(key, value);
			mapList.add(map);
			
			paramList.add(mapList);
		}
		try {
			// Each callable reads its parameter through getParam and handles it with getRetList,
			// which borrows the pool's connection and runs the callback.
			allRet = new ParallelTask<List<JKeyValue<String, ? extends Object>>, List<Map<JedisPool, List<JKeyValue<String, ? extends Object>>>>>()
					.doParallel(paramList,
							new ParallelCallable<List<JKeyValue<String, ? extends Object>>, List<Map<JedisPool, List<JKeyValue<String, ? extends Object>>>>>() {
								@Override
								public List<JKeyValue<String, ? extends Object>> call() throws Exception {
									
									List<Map<JedisPool, List<JKeyValue<String, ? extends Object>>>> param = getParam();
									
									return getRetList(execCallback, param);
								}
							}, 30L);
		} catch (InterruptedException e) {
			// Every failure is rethrown as JedisException carrying the caught exception's cause,
			// not the caught exception itself.
			throw new JedisException("doParallel Fail InterruptedException 错误",e.getCause());
		} catch (ExecutionException e) {
			throw new JedisException("doParallel Fail ExecutionException错误",e.getCause());
		} catch (CloneNotSupportedException e) {
			throw new JedisException("doParallel Fail CloneNotSupportedException 错误",e.getCause());
		}
		catch (ParallelException e) {
			throw new JedisException("doParallel Fail ParallelException 错误",e.getCause());
		}
		List<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();

		// A null result from the parallel run yields an empty list, not an exception.
		if (allRet != null) {
			Iterator<List<JKeyValue<String, ? extends Object>>> iter = allRet.iterator();
			while (iter.hasNext()) {
				List<JKeyValue<String, ? extends Object>> subList = iter.next();
				retList.addAll(subList);
			}
		}

		return retList;
	}
	/**
	 * 执行集群操作
	 * 正常返回retList
	 * 
	 * @param execCallback
	 * @param kvListSortByPool
	 * @return
	 * @throws JedisException
	 */
	private List<JKeyValue<String, ? extends Object>> getRetByListSortPoolNotParallel(final JedisExecCallback execCallback,
			Map<JedisPool, List<JKeyValue<String, ? extends Object>>> kvListSortByPool) {

		ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();

		Iterator<Map.Entry<JedisPool, List<JKeyValue<String, ? extends Object>>>> iter = kvListSortByPool.entrySet()
				.iterator();
		
		while (iter.hasNext()) {
			Map.Entry<JedisPool, List<JKeyValue<String, ? extends Object>>> entry = iter
					.next();
			JedisPool pool = entry.getKey();
			List<JKeyValue<String, ? extends Object>> tmpList = entry.getValue();

			// One connection per pool group; the finally below returns it even when the callback
			// or the size check throws.
			Jedis jedis = getConnection(pool);

			try {
				List<JKeyValue<String, ? extends Object>> tmpRet = null;
				try {
					
					tmpRet = execCallback.run(jedis, tmpList);

				} catch (JedisException e) {

					if (e instanceof JedisMovedDataException) {

						// 槽位迁移：刷新slot缓存后重试一次
						renewSlotCache();
						// execute regroups this pool's inputs under the refreshed map and runs
						// them once more. Its result is sorted by order, and tmpList is in
						// ascending order too, so the positional tagging below keeps each order.
						if (tmpList != null) {
							tmpRet = execute(execCallback, tmpList);
						}

					} else {
						// Only a MOVED reply gets a retry; any other JedisException ends the whole
						// call.
						throw new JedisException("execCallback.run错误", e.getCause());
					}

				}

				/**
				 * 把输入的顺序号赋给对应的返回值
				 */
				int indexSort = 0;
				// Results pair with inputs by position: inputs with orders 0 and 2 give results
				// tagged 0 and 2. A null or empty result adds nothing, so those keys are absent
				// from the returned list. Any other size mismatch throws.
				if (tmpRet != null && !tmpRet.isEmpty()) {
					if (tmpRet.size() != tmpList.size()) {
						throw new JedisException("JedisClusterBSJ中必须tmpRet.size():" + tmpRet.size() + "不等于tmpList.size():"
								+ tmpList.size() + ",数组越界");
					}

					for (JKeyValue<String, ? extends Object> kv : tmpList) {
						JKeyValue<String, ? extends Object> retKv = tmpRet.get(indexSort++);
						retKv.setOrder(kv.getOrder());
					}

				}
				if (tmpRet != null) {
					retList.addAll(tmpRet);
				}

			} finally {
				jedis.close();
			}
		}

		return retList;
	}

	private List<JKeyValue<String, ? extends Object>> getRetList(final JedisExecCallback execCallback,
			List<Map<JedisPool, List<JKeyValue<String, ? extends Object>>>> param) {

		List<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
		// A null parameter yields an empty list without touching any pool.
		if (param == null) {
			return retList;
		}
		Map<JedisPool, List<JKeyValue<String, ? extends Object>>> kvListSortByPool = new HashMap<JedisPool, List<JKeyValue<String, ? extends Object>>>();
		
		for (Map<JedisPool, List<JKeyValue<String, ? extends Object>>> map : param) {
			// Merged with putAll, so if two maps named the same pool, the later one's inputs would
			// replace the earlier.
			kvListSortByPool.putAll(map);
		}
		
		Iterator<Map.Entry<JedisPool, List<JKeyValue<String, ? extends Object>>>> iter = kvListSortByPool.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<JedisPool, List<JKeyValue<String, ? extends Object>>> entry = iter
					.next();
			JedisPool pool = entry.getKey();
			List<JKeyValue<String, ? extends Object>> tmpList = entry.getValue();

			Jedis jedis = getConnection(pool);

			try {
				ArrayList<JKeyValue<String, ? extends Object>> tmpRet = null;
				try {	
					tmpRet = execCallback.run(jedis, tmpList);

				} catch (JedisException e) {

					// A MOVED reply refreshes the slot cache and sends this pool's inputs through
					// execute, whose already ordered results this method returns.
					if (e instanceof JedisMovedDataException) {

						// 槽位迁移：刷新slot缓存后重试一次
						renewSlotCache();
						if (tmpList != null) {
							retList = execute(execCallback, tmpList);
						}
						
						return retList;

					} else {
						throw new JedisException("execCallback.run错误", e.getCause());
					}

				}

				/**
				 * 把输入的顺序号赋给对应的返回值
				 */
				int indexSort = 0;
				if (tmpRet != null && !tmpRet.isEmpty()) {
					if (tmpRet.size() != tmpList.size()) {
						throw new JedisException("JedisClusterBSJ中必须tmpRet.size():" + tmpRet.size() + "不等于tmpList.size():"
								+ tmpList.size() + ",数组越界");
					}

					for (JKeyValue<String, ? extends Object> kv : tmpList) {
						JKeyValue<String, ? extends Object> retKv = tmpRet.get(indexSort++);
						retKv.setOrder(kv.getOrder());
					}

				}
				if (tmpRet != null) {
					retList.addAll(tmpRet);
				}

			} finally {
				jedis.close();
			}

		}

		return retList;
	}

	private void sort(List<JKeyValue<String, ? extends Object>> retList) {
		// Ascending by order; List.sort is stable, so equal orders keep their joined sequence.
		retList.sort(new Comparator<JKeyValue<String, ? extends Object>>() {
			@Override
			public int compare(JKeyValue<String, ? extends Object> o1, JKeyValue<String, ? extends Object> o2) {
				if (o1.getOrder() == o2.getOrder()) {
					return 0;
				} else {
					return o1.getOrder() < o2.getOrder() ? -1 : 1;
				}

			}
		});
	}

	/**
	 * Used by the MOVED retry: keeps each key's order from the caller's input, so the retried
	 * results sort back to their original positions.
	 */
	private Map<JedisPool, List<JKeyValue<String, ? extends Object>>> getKvListSortByPool(
			JedisExecCallback execCallback, List<JKeyValue<String, ? extends Object>> kvList) {
		int[] slots = new int[kvList.size()];

		int index = 0;
		for (JKeyValue<String, ? extends Object> entry : kvList) {
			// The slot is the CRC16 hash of the key, as the cluster itself computes it.
			slots[index++] = JedisClusterCRC16.getSlot(entry.getKey());
		}
		
		// Gives the pool for each slot in the same positions as slots, which the grouping below
		// relies on.
		JedisPool[] pools = connectionHandler.getJedisPoolBySlots(slots);

		// verifyPools has already refreshed the cache on failure, so the second lookup uses the
		// new map; a second failure means the refresh did not help, and the call throws.
		if (!verifyPools(pools)) {
			// 如果第一次失败就再来一次
			pools = connectionHandler.getJedisPoolBySlots(slots);
			if (!verifyPools(pools)) {
				throw new JedisException("jedispool verifyPools fail,renewSlotCache not work");
			}
		}

		Map<JedisPool, List<JKeyValue<String, ? extends Object>>> kvListSortByPool = new HashMap<JedisPool, List<JKeyValue<String, ? extends Object>>>();
		index = 0;
		
		// Walking pools in key order keeps each group's inputs in ascending order, but HashMap
		// gives no fixed order among the groups.
		for (JedisPool pool : pools) {
			List<JKeyValue<String, ? extends Object>> tmpList = kvListSortByPool.get(pool);
			if (tmpList == null) {
				tmpList = new LinkedList<JKeyValue<String, ? extends Object>>();
				kvListSortByPool.put(pool, tmpList);
				
			}
			tmpList.add(kvList.get(index++));
		}
		return kvListSortByPool;
	}
	
	/**
	 * Array overload used by the public entry points: sets each input's order to its index, then
	 * groups as the List version does.
	 */
	private Map<JedisPool, List<JKeyValue<String, ? extends Object>>> getKvListSortByPool(
			JedisExecCallback execCallback, JKeyValue<String, ? extends Object>[] kvList) {
		int[] slots = new int[kvList.length];

		// add the order element to kvList
		int index = 0;
		for (JKeyValue<String, ? extends Object> entry : kvList) {
			// Any order the caller set is overwritten with the argument index, which the final
			// sort depends on.
			entry.setOrder(index);
			slots[index++] = JedisClusterCRC16.getSlot(entry.getKey());
		}
		
		JedisPool[] pools = connectionHandler.getJedisPoolBySlots(slots);

		if (!verifyPools(pools)) {
			// 如果第一次失败就再来一次
			pools = connectionHandler.getJedisPoolBySlots(slots);
			if (!verifyPools(pools)) {
				throw new JedisException("jedispool verifyPools fail,renewSlotCache not work");
			}
		}

		Map<JedisPool, List<JKeyValue<String, ? extends Object>>> kvListSortByPool = new HashMap<JedisPool, List<JKeyValue<String, ? extends Object>>>();
		index = 0;
		
		for (JedisPool pool : pools) {
			List<JKeyValue<String, ? extends Object>> tmpList = kvListSortByPool.get(pool);
			if (tmpList == null) {
				tmpList = new LinkedList<JKeyValue<String, ? extends Object>>();
				kvListSortByPool.put(pool, tmpList);
				
			}
			tmpList.add(kvList[index++]);
		}
		return kvListSortByPool;
	}

	/**
	 * The retry path groups and runs serially, then sorts the results by the orders they already
	 * carry. A second MOVED refreshes the cache again and throws instead of retrying further.
	 */
	private List<JKeyValue<String, ? extends Object>> execute(JedisExecCallback execCallback,
			List<JKeyValue<String, ? extends Object>> kvList) throws JedisException {
		
		Map<JedisPool, List<JKeyValue<String, ? extends Object>>> kvListSortByPool = getKvListSortByPool(execCallback,
				kvList);

		ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
		Iterator<Map.Entry<JedisPool, List<JKeyValue<String, ? extends Object>>>> iter = kvListSortByPool.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<JedisPool, List<JKeyValue<String, ? extends Object>>> entry = iter
					.next();
			JedisPool pool = entry.getKey();
			List<JKeyValue<String, ? extends Object>> tmpList = entry.getValue();

			Jedis jedis = getConnection(pool);

			try {
				ArrayList<JKeyValue<String, ? extends Object>> tmpRet = null;
				try {
					tmpRet = execCallback.run(jedis, tmpList);

				} catch (JedisException e) {

					if (e instanceof JedisMovedDataException) {

						renewSlotCache();
						throw new JedisException("execCallback.run错误，可能是REDIS集群做了rehash", e.getCause());

					} else {
						throw new JedisException("execCallback.run错误", e.getCause());
					}

				}

				/**
				 * 把输入的顺序号赋给对应的返回值
				 */
				int indexSort = 0;
				if (tmpRet != null && !tmpRet.isEmpty()) {
					if (tmpRet.size() != tmpList.size()) {
						throw new JedisException("JedisClusterBSJ中必须tmpRet.size():" + tmpRet.size() + "不等于tmpList.size():"
								+ tmpList.size() + ",数组越界");
					}

					for (JKeyValue<String, ? extends Object> kv : tmpList) {
						JKeyValue<String, ? extends Object> retKv = tmpRet.get(indexSort++);
						retKv.setOrder(kv.getOrder());
					}

				}
				if (tmpRet != null) {
					retList.addAll(tmpRet);
				}

			} finally {
				jedis.close();
			}

		}

		// Sorting here lets callers use the result directly; the orders came from the original
		// inputs, not from this list's indexes.
		retList.sort(new Comparator<JKeyValue<String, ? extends Object>>() {
			@Override
			public int compare(JKeyValue<String, ? extends Object> o1, JKeyValue<String, ? extends Object> o2) {
				if (o1.getOrder() == o2.getOrder()) {
					return 0;
				} else {
					return o1.getOrder() < o2.getOrder() ? -1 : 1;
				}

			}
		});

		return retList;
	}
}
