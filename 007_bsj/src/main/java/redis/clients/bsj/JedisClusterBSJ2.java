/*
 * Runs one callback over many cluster keys serially, in a single executeMulti call. Each input
 * gets its argument index as its order, and keys are hashed to slots and mapped to pools through
 * the swapped-in JedisSlotPoolHandler. The pools are probed, with one fresh lookup after a failed
 * probe, and the inputs grouped by pool. The callback then runs once per pool on a borrowed
 * connection, and the results take their inputs' orders and are sorted back into argument order. A
 * MOVED reply refreshes the slot cache and throws rather than retrying.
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

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisCluster;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisException;
import redis.clients.jedis.exceptions.JedisMovedDataException;
import redis.clients.util.JedisClusterCRC16;

public class JedisClusterBSJ2 extends JedisCluster{

	/** Shadows the inherited handler so that multi-key calls can look up the pool of each slot. */
	private JedisSlotPoolHandler connectionHandler;

	public JedisClusterBSJ2(Set<HostAndPort> jedisClusterNode, int connectionTimeout, int soTimeout,
			int maxAttempts, String password,final GenericObjectPoolConfig poolConfig) {
		super(jedisClusterNode, connectionTimeout, soTimeout, maxAttempts, password, poolConfig);
		// Sets the JedisSlotPoolHandler in both the parent's field and this shadowing field, so
		// inherited commands and executeMulti share one slot-to-pool map.
		super.connectionHandler = this.connectionHandler = JedisSlotPoolHandler.replace(super.connectionHandler, jedisClusterNode, poolConfig, connectionTimeout, soTimeout, password);
	}
	
	public JedisClusterBSJ2(Set<HostAndPort> jedisClusterNode,final GenericObjectPoolConfig poolConfig){
		super(jedisClusterNode, poolConfig);
		// Same swap, using DEFAULT_TIMEOUT for both timeouts and no password.
		super.connectionHandler = this.connectionHandler = JedisSlotPoolHandler.replace(super.connectionHandler, jedisClusterNode, poolConfig, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null);
	}
	
	private void renewSlotCache() {
		this.connectionHandler.renewSlotCache();
	}
	
	private Jedis getConnection(JedisPool pool){
		
		
		try {
			return pool.getResource();
		} catch (JedisException e) {
			System.out.println("getResource error:" + e.getLocalizedMessage());
			e.printStackTrace();
			// The refresh happens before the rethrow, so a caller's next attempt looks up pools
			// from the current layout.
			renewSlotCache();
			throw e;
		}
	}
	
	private boolean verifyPools(JedisPool[] pools){
		for(JedisPool pool : pools) {
			Jedis jedis = null;
			try {
				jedis = pool.getResource();
			}catch (JedisException e) {
				System.out.println("verifyPools error:" + e.getLocalizedMessage());
				e.printStackTrace();
				// Fails on the first pool that cannot lend a connection, after refreshing the
				// cache for the caller's second lookup.
				renewSlotCache();
				return false;
			}finally{
				if(jedis!=null) {
					jedis.close();
				}
			}
		}
		return true;
		
	}
	
	/**
	 * 一个方法串行方案
	 * 
	 * @param execCallback
	 * @param kvList
	 * @return
	 * @throws JedisException
	 */
	public List<JKeyValue<String,? extends Object>> executeMulti(JedisExecCallback execCallback,JKeyValue<String,? extends Object>... kvList) 
			throws JedisException{
		
		int[] slots = new int[kvList.length];
		int index = 0;
		for (JKeyValue<String, ? extends Object> entry : kvList) {
        	// Overwrites any caller-set order with the argument index; the final sort relies on
        	// it.
        	entry.setOrder(index);
            slots[index++] = JedisClusterCRC16.getSlot(entry.getKey());
        }
        JedisPool[] pools = connectionHandler.getJedisPoolBySlots(slots);
        // One more lookup after a failed probe, because the probe refreshed the cache; two
        // failures throw.
        if(!verifyPools(pools)) {
        	//如果第一次失败就再来一次
        	pools = connectionHandler.getJedisPoolBySlots(slots);
        	if(!verifyPools(pools))	{
        		throw new JedisException("jedispool verifyPools fail,renewSlotCache not work");
        	}
        }
        
        Map<JedisPool, List<JKeyValue<String,? extends Object>>> kvListSortByPool = new HashMap<JedisPool, List<JKeyValue<String,? extends Object>>>();
        index = 0;
        // pools lines up with kvList by index, so each group holds its inputs in ascending order.
        for(JedisPool pool : pools) {
        	List<JKeyValue<String,? extends Object>> tmpList = kvListSortByPool.get(pool);
        	if(tmpList==null) {
        		tmpList = new LinkedList<JKeyValue<String,? extends Object>>();
        		kvListSortByPool.put(pool, tmpList);
        	}
        	tmpList.add(kvList[index++]);
        }
		
        ArrayList<JKeyValue<String,? extends Object>> retList = new ArrayList<JKeyValue<String,? extends Object>>();
        Iterator<Map.Entry<JedisPool, List<JKeyValue<String,? extends Object>>>> iter = kvListSortByPool.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<JedisPool, List<JKeyValue<String,? extends Object>>> entry = iter.next();
            JedisPool pool = entry.getKey();
            List<JKeyValue<String,? extends Object>> tmpList = entry.getValue();

            // Borrowed per pool group and returned in the finally, whatever the callback does.
            Jedis jedis = getConnection(pool);

            try {
                ArrayList<JKeyValue<String,? extends Object>> tmpRet = null;
                try {
                	tmpRet = execCallback.run(jedis, tmpList);
                } catch (JedisException e) {
                    if (e instanceof JedisMovedDataException) {

                    	renewSlotCache();
                        // After refreshing the slot cache this throws, so the caller must call
                        // again to get the new routing.
                        throw new JedisException("execCallback.run错误，可能是REDIS集群做了rehash",e.getCause());
                        
                    } else {
                        throw new JedisException("execCallback.run错误",e.getCause());
                    }
                    
                }
                
                /**
                 * 把输入的顺序号赋给对应的返回值
                 */
                int indexSort = 0;
                // Positional pairing: inputs with orders 1 and 3 give results tagged 1 and 3. A
                // null or empty result adds nothing for that group, and any other size mismatch
                // throws.
                if(tmpRet!=null && !tmpRet.isEmpty()) {
                	if(tmpRet.size()!=tmpList.size()) {
                		throw new JedisException("JedisClusterBSJ中必须tmpRet.size():"
													+ tmpRet.size()
													+"不等于tmpList.size():"
													+ tmpList.size()
													+",数组越界");
                	}
				
			
                	for (JKeyValue<String,? extends Object> kv : tmpList) {
                		JKeyValue<String,? extends Object> retKv = tmpRet.get(indexSort++);
                		retKv.setOrder(kv.getOrder());
                	}
			
                }
                if(tmpRet!=null) {
                	retList.addAll(tmpRet);
                }

            } finally {
                jedis.close();
            }
        }
        
        // The groups come back in HashMap order, so sorting by the stamped order restores the
        // argument sequence.
        retList.sort(new Comparator<JKeyValue<String,? extends Object>>() {
        	@Override
        	public int compare(JKeyValue<String,? extends Object> o1, JKeyValue<String,? extends Object> o2) {
        		if(o1.getOrder()==o2.getOrder()) {
        			return 0;
        		}else{
        			return o1.getOrder()<o2.getOrder()?-1:1;
        		}
        		
        	}
        });

        return retList;
	
	}
}
