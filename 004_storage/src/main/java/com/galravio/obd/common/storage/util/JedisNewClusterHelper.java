/*
 * Batches Redis work across a cluster through the inherited evalshaByte and the JedisClusterBSJ
 * executeMulti call. The three eEval methods wrap the first key and the params of each RedisEval
 * into an ordered JKeyValue, run one script over all of them, and then read the replies by
 * position against the input list. They turn those replies into strings, byte sets or field maps.
 * The two write methods copy a map into a JKeyValue array and hand executeMulti a callback. On
 * each connection that callback queues commands on a pipeline and syncs it.
 */
package com.galravio.obd.common.storage.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import redis.clients.bsj.HKeyValue;
import redis.clients.bsj.JKeyValue;
import redis.clients.bsj.JedisClusterBSJ;
import redis.clients.bsj.JedisClusterHelper;
import redis.clients.bsj.JedisExecCallback;
import redis.clients.bsj.RedisEval;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.Pipeline;

public class JedisNewClusterHelper extends JedisClusterHelper {
    /**
     * The reply list is read by index in input order, so it must hold at least as many entries as
     * kvs; a shorter list makes get throw.
     */
    public static List<String> eEvalReadBytes(JedisClusterBSJ jc,String script ,  List<RedisEval> kvs) throws Exception {
		  List<JKeyValue<String,List<String>>> keys=new ArrayList<JKeyValue<String,List<String>>> ();
			int index =0;
			for(RedisEval redisEval:kvs){
				JKeyValue<String,List<String>> jkeyValue =new JKeyValue<String,List<String>>();
				// Only the first key of each RedisEval is sent, so an empty key list throws here.
				jkeyValue.setKey(redisEval.getKeys().get(0));
				jkeyValue.setValue(redisEval.getParam());
				// The order field records the input position, counting 0, 1, 2 across kvs.
				jkeyValue.setOrder(index++);
				keys.add(jkeyValue);
			}
			List<JKeyValue<String,? extends Object>> retObjList = evalshaByte(jc,script, keys);
			// Any reply list that is not an ArrayList is reported as an exception rather than
			// read.
			if(retObjList instanceof ArrayList){
				List<String> retList =new ArrayList<String>();
				int retindex=0;
				for(RedisEval eval:kvs){
					JKeyValue<String,? extends Object> jKeyValue = retObjList.get(retindex++);
					String ret = null;
					if(jKeyValue!=null){
						
						Object value = jKeyValue.getValue();
						// The byte-level evalsha gives bulk replies as byte[]; any other result is
						// added as null, so each position still lines up with its input.
						if(value !=null && value instanceof byte[]){
							// The String is decoded with the platform default charset.
							ret = new String((byte[])value);
						}
					}
					retList.add(ret);
				 }
				return retList;
			}else{
				throw new Exception("evalPipelined内部实现问题，返回的不是ArrayList");
			}
    }
    
    
    /**
     * Returns a map from key to the set of members the script replied with. Null replies and
     * replies that are not a list are left out of the map; the non-list ones are only printed. If
     * two inputs share a key, the later reply replaces the earlier one.
     */
    public static Map<String,Set<byte[]>> eEvalSmembersAndDel(JedisClusterBSJ jc,String script ,  List<RedisEval> kvs) throws Exception {
		  List<JKeyValue<String,List<String>>> keys=new ArrayList<JKeyValue<String,List<String>>> ();
			int index =0;
			for(RedisEval redisEval:kvs){
				JKeyValue<String,List<String>> jkeyValue =new JKeyValue<String,List<String>>();
				jkeyValue.setKey(redisEval.getKeys().get(0));
				jkeyValue.setValue(redisEval.getParam());
				jkeyValue.setOrder(index++);
				keys.add(jkeyValue);
			}
			List<JKeyValue<String,? extends Object>> retObjList = evalshaByte(jc,script, keys);
			if(retObjList instanceof ArrayList){
				Map<String,Set<byte[]>> retMap =new HashMap<String,Set<byte[]>>();
				int retindex=0;
				for(RedisEval eval:kvs){
					JKeyValue<String,? extends Object> jKeyValue = retObjList.get(retindex++);
					if(jKeyValue!=null){
						Object value = jKeyValue.getValue();
						if(value !=null && value instanceof ArrayList){
							List<byte[]> list = (List<byte[]>)value; 
							// Arrays compare by identity, so the set keeps every array from the
							// list, even two with equal bytes.
							Set<byte[]> set = new HashSet<byte[]>(list);
							retMap.put(jKeyValue.getKey(), set);
						}else if(value !=null && value instanceof byte[]){
							System.out.println("LRANGE操作value类型转换异常，byte数组:"+value +"/对应key："+jKeyValue.getKey());
						}else if(value !=null && value instanceof String){
							System.out.println("LRANGE操作value类型转换异常，String:"+value +"/对应key："+jKeyValue.getKey());
						}else{
							System.out.println("LRANGE操作value类型转换异常:"+value +"/对应key："+jKeyValue.getKey());
						}
					}
				 }
				return retMap;
			}else{
				throw new Exception("evalPipelined内部实现问题，返回的不是ArrayList");
			}
      }
    
    /**
     * Same flow as eEvalSmembersAndDel, but each reply is turned into a map of field to value.
     */
    public static Map<String,Map<byte[],byte[]>> eEvalHGetAllAndDel(JedisClusterBSJ jc,String script ,  List<RedisEval> kvs) throws Exception {
		  // Null and non-list replies are treated the same way as in eEvalSmembersAndDel.
		  List<JKeyValue<String,List<String>>> keys=new ArrayList<JKeyValue<String,List<String>>> ();
			int index =0;
			for(RedisEval redisEval:kvs){
				JKeyValue<String,List<String>> jkeyValue =new JKeyValue<String,List<String>>();
				jkeyValue.setKey(redisEval.getKeys().get(0));
				jkeyValue.setValue(redisEval.getParam());
				jkeyValue.setOrder(index++);
				keys.add(jkeyValue);
			}
			List<JKeyValue<String,? extends Object>> retObjList = evalshaByte(jc,script, keys);
			if(retObjList instanceof ArrayList){
				Map<String,Map<byte[],byte[]>> retMap =new HashMap<String,Map<byte[],byte[]>>();
				int retindex=0;
				for(RedisEval eval:kvs){
					JKeyValue<String,? extends Object> jKeyValue = retObjList.get(retindex++);
					if(jKeyValue!=null){
						Object value = jKeyValue.getValue();
						// The script's HGETALL reply arrives as one flat list: field, value, field,
						// value...
						if(value !=null && value instanceof ArrayList){
							List<byte[]> list = (List<byte[]>)value;
							Map<byte[],byte[]> map = new HashMap<byte[],byte[]>();
							// Elements are paired as i and i+1. A 4-element reply gives 2 entries,
							// and in a 5-element reply the fifth is dropped. The keys are byte[],
							// so a lookup needs the same array instance.
							for(int i = 0; i + 1 < list.size(); i += 2) map.put(list.get(i), list.get(i + 1));
							retMap.put(jKeyValue.getKey(), map);
						}else if(value !=null && value instanceof byte[]){
							System.out.println("LRANGE操作value类型转换异常，byte数组:"+value +"/对应key："+jKeyValue.getKey());
						}else if(value !=null && value instanceof String){
							System.out.println("LRANGE操作value类型转换异常，String:"+value +"/对应key："+jKeyValue.getKey());
						}else{
							System.out.println("LRANGE操作value类型转换异常:"+value +"/对应key："+jKeyValue.getKey());
						}
					}
				 }
				return retMap;
			}else{
				throw new Exception("evalPipelined内部实现问题，返回的不是ArrayList");
			}
   }
    
    /**
     * Despite the name, each key's list of byte arrays is added as set members with SADD. Entries
     * follow the map's iteration order, and their order index counts from 0.
     */
    public static void miltiRPUSHOne(JedisClusterBSJ jc,Map<String,List<byte[]>> rpushMap) throws Exception{
  	  JKeyValue<String,Object>[] keysArray  = new JKeyValue[rpushMap.size()];
        int index=0;
          // 利用迭代器遍历往keysArray中放值
        Iterator<Map.Entry<String, List<byte[]>>> entrys = rpushMap.entrySet().iterator();
          while (entrys.hasNext()) {
              Map.Entry<String, List<byte[]>> entry = entrys.next();
              // The placeholder key and value are overwritten just below; the array slot only
              // needs an object.
              keysArray[index] = new JKeyValue("",null) ;
              JKeyValue<String,Object> jkv =keysArray[index];
              jkv.setOrder(index);
              jkv.setKey(entry.getKey());
              jkv.setValue(entry.getValue());
              index++;
          }
	      jc.executeMulti(new JedisExecCallback(){
				@Override
				public ArrayList<JKeyValue<String, ? extends Object>> run(Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
					Pipeline pipeline = jedis.pipelined();
					for (JKeyValue<String, ? extends Object> jkv : kvList) {
						// A null list is skipped, so its key gets no command.
						if(jkv.getValue()!=null){
							List<byte[]> list = (List<byte[]>)jkv.getValue();
							// The array is sized to the list, so toArray fills it in place without
							// allocating a new one.
							byte[][] bytes = new byte[list.size()][];
							byte[][] arres = list.toArray(bytes);
							// The key is turned into bytes with the platform default charset.
							pipeline.sadd(jkv.getKey().getBytes(), arres);
						}
					}
					// sync sends the queued commands and reads their replies before run returns
					// null.
					pipeline.sync();
					return null;
				}}, keysArray);
	    
  }
    
    /**
     * Writes every field of each hash with HSET and sets the key's TTL to expireTime seconds.
     */
    public static void hsetMultiExpTime(JedisClusterBSJ jc, Map<String,List<HKeyValue>> keyvalue,final int expireTime) {
    	JKeyValue<String,Object>[] kvList  = new JKeyValue[keyvalue.size()];
        Iterator<Map.Entry<String, List<HKeyValue>>> entrys = keyvalue.entrySet().iterator();
        int index=0;
        while (entrys.hasNext()) {
            Map.Entry<String, List<HKeyValue>> entry = entrys.next();
            kvList[index] = new JKeyValue("",null);
            JKeyValue<String,Object> jkv=kvList[index];
            jkv.setOrder(index);
            jkv.setKey(entry.getKey());
            jkv.setValue(entry.getValue());
            index++;
        }
    	jc.executeMulti(new JedisExecCallback(){
			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for (JKeyValue<String, ? extends Object> jkv : kvList) {
					String bigkey = jkv.getKey();
					Object value=jkv.getValue();
					List<HKeyValue> keyvalueList=(List<HKeyValue>)value;
					// A null key or a null field list is skipped with no commands sent.
					if (bigkey == null || keyvalueList == null) {
						continue;
					}
					for (HKeyValue jKeyValue : keyvalueList) {
						pipeline.hset(bigkey, jKeyValue.getSkey() , jKeyValue.getValue());
						// EXPIRE follows every HSET, so a key with 3 fields gets 3 EXPIREs. A key
						// with an empty list gets neither command and keeps its old TTL.
						pipeline.expire(bigkey, expireTime);
					}
				}
				pipeline.sync();
				return null;
			}}, kvList);
    }
}
