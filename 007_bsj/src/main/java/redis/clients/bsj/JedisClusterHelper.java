/*
 * Static helpers that run one batch of Redis commands through JedisClusterBSJ as pipelines. Most
 * methods copy their input into an array of JKeyValue entries (key, optional payload, input
 * position), pass it with an anonymous JedisExecCallback to executeMulti, and in run queue one
 * command per entry on a pipeline of the given Jedis connection. Read methods pair replies with
 * entries by position, then fold the returned pairs into a map, set or list, dropping replies of
 * an unexpected type. The getRetMap helpers zip HMGET replies with field names, and the
 * key-listing methods walk the getClusterNodes pools directly.
 */
package redis.clients.bsj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.Response;
import redis.clients.jedis.ScanParams;
import redis.clients.jedis.ScanResult;
import redis.clients.util.ConvUtil;

public class JedisClusterHelper {
	
	
	/**
	 * Fetches string values for many keys with pipelined GET and returns only keys whose reply is
	 * a String. A missing key has a null GET reply, so it is absent from the map rather than
	 * mapped to null. Duplicate input keys collapse into one map entry.
	 */
	public static Map<String, String> mget(JedisClusterBSJ jc, List<String> keys){
		// Java cannot create an array of a generic type directly, so a raw JKeyValue array is
		// allocated and the unchecked warning is suppressed; the same pattern recurs in every
		// method below.
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		// Each entry starts as ("", null); order then records the entry's position in the input
		// list and key holds the key itself, while the value stays null because GET needs only the
		// key.
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		// The callback does the per-connection work; the entries that executeMulti returns are
		// read below as (key, reply) pairs.
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			// Queues commands in kvList order, so the reply list from syncAndReturnAll lines up
			// with kvList index by index; that positional match is the only link between a reply
			// and its key.
			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					pipeline.get(jkv.getKey());
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					// Reply i belongs to kvList entry i: with keys [a, b] and replies ["1", null]
					// this yields (a, "1") and (b, null).
					retList.add(new JKeyValue<String, Object>(kvList.get(index++).getKey(), obj));
				}
				return retList;
			}
			
		}, keysArray);
		Map<String, String> retMap = new HashMap<String, String>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			// A null reply or any non-String object is skipped; the instanceof test alone would
			// already reject null.
			if(ret.getValue() != null && ret.getValue() instanceof String){
				retMap.put(ret.getKey(), (String) ret.getValue());
			}
			
		}
		return retMap;
	}
	
	/**
	 * Returns the subset of keys for which pipelined EXISTS replied true. Keys that are absent, or
	 * whose reply is not a Boolean, are left out, and input order is not kept because the result
	 * is a HashSet.
	 */
	public static Set<String> mgetKey(JedisClusterBSJ jc, List<String> keys){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					// The single-key exists overload is used, so each reply is expected to be a
					// Boolean rather than a count.
					pipeline.exists(jkv.getKey());
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					retList.add(new JKeyValue<String, Object>(kvList.get(index++).getKey(), obj));
				}
				return retList;
			}
			
		}, keysArray);
		Set<String> retSet = new HashSet<String>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			// Example: keys [a, b, c] with replies [true, false, true] give the set {a, c}.
			if(ret.getValue() != null && ret.getValue() instanceof Boolean){
				Boolean value = (Boolean) ret.getValue();
				if(value){
					retSet.add(ret.getKey());
				}
				
			}
			
		}
		return retSet;
	}
	
	/**
	 * Deletes every listed key with one pipelined DEL per key. Replies are discarded, so the
	 * caller cannot tell how many of the keys existed.
	 */
	public static void mdel(JedisClusterBSJ jc, List<String> keys){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					pipeline.del(jkv.getKey());
				}
				// sync sends the commands and waits for the replies without collecting them; the
				// callback returns null because there is nothing to hand back.
				pipeline.sync();
				return null;
			}
			
		}, keysArray);
	}
	
	/**
	 * Same as mdel, but each key is sent as the byte array from String.getBytes, which uses the
	 * platform default charset; it deletes the string-form key only when that charset yields the
	 * same bytes.
	 */
	public static void mdelbyte(JedisClusterBSJ jc, List<String> keys){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					pipeline.del(jkv.getKey().getBytes());
				}
				pipeline.sync();
				return null;
			}
			
		}, keysArray);
	}
	
	/**
	 * Identical to mget in building entries, queuing GETs and filtering String replies; the only
	 * difference is that the batch goes through executeMultiNotParallel instead of executeMulti.
	 */
	public static Map<String, String> mgetNotParallel(JedisClusterBSJ jc, List<String> keys){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMultiNotParallel(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					pipeline.get(jkv.getKey());
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					retList.add(new JKeyValue<String, Object>(kvList.get(index++).getKey(), obj));
				}
				return retList;
			}
			
		}, keysArray);
		Map<String, String> retMap = new HashMap<String, String>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null && ret.getValue() instanceof String){
				retMap.put(ret.getKey(), (String) ret.getValue());
			}
			
		}
		return retMap;
	}
	
	/**
	 * Writes each map entry with a pipelined SET. The map's iteration order decides entry order,
	 * keys mapped to null are skipped, and values are written through toString, which for a String
	 * returns the value itself.
	 */
	public static void mset(JedisClusterBSJ jc, Map<String, String> map){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[map.size()];
		int index = 0;
		Iterator<Entry<String, String>> entrys = map.entrySet().iterator();
		while(entrys.hasNext()){
			Entry<String, String> entry = entrys.next();
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			// The value travels inside the entry, so the callback can read it back without access
			// to the original map.
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					if(jkv.getValue() != null)
						pipeline.set(jkv.getKey(), jkv.getValue().toString());
				}
				pipeline.sync();
				return null;
			}
			
		}, keysArray);
	}
	
	/**
	 * Like mset, but each non-null value is followed by EXPIRE on the same key, giving it a
	 * time-to-live of expireTime seconds. expireTime is final so the anonymous callback can
	 * capture it.
	 */
	public static void msetExpire(JedisClusterBSJ jc, Map<String, String> map, final int expireTime){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[map.size()];
		int index = 0;
		Iterator<Entry<String, String>> entrys = map.entrySet().iterator();
		while(entrys.hasNext()){
			Entry<String, String> entry = entrys.next();
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					if(jkv.getValue() != null){
						pipeline.set(jkv.getKey(), jkv.getValue().toString());
						// EXPIRE must come after its SET: a plain SET clears any existing
						// time-to-live, so an EXPIRE queued first would be undone.
						pipeline.expire(jkv.getKey(), expireTime);
					}
						
				}
				pipeline.sync();
				return null;
			}
			
		}, keysArray);
	}
	
	
	/**
	 * Writes hash fields: for each hash key, every HKeyValue in its list becomes one HSET of
	 * getSkey to getValue on that hash. Map entries whose hash key or list is null are skipped.
	 */
	public static void hsetMulti(JedisClusterBSJ jc, Map<String, List<HKeyValue>> keyvalue){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<HKeyValue>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<HKeyValue>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			// The whole field list is stored as the entry's value and cast back inside run; the
			// cast is unchecked, so a list of another element type fails only when an element is
			// used.
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					Object value = jkv.getValue();
					List<HKeyValue> keyvalueList = (List<HKeyValue>) value;
					// Both the hash key and its list are checked, so one incomplete map entry does
					// not stop the rest of the batch.
					if(bigkey != null && keyvalueList != null){
						for(HKeyValue jKeyValue : keyvalueList)
							pipeline.hset(bigkey, jKeyValue.getSkey(), jKeyValue.getValue());
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, kvList);
	}
	
	/**
	 * Binary variant of hsetMulti: hash key and field names arrive as Strings and are encoded with
	 * getBytes, values are raw byte arrays. Besides null hash keys and null lists, single items
	 * with a null field name or null value are skipped.
	 */
	public static void hsetByteMulti(JedisClusterBSJ jc, Map<String, List<JKeyValue<String, byte[]>>> keyvalue){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<JKeyValue<String, byte[]>>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<JKeyValue<String, byte[]>>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					Object value = jkv.getValue();
					List<JKeyValue<String, byte[]>> keyvalueList = (List<JKeyValue<String, byte[]>>) value;
					if(bigkey != null && keyvalueList != null){
						for(JKeyValue<String, byte[]> jKeyValue : keyvalueList) {
							byte[] arr = jKeyValue.getValue();
							String vidkey = jKeyValue.getKey();
							// The per-item check keeps getBytes from being called on a null field
							// name and skips pairs that have no value to write.
							if (arr != null && vidkey != null) {
								pipeline.hset(bigkey.getBytes(), vidkey.getBytes(), arr);
							}
						}
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, kvList);
	}
	
	/**
	 * Same binary HSET as hsetByteMulti, but the outer key is not null-checked, so a null
	 * hash key throws when it is encoded.
	 */
	public static void hsetByteMultiMap(JedisClusterBSJ jc, Map<String, List<JKeyValue<String, byte[]>>> keyvalue){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<JKeyValue<String, byte[]>>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<JKeyValue<String, byte[]>>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					Object value = jkv.getValue();
					List<JKeyValue<String, byte[]>> keyvalueList = (List<JKeyValue<String, byte[]>>) value;
					if(keyvalueList != null){
						for(JKeyValue<String, byte[]> jkValue : keyvalueList) {
							String k = jkValue.getKey();
							byte[] v = jkValue.getValue();
							// Items with a null field name or a null value are skipped one by one,
							// as in hsetByteMulti.
							if (k != null && v != null) {
								pipeline.hset(bigkey.getBytes(), k.getBytes(), v);
							}
						}
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, kvList);
	}
	
	/**
	 * Writes exactly one field per hash: each map key is a hash key and its HKeyValue supplies the
	 * field and value for a single HSET. Only a null HKeyValue is skipped.
	 */
	public static void hsetMultiMap(JedisClusterBSJ jc, Map<String, HKeyValue> keyvalue){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, HKeyValue>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, HKeyValue> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					Object value = jkv.getValue();
					HKeyValue jKeyValue = (HKeyValue) value;
					if(jKeyValue != null){
						pipeline.hset(bigkey, jKeyValue.getSkey(), jKeyValue.getValue());
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, kvList);
	}
	
	/**
	 * Like hsetMulti, but every HSET is followed by an EXPIRE on the whole hash with a fixed
	 * time-to-live; the expiry applies to the hash as a whole, not to the single field.
	 */
	public static void hsetMultiExpire(JedisClusterBSJ jc, Map<String, List<HKeyValue>> keyvalue){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<HKeyValue>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<HKeyValue>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					Object value = jkv.getValue();
					List<HKeyValue> keyvalueList = (List<HKeyValue>) value;
					if(bigkey != null && keyvalueList != null){
						// For a hash with 3 items this queues HSET, EXPIRE three times; each
						// EXPIRE resets the time-to-live to 259200 seconds, so the last one
						// decides when the hash expires.
						for(HKeyValue jKeyValue : keyvalueList) {
							pipeline.hset(bigkey, jKeyValue.getSkey(), jKeyValue.getValue());
							// three days, in seconds
							pipeline.expire(bigkey, 3*24*60*60);
						}
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, kvList);
	}
	
	/**
	 * Binary hash writer: the hash key is encoded with getBytes, while each BKeyValue's getSkey
	 * and getValue go unchanged to the byte-array hset overload, so both are byte arrays. Null
	 * hash keys and null lists are skipped.
	 */
	public static void hsetMultiBytes(JedisClusterBSJ jc, Map<String, List<BKeyValue>> keyvalue){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<BKeyValue>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<BKeyValue>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					Object value = jkv.getValue();
					List<BKeyValue> keyvalueList = (List<BKeyValue>) value;
					if(bigkey != null && keyvalueList != null){
						for(BKeyValue jKeyValue : keyvalueList)
							pipeline.hset(bigkey.getBytes(), jKeyValue.getSkey(), jKeyValue.getValue());
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, kvList);
	}
	
	/**
	 * Same as hsetMultiExpire with the time-to-live passed in as time seconds; time is final so
	 * the anonymous callback can read it.
	 */
	public static void hsetMultiExpireTime(JedisClusterBSJ jc, Map<String, List<HKeyValue>> keyvalue, final int time){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<HKeyValue>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<HKeyValue>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					Object value = jkv.getValue();
					List<HKeyValue> keyvalueList = (List<HKeyValue>) value;
					if(bigkey != null && keyvalueList != null){
						for(HKeyValue jKeyValue : keyvalueList) {
							pipeline.hset(bigkey, jKeyValue.getSkey(), jKeyValue.getValue());
							pipeline.expire(bigkey, time);
						}
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, kvList);
	}
	
	
	/**
	 * Reads chosen fields from many hashes. For each hash key one HMGET asks for the listed
	 * fields, and getRetMap pairs the replies with the field names, giving hash key to (field to
	 * value). Fields missing in Redis come back as null values inside the inner map, while a hash
	 * whose reply cannot be paired is left out.
	 */
	public static Map<String, Map<String, String> > hgetMulti(JedisClusterBSJ jc, Map<String, List<String> > keyvalue) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<String>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<String>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					Object value = jkv.getValue();
					String bigkey = jkv.getKey();
					List<String> smallKeyList = (List<String>) value;
					// toArray into a presized array keeps the list's field order, which getRetMap
					// relies on when it zips the replies back to names.
					String[] smallKeys = new String[smallKeyList.size()];
					smallKeyList.toArray(smallKeys);
					pipeline.hmget(bigkey, smallKeys);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				Map<String, Map<String, String>> retMap = null;
				// A size mismatch or other failure in getRetMap is only logged; retMap then stays
				// null and this connection's entries add nothing to the result.
				try {
					
					retMap = getRetMap(kvList, retObjList);
						
				} catch (Exception e) {
					System.err.println("hgetMulti getRetMap fail:"+e.getMessage());
				}
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				// Walks once per reply only to recover the hash key at the same index; hashes that
				// getRetMap skipped get a null value here and are dropped by the caller.
				for(Object obj : retObjList){
					String bigkey = kvList.get(index++).getKey();
					if(retMap != null)
						retList.add(new JKeyValue<String, Object>(bigkey, retMap.get(bigkey)));
				}
				return retList;
			}
			
		}, kvList);
		Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			// Null values are filtered out, so hashes without a paired reply are absent rather
			// than mapped to null.
			if(ret.getValue() != null)
			retMap.put(ret.getKey(), (Map<String, String>) ret.getValue());
		}
		return retMap;
	}
	
	/**
	 * Like hgetMulti, but fields are requested with byte-array names and values come back as byte
	 * arrays; the inner map is still keyed by the caller's String field names.
	 */
	public static Map<String, Map<String, byte[]> > hgetByteMulti(JedisClusterBSJ jc, Map<String, List<String> > keyvalue) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<String>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<String>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					Object value = jkv.getValue();
					String bigkey = jkv.getKey();
					List<String> smallKeyList = (List<String>) value;
					int size = smallKeyList.size();
					byte[][] smallKeys = new byte[size][];
					for (int i = 0; i < size; i++){
						// Each field name is encoded with the platform default charset, one array
						// slot per name, in list order.
						smallKeys[i] = smallKeyList.get(i).getBytes();
					}
					pipeline.hmget(bigkey.getBytes(), smallKeys);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				Map<String, Map<String, byte[]>> retMap = null;
				try {

					// getValueByteKeyStrRetMap pairs the byte replies with the original String
					// names taken from the entry value, not with the encoded arrays.
					retMap = getValueByteKeyStrRetMap(kvList, retObjList);
					
				} catch (Exception e) {
					System.err.println("hgetMulti getRetMap fail:"+e.getMessage());
				}
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					String bigkey = kvList.get(index++).getKey();
					if(retMap != null)
						retList.add(new JKeyValue<String, Object>(bigkey, retMap.get(bigkey)));
				}
				return retList;
			}
			
		}, kvList);
		Map<String, Map<String, byte[]>> retMap = new HashMap<String, Map<String, byte[]>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null)
				retMap.put(ret.getKey(), (Map<String, byte[]>) ret.getValue());
		}
		return retMap;
	}
	
	/**
	 * Same flow as hgetMulti, for one field per hash: each map value is the field name, sent as a
	 * one-element field list.
	 */
	public static Map<String, Map<String, String> > hgetMultiMap(JedisClusterBSJ jc, Map<String, String> keyvalue) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, String>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, String> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			// Wrapping the field in a singleton list sends it down the shared HMGET path and
			// getRetMap's List branch; when the sizes match, each inner result map holds exactly
			// one field.
			jkv.setValue(Collections.singletonList(entry.getValue()));
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					Object value = jkv.getValue();
					String bigkey = jkv.getKey();
					List<String> smallKeyList = (List<String>) value;
					String[] smallKeys = new String[smallKeyList.size()];
					smallKeyList.toArray(smallKeys);
					pipeline.hmget(bigkey, smallKeys);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				Map<String, Map<String, String>> retMap = null;
				try {
					
					retMap = getRetMap(kvList, retObjList);
						
				} catch (Exception e) {
					System.err.println("hgetMulti getRetMap fail:"+e.getMessage());
				}
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					String bigkey = kvList.get(index++).getKey();
					if(retMap != null)
						retList.add(new JKeyValue<String, Object>(bigkey, retMap.get(bigkey)));
				}
				return retList;
			}
			
		}, kvList);
		Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null)
			retMap.put(ret.getKey(), (Map<String, String>) ret.getValue());
		}
		return retMap;
	}
	
	
	/**
	 * Like hgetMulti, but the fields per hash come as a Set. The set is turned into an array for
	 * HMGET and, inside getRetMap, into a list by iterating it again, so the pairing expects the
	 * set to be unchanged and to iterate in the same order both times.
	 */
	public static Map<String, Map<String, String> > hgetSMulti(JedisClusterBSJ jc, Map<String, Set<String> > keyvalue) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, Set<String>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, Set<String>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					Object value = jkv.getValue();
					String bigkey = jkv.getKey();
					Set<String> smallKeySet = (Set<String>) value;
					String[] smallKeys = new String[smallKeySet.size()];
					smallKeySet.toArray(smallKeys);
					pipeline.hmget(bigkey, smallKeys);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				Map<String, Map<String, String>> retMap = null;
				try {
					
						retMap = getRetMap(kvList, retObjList);
					
				} catch (Exception e) {
					System.err.println("hgetMulti getRetMap fail:"+e.getMessage());
				}
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					String bigkey = kvList.get(index++).getKey();
					// Unlike hgetMulti, hashes without a paired map are filtered out already here,
					// so no null value is returned for them.
					if(retMap != null && retMap.get(bigkey) != null)
						retList.add(new JKeyValue<String, Object>(bigkey, retMap.get(bigkey)));
				}
				return retList;
			}
			
		}, kvList);
		Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null)
			retMap.put(ret.getKey(), (Map<String, String>) ret.getValue());
		}
		return retMap;
	}
	
	/**
	 * Byte-array version of hgetSMulti: field names and replies are byte arrays. The inner maps
	 * are keyed by byte[], which compares by identity, so a value can be found with get only by
	 * the very array instance the caller put in the field set.
	 */
	public static Map<String, Map<byte[], byte[]> > hgetByteSMulti(JedisClusterBSJ jc, Map<String, Set<byte[]> > keyvalue) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, Set<byte[]>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, Set<byte[]>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					Object value = jkv.getValue();
					String bigkey = jkv.getKey();
					Set<byte[]> smallKeySet = (Set< byte[]>) value;
					byte[][] smallKeys = new byte[smallKeySet.size()][];
					// Fields are copied in the set's iteration order; getByteRetMap iterates the
					// same set to match replies to them.
					smallKeySet.toArray(smallKeys);
					pipeline.hmget(bigkey.getBytes(), smallKeys);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				Map<String, Map<byte[], byte[]>> retMap = null;
				try {

					retMap = getByteRetMap(kvList, retObjList);

				} catch (Exception e) {
					System.err.println("hgetMulti getRetMap fail:"+e.getMessage());
				}
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					String bigkey = kvList.get(index++).getKey();
					if(retMap != null && retMap.get(bigkey) != null)
						retList.add(new JKeyValue<String, Object>(bigkey, retMap.get(bigkey)));
				}
				return retList;
			}
			
		}, kvList);
		Map<String, Map<byte[], byte[]>> retMap = new HashMap<String, Map<byte[], byte[]>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null)
				retMap.put(ret.getKey(), (Map<byte[],byte[]>) ret.getValue());
		}
		return retMap;
	}
	
	
	/**
	 * Builds hash key to (field to value) from HMGET replies. Entry i pairs with reply i, and
	 * replies that are not a List are skipped. The field list is the entry value, copied into a
	 * list when it is a Set, then zipped with the values in order: fields [a, b] with reply ["1",
	 * null] give {a="1", b=null}. A length mismatch throws and loses the whole result for the
	 * batch.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> getRetMap(
			List<JKeyValue<String, ? extends Object>> kvList,
			List<Object> retObjList) throws Exception {
		Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();
		int retindex = 0;
		for(JKeyValue<String, ? extends Object> jkv : kvList) {
			Object obj = retObjList.get(retindex++);
			if(obj instanceof List){
				List<String> valueStrs =  (List<String>)obj;
				Object value = jkv.getValue();
				String bigkey = jkv.getKey();
				List<String> smallKeyList = new ArrayList<String>();
				if(value instanceof Set){
					Set<String> smallKeyset = (Set<String>)value;
					smallKeyList.addAll(smallKeyset);
				}else if(value instanceof List){
					smallKeyList = (List<String>)value;
				}else{
					// A value that is neither Set nor List leaves the field list empty, so any
					// non-empty reply then fails the size check below.
					System.err.println("getRetMap value cant be cast");
				}
				// Equal sizes are required because the pairing is purely positional; one missing
				// reply value would shift every later field onto the wrong name.
				if(valueStrs.size() == smallKeyList.size()){
					Map<String, String> valueMap = new HashMap<String, String>();
					Iterator<String> iterValue =valueStrs.iterator();
					Iterator<String> iterKey = smallKeyList.iterator();
					while(iterValue.hasNext() && iterKey.hasNext()){
						valueMap.put(iterKey.next(), iterValue.next());
					}
					retMap.put(bigkey, valueMap);
				}else{
					throw new Exception("retStrs.size() != smallKeys.size()");
				}
			}
		}
		return retMap;
	}
	/**
	 * Same pairing as getRetMap, with byte-array values and String field names.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, byte[]>> getValueByteKeyStrRetMap(
			List<JKeyValue<String, ? extends Object>> kvList,
			List<Object> retObjList) throws Exception {
		Map<String, Map<String, byte[]>> retMap = new HashMap<String, Map<String, byte[]>>();
		int retindex = 0;
		for(JKeyValue<String, ? extends Object> jkv : kvList) {
			Object obj = retObjList.get(retindex++);
			if(obj instanceof List){
				List<byte[]> valueBytes =  (List<byte[]>)obj;
				Object value = jkv.getValue();
				String bigkey = jkv.getKey();
				List<String> smallKeyList = new ArrayList<String>();
				if(value instanceof Set){
					Set<String> smallKeyset = (Set<String>)value;
					smallKeyList.addAll(smallKeyset);
				}else if(value instanceof List){
					smallKeyList = (List<String>)value;
				}else{
					System.err.println("getRetMap value cant be cast");
				}
				// Same size rule as in getRetMap: fields [a] with two reply values throw instead
				// of guessing a pairing.
				if(valueBytes.size() == smallKeyList.size()){
					Map<String, byte[]> valueMap = new HashMap<String, byte[]>();
					Iterator<byte[]> iterValue = valueBytes.iterator();
					Iterator<String> iterKey = smallKeyList.iterator();
					while(iterValue.hasNext() && iterKey.hasNext()){
						valueMap.put(iterKey.next(), iterValue.next());
					}
					retMap.put(bigkey, valueMap);
				}else{
					throw new Exception("retStrs.size() != smallKeys.size()");
				}
			}
		}
		return retMap;
	}
	/**
	 * Byte-array keys and values: the field arrays from the entry become the inner map keys, so
	 * later lookups need those same array instances.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Map<byte[], byte[]>> getByteRetMap(
			List<JKeyValue<String, ? extends Object>> kvList,
			List<Object> retObjList) throws Exception {
		Map<String, Map<byte[], byte[]> > retMap = new HashMap<String, Map<byte[], byte[]> >();
		int retindex = 0;
		for(JKeyValue<String, ? extends Object> jkv : kvList) {
			Object obj = retObjList.get(retindex++);
			if(obj instanceof List){
				List<byte[]> valueBytes = (List<byte[]>)obj;
				Object value = jkv.getValue();
				String bigkey = jkv.getKey();
				List<byte[]> smallKeyList = new ArrayList<byte[]>();
				if(value instanceof Set){
					Set<byte[]> smallKeyset = (Set<byte[]>)value;
					smallKeyList.addAll(smallKeyset);
				}else if(value instanceof List){
					smallKeyList = (List<byte[]>)value;
				}else{
					System.err.println("getRetMap value cant be cast");
				}
				if(valueBytes.size() == smallKeyList.size()){
					Map<byte[], byte[]> valueMap = new HashMap<byte[], byte[]>();
					Iterator<byte[]> iterValue = valueBytes.iterator();
					Iterator<byte[]> iterKey = smallKeyList.iterator();
					while(iterValue.hasNext() && iterKey.hasNext()){
						valueMap.put(iterKey.next(), iterValue.next());
					}
					retMap.put(bigkey, valueMap);
				}else{
					throw new Exception("retStrs.size() != smallKeys.size()");
				}
			}
		}
		return retMap;
	}
	
	
	/**
	 * Fetches whole hashes with binary HGETALL, encoding each hash key with getBytes. A reply that
	 * is not a Map becomes an empty map, so each entry run returns carries a non-null map, and a
	 * hash that does not exist shows up with no fields.
	 */
	public static Map<String, Map<byte[], byte[]>> hgetByteAll(JedisClusterBSJ jc, List<String> bigKeyList){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[bigKeyList.size()];
		int index = 0;
		for(String bigKey : bigKeyList){
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(bigKey);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					pipeline.hgetAll(bigkey.getBytes());
				}
				// One HGETALL reply per key in kvList order; the loop below indexes replies by
				// that same position.
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int retindex = 0;
				for(JKeyValue<String, ? extends Object> jkv : kvList) {
					Object obj = retObjList.get(retindex++);
					String bigkey = jkv.getKey();
					Map<byte[], byte[]> kvMap = null;
					// Non-Map replies are replaced by an empty map, so callers never see a null
					// value for a key that was sent.
					if(obj instanceof Map<?, ?>){
						kvMap = (Map<byte[], byte[]>)obj;
					}else{
						kvMap =new HashMap<byte[], byte[]>();
					}
					retList.add(new JKeyValue<String, Object>(bigkey, kvMap));
				}
				return retList;
			}
			
		}, kvList);
		// Inner map keys are byte[] and compare by identity, so fields are best read by iterating
		// the map rather than by get with a new array.
		Map<String, Map<byte[], byte[]>> retMap = new HashMap<String, Map<byte[], byte[]>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null){
				retMap.put(ret.getKey(), (Map<byte[], byte[]>) ret.getValue());
			}
		}
		return retMap;
	}
	
	
	/**
	 * String version of hgetByteAll: one HGETALL per hash key, with non-Map replies turned into
	 * empty maps, so a missing hash appears with an empty inner map.
	 */
	public static Map<String, Map<String, String>> hgetall(JedisClusterBSJ jc, List<String> bigKeyList){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[bigKeyList.size()];
		int index = 0;
		for(String bigKey : bigKeyList){
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(bigKey);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					pipeline.hgetAll(bigkey);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int retindex = 0;
				for(JKeyValue<String, ? extends Object> jkv : kvList) {
					Object obj = retObjList.get(retindex++);
					String bigkey = jkv.getKey();
					Map<String, String> kvMap = null;
					if(obj instanceof Map<?, ?>){
						kvMap = (Map<String, String>)obj;
					}else{
						kvMap =new HashMap<String, String>();
					}
					retList.add(new JKeyValue<String, Object>(bigkey, kvMap));
				}
				return retList;
			}
			
		}, kvList);
		Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null){
				retMap.put(ret.getKey(), (Map<String, String>) ret.getValue());
			}
		}
		return retMap;
	}
	
	/**
	 * Lists field names of many hashes with HKEYS; a reply that is not a Set becomes an empty set,
	 * so hashes without fields map to an empty set instead of being absent.
	 */
	public static Map<String, Set<String>> hgetAllHkeys(JedisClusterBSJ jc, List<String> bigKeyList){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[bigKeyList.size()];
		int index = 0;
		for(String bigKey : bigKeyList){
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(bigKey);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){
			
			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					pipeline.hkeys(bigkey);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ?extends Object> > retList = new ArrayList<JKeyValue<String,?extends Object> >();
				int retindex = 0;
				for(JKeyValue<String, ? extends Object> jkv : kvList) {
					Object obj = retObjList.get(retindex++) ;
					String bigkey = jkv.getKey();
					Set<String> keySet = null;
					if(obj instanceof Set<?>){
						keySet = (Set<String>)obj;
					}else{
						keySet = new HashSet<String>();
					}
					retList.add(new JKeyValue<String, Object>(bigkey, keySet));
				}
				return retList;
			}
			
		}, kvList);
		Map<String, Set<String>> retMap = new HashMap<String, Set<String>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null){
				retMap.put(ret.getKey(), (Set<String>) ret.getValue());
			}
		}
		return retMap;
	}
	
	/**
	 * Same pipeline as hgetall, but the final loop keeps only non-empty maps, so hash keys that do
	 * not exist or have no fields are absent from the result.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Map<String, String>> hgetall2(JedisClusterBSJ jc, List<String> bigKeyList){
		JKeyValue<String, Object>[] kvList = new JKeyValue[bigKeyList.size()];
		int index = 0;
		for(String bigKey : bigKeyList){
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(bigKey);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					String bigkey = jkv.getKey();
					pipeline.hgetAll(bigkey);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int retindex = 0;
				for(JKeyValue<String, ? extends Object> jkv : kvList) {
					Object obj = retObjList.get(retindex++);
					String bigkey = jkv.getKey();
					Map<String, String> kvMap = null;
					if(obj instanceof Map<?, ?>){
						kvMap = (Map<String, String>)obj;
					}else{
						kvMap =new HashMap<String, String>();
					}
					retList.add(new JKeyValue<String, Object>(bigkey, kvMap));
				}
				return retList;
			}
			
		}, kvList);
		Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			Object retValue = ret.getValue();
			if(retValue != null && retValue instanceof Map<?, ?>){
				Map<String, String> result = (Map<String, String>)retValue;
				// Empty maps, which the callback produces for missing hashes and for non-Map
				// replies, are dropped here; this is the only difference from hgetall.
				if(!result.isEmpty()){
					retMap.put(ret.getKey(), result);
				}
			}
		}
		return retMap;
	}
	
	
	/**
	 * Runs one script for many keys and maps each RedisEval's first key to the script's reply.
	 * Only getKeys().get(0) is sent as KEYS, other keys in a RedisEval are not sent, and getParam
	 * becomes ARGV. The script argument is the script text, since evalsha loads it with SCRIPT
	 * LOAD.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> mEval(JedisClusterBSJ jc,final String script, List<RedisEval> kvs) throws Exception{
		List<JKeyValue<String, List<String>>> keys = new ArrayList<JKeyValue<String, List<String>>>();
		int index = 0;
		for(RedisEval redisEval : kvs){
			JKeyValue<String, List<String>> jkeyValue = new JKeyValue<String, List<String>>();
			// getKeys must hold at least one key, or get(0) throws before anything is sent.
			jkeyValue.setKey(redisEval.getKeys().get(0));
			jkeyValue.setValue(redisEval.getParam());
			jkeyValue.setOrder(index++);
			keys.add(jkeyValue);
		}
		List<JKeyValue<String, ? extends Object>> retObjList = evalsha(jc, script, keys);
		// Any returned list type other than ArrayList aborts with an exception before results are
		// read.
		if(retObjList instanceof ArrayList<?>){
		}else{
			throw new Exception("evalPipelined内部实现问题，返回的不是ArrayList");
		}
		Map<String, Object> retMap = new HashMap<String, Object>();
		int retindex = 0;
		for(RedisEval eval : kvs){
			// Pairing is by position: the i-th returned entry is credited to the i-th RedisEval,
			// so this depends on the returned list keeping input order. If two RedisEvals share a
			// first key, the later reply wins.
			JKeyValue<String, ? extends Object> jKeyValue = retObjList.get(retindex++);
			if(jKeyValue != null){
				Object value = jKeyValue.getValue();
				retMap.put(eval.getKeys().get(0), value);
			}
		}
		return retMap;
	}
	
	/**
	 * Same flow as mEval, but collects the distinct non-null replies into a set and drops which
	 * key produced each; distinctness is decided by equals, so replies that are equal as values
	 * are stored once.
	 */
	@SuppressWarnings("unchecked")
	public static Set<Object> mUniqueEval(JedisClusterBSJ jc,final String script, List<RedisEval> kvs) throws Exception{
		List<JKeyValue<String, List<String>>> keys = new ArrayList<JKeyValue<String, List<String>>>();
		int index = 0;
		for(RedisEval redisEval : kvs){
			JKeyValue<String, List<String>> jkeyValue = new JKeyValue<String, List<String>>();
			jkeyValue.setKey(redisEval.getKeys().get(0));
			jkeyValue.setValue(redisEval.getParam());
			jkeyValue.setOrder(index++);
			keys.add(jkeyValue);
		}
		List<JKeyValue<String, ? extends Object>> retObjList = evalsha(jc, script, keys);
		if(retObjList instanceof ArrayList<?>){
		}else{
			throw new Exception("evalPipelined内部实现问题，返回的不是ArrayList");
		}
		Set<Object> retSet = new HashSet<Object>();
		int retindex = 0;
		for(RedisEval eval : kvs){
			JKeyValue<String, ? extends Object> jKeyValue = retObjList.get(retindex++);
			if(jKeyValue != null){
				Object value = jKeyValue.getValue();
				if(value != null)
					retSet.add(value);
			}
		}
		return retSet;
	}
	
	/**
	 * Runs EVALSHA once per entry: the entry key is the only KEYS element and its List<String>
	 * value is the ARGV. Each run loads shaStr with SCRIPT LOAD on its connection and uses the
	 * returned digest, so shaStr must be the script body. Replies come back as (key, reply) pairs
	 * in entry order within each run.
	 */
	@SuppressWarnings("unchecked")
	public static List<JKeyValue<String, ? extends Object>> evalsha(JedisClusterBSJ jc, 
			final String shaStr, List<JKeyValue<String, List<String>>> keys){
		
		JKeyValue<String, ? extends Object>[] kvList = new JKeyValue[keys.size()];
		// toArray fills the presized array; the order values set by the caller pass through
		// unchanged.
		keys.toArray(kvList);
		List<JKeyValue<String, ? extends Object>> retObjList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				// SCRIPT LOAD is sent directly on the connection rather than queued, so the digest
				// is known before the EVALSHA commands are queued; loading a script that is
				// already loaded yields the same digest.
				String evalsha = jedis.scriptLoad(shaStr);
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					List<String> keyList = new LinkedList<String>();
					keyList.add(jkv.getKey());
					List<String> argStrList = (List<String>)jkv.getValue();
					List<String> argList = new LinkedList<String>();
					// The args are copied into a new list, so the caller's list itself is not
					// handed to the pipeline.
					for(String argStr : argStrList){
						argList.add(argStr);
					}
					pipeline.evalsha(evalsha, keyList, argList);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				int index = 0;
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				for(JKeyValue<String, ? extends Object> key : kvList){
					// Reply i is paired with kvList entry i and kept as the raw object Jedis
					// returns for the script's result.
					retList.add(new JKeyValue<String, Object>(key.getKey(), retObjList.get(index++)));
				}
				return retList;
			}
			
		}, kvList);
		return retObjList;
		
	}
	
	/**
	 * Byte-encoded twin of evalsha: key, args and digest are all turned into byte arrays with
	 * getBytes, so the binary evalsha overload is used and replies come back in binary reply form.
	 */
	public static List<JKeyValue<String, ? extends Object>> evalshaByte(JedisClusterBSJ jc, final String shaStr, List<JKeyValue<String, List<String>>> keys){
		@SuppressWarnings("unchecked")
		JKeyValue<String, ? extends Object>[] kvList = new JKeyValue[keys.size()];
		keys.toArray(kvList);
		List<JKeyValue<String, ? extends Object>> retObjList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				String evalsha = jedis.scriptLoad(shaStr);
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					List<byte[]> keyList = new LinkedList<byte[]>();
					keyList.add(jkv.getKey().getBytes());
					List<String> argStrList = (List<String>)jkv.getValue();
					List<byte[]> argList = new LinkedList<byte[]>();
					for(String argStr : argStrList){
						argList.add(argStr.getBytes());
					}
					pipeline.evalsha(evalsha.getBytes(), keyList, argList);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				int index = 0;
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				for(JKeyValue<String, ? extends Object> key : kvList){
					retList.add(new JKeyValue<String, Object>(key.getKey(), retObjList.get(index++)));
				}
				return retList;
			}
			
		}, kvList);
		return retObjList;
	}
	
	/**
	 * Like evalshaByte, but the args already are byte arrays and are copied as they are; only the
	 * key and the digest are encoded.
	 */
	public static List<JKeyValue<String, ? extends Object>> evalshaBytes(JedisClusterBSJ jc, final String shaStr, List<JKeyValue<String, List<byte[]>>> keys){
		@SuppressWarnings("unchecked")
		JKeyValue<String, ? extends Object>[] kvList = new JKeyValue[keys.size()];
		keys.toArray(kvList);
		List<JKeyValue<String, ? extends Object>> retObjList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				String evalsha = jedis.scriptLoad(shaStr);
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					List<byte[]> keyList = new LinkedList<byte[]>();
					keyList.add(jkv.getKey().getBytes());
					List<byte[]> argBytesList = (List<byte[]>)jkv.getValue();
					List<byte[]> argList = new LinkedList<byte[]>();
					for(byte[] argBytes : argBytesList){
						argList.add(argBytes);
					}
					pipeline.evalsha(evalsha.getBytes(), keyList, argList);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				int index = 0;
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				for(JKeyValue<String, ? extends Object> key : kvList){
					retList.add(new JKeyValue<String, Object>(key.getKey(), retObjList.get(index++)));
				}
				return retList;
			}
			
		}, kvList);
		return retObjList;
	}
	
	
	/**
	 * Removes the listed fields from each hash with one HDEL per hash carrying all its fields. The
	 * field list must be non-null for every entry, because run converts it to an array without a
	 * check.
	 */
	public static void hdelMulti(JedisClusterBSJ jc, Map<String, List<String>> keyvalue) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] kvList = new JKeyValue[keyvalue.size()];
		Iterator<Entry<String, List<String>>> entrys = keyvalue.entrySet().iterator();
		int index = 0;
		while(entrys.hasNext()){
			Entry<String, List<String>> entry = entrys.next();
			kvList[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = kvList[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					Object value = jkv.getValue();
					String bigkey = jkv.getKey();
					List<String> smallKeyList = (List<String>) value;
					String[] smallKeys = new String[smallKeyList.size()];
					smallKeyList.toArray(smallKeys);
					pipeline.hdel(bigkey, smallKeys);
				}
				pipeline.sync();
				return null;
			}
			
		}, kvList);
	}
	
	/**
	 * Collects keys containing pattern from every node returned by getClusterNodes, using SCAN.
	 * The pattern is wrapped as *pattern*, so it matches anywhere in the key. Each node runs in
	 * its own try block: an error is logged and the next node is scanned, so the result may be
	 * partial. The HashSet holds byte arrays, which compare by identity, so a key that SCAN
	 * returns twice is not merged.
	 */
	public static Set<byte[]> getAllKeys(JedisClusterBSJ jc,String pattern) throws Exception{
		Set<byte[]> keySet = new HashSet<byte[]>();
		Map<String, JedisPool> clusterNodes = jc.getClusterNodes();
		// A null node map means there is nothing to scan; an empty set is returned, not null.
		if(clusterNodes == null) return keySet;
		Iterator<Entry<String, JedisPool>> iterator = clusterNodes.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, JedisPool> entry = iterator.next();
			JedisPool jedisPool = entry.getValue();
			if (jedisPool != null) {
				Jedis jedis = null;
				try {
					jedis = jedisPool.getResource();
					if (jedis != null) {
						// scan this node until the cursor comes back to 0
						int cursor = 0;
						do {
							ScanParams params = new ScanParams();
							params.match(("*"+pattern+"*").getBytes());
							// COUNT 500 is a per-call hint on how much work SCAN does, not a cap
							// on the returned keys; MATCH filtering happens after that work, so a
							// call may return few or no keys while the cursor is still non-zero.
							params.count(500);
							// The cursor is carried as an int, starting at 0, and converted with
							// ConvUtil in both directions; the loop ends when the converted cursor
							// from the reply equals 0.
							byte[] inCursor = ConvUtil.intToByteArray(cursor);
							ScanResult<byte[]> scan = jedis.scan(inCursor, params );
							byte[] cursorBytes = scan.getCursorAsBytes();
							List<byte[]> keysList = scan.getResult();
							if(keysList != null && !keysList.isEmpty()) {
								keySet.addAll(keysList);
								System.out.println("正在获取key集合：共"+keySet.size()+"/该节点当前游标获取到key数目："+keysList.size()+"/节点key名称："+entry.getKey());
							}
							cursor = ConvUtil.byteArrayToInt(cursorBytes);
						} while(cursor != 0);
					}
				} catch (Exception e) {
					System.err.println("获取key集合异常："+e);
				} finally {
					if(jedis != null){
						// close on a pooled connection returns it to its pool; the finally block
						// does this after an error too.
						jedis.close();
					}
				}
			}
		}
		return keySet;
	}
	
	/**
	 * Same result shape as getAllKeys, but each node answers one KEYS *pattern* command instead of
	 * a SCAN loop, so a node returns its whole match set in a single reply. Errors are logged per
	 * node and the next node is tried.
	 */
	public static Set<byte[]> getAllKeysByPattern(JedisClusterBSJ jc, String pattern) throws Exception{
		Set<byte[]> keySet = new HashSet<byte[]>();
		Map<String, JedisPool> clusterNodes = jc.getClusterNodes();
		if(clusterNodes == null) return keySet;
		Iterator<Entry<String, JedisPool>> iterator = clusterNodes.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, JedisPool> entry = iterator.next();
			JedisPool jedisPool = entry.getValue();
			if (jedisPool != null) {
				Jedis jedis = null;
				try {
					jedis = jedisPool.getResource();
					if (jedis != null) {
						Pipeline pipelined = jedis.pipelined();
						if (pipelined != null) {
							Response<Set<byte[]>> keys = pipelined.keys(("*" + pattern + "*").getBytes());
							// A pipeline Response can be read only after sync, which is why sync
							// comes before keys.get.
							pipelined.sync();
							if (keys != null) {
								Set<byte[]> set = keys.get();
								keySet.addAll(set);
								System.out.println("正在KEYS命令获取key集合：共" + keySet.size() + "/该节点key集合个数：" + set.size() + "/节点key名称：" + entry.getKey());
							}
							
						}
					}
				} catch (Exception e) {
					System.err.println("KEYS命令获取key集合异常："+e);
				} finally {
					if(jedis != null){
						jedis.close();
					}
				}
			}
		}
		return keySet;
	}
	
	/**
	 * Appends byte values to lists: each map entry becomes one RPUSH of all its values, in list
	 * order, onto the byte-encoded key. Entries with a null list are skipped.
	 */
	public static void miltiRPUSH(JedisClusterBSJ jc, Map<String, List<byte[]>> rpushMap) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[rpushMap.size()];
		int index = 0;
		Iterator<Entry<String, List<byte[]>>> entrys = rpushMap.entrySet().iterator();
		while(entrys.hasNext()){
			Entry<String, List<byte[]>> entry = entrys.next();
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					if (jkv.getValue() != null) {
						List<byte[]> list = (List<byte[]>) jkv.getValue();
						byte[][] bytes = new byte[list.size()][];
						// toArray into an array of the right size returns that same array, so
						// bytes and arres refer to one array.
						byte[][] arres = list.toArray(bytes);
						pipeline.rpush(jkv.getKey().getBytes(), arres);
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, keysArray);
		
	}
	
	/**
	 * Like miltiRPUSH, plus an EXPIRE of expireTime seconds after each RPUSH. RPUSH uses the key's
	 * getBytes form and EXPIRE the String form, which address the same key when both encodings
	 * give the same bytes.
	 */
	public static void miltiRushExpire(JedisClusterBSJ jc, Map<String, List<byte[]>> rpushMap, final int expireTime) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[rpushMap.size()];
		int index = 0;
		Iterator<Entry<String, List<byte[]>>> entrys = rpushMap.entrySet().iterator();
		while(entrys.hasNext()){
			Entry<String, List<byte[]>> entry = entrys.next();
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					if (jkv.getValue() != null) {
						List<byte[]> list = (List<byte[]>) jkv.getValue();
						byte[][] bytes = new byte[list.size()][];
						byte[][] arres = list.toArray(bytes);
						pipeline.rpush(jkv.getKey().getBytes(), arres);
						pipeline.expire(jkv.getKey(), expireTime);

					}

				}
				pipeline.sync();
				return null;
			}
			
		}, keysArray);
	}
	
	/**
	 * String version of miltiRPUSH: one RPUSH per key with all its String values in list order;
	 * null lists are skipped.
	 */
	public static void miltiRPUSHStr(JedisClusterBSJ jc, Map<String, List<String>> rpushMap) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[rpushMap.size()];
		int index = 0;
		Iterator<Entry<String, List<String>>> entrys = rpushMap.entrySet().iterator();
		while(entrys.hasNext()){
			Entry<String, List<String>> entry = entrys.next();
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, Object> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(entry.getKey());
			jkv.setValue(entry.getValue());
			index ++;
		}
		jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					if (jkv.getValue() != null) {
						List<String> value = (List<String>) jkv.getValue();
						String[] strings = new String[value.size()];
						String[] str = value.toArray(strings);
						pipeline.rpush(jkv.getKey(), str);
					}
				}
				pipeline.sync();
				return null;
			}
			
		}, keysArray);
	
	}
	
	/**
	 * Reads whole lists as byte arrays, one LRANGE per key. Only replies whose runtime class is
	 * ArrayList are kept; other reply objects are dropped.
	 */
	public static Map<String, List<byte[]>> miltiLrangeAll(JedisClusterBSJ jc, List<String> keys) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					// Index -1 means the last element, so the range 0 to -1 covers the whole list
					// whatever its length.
					pipeline.lrange(jkv.getKey().getBytes(), 0L, -1L);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					retList.add(new JKeyValue<String, Object>(kvList.get(index++).getKey(), obj));
				}
				return retList;
			}
			
		}, keysArray);
		Map<String, List<byte[]>> retMap = new HashMap<String, List<byte[]>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			// The check is on ArrayList, not List, so a reply of any other List implementation is
			// dropped too.
			if(ret.getValue() != null && ret.getValue() instanceof ArrayList){
				retMap.put(ret.getKey(), (List<byte[]>) ret.getValue());
			}
			
		}
		return retMap;
	}
	
	/**
	 * String version of miltiLrangeAll with the same whole-list range and ArrayList filter.
	 */
	public static Map<String, List<String>> miltiLrangeStrAll(JedisClusterBSJ jc, List<String> keys) throws Exception{
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					pipeline.lrange(jkv.getKey(), 0L, -1L);
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					retList.add(new JKeyValue<String, Object>(kvList.get(index++).getKey(), obj));
				}
				return retList;
			}
			
		}, keysArray);
		Map<String, List<String>> retMap = new HashMap<String, List<String>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null && ret.getValue() instanceof ArrayList){
				retMap.put(ret.getKey(), (List<String>) ret.getValue());
			}
			
		}
		return retMap;
	}
	
	
	/**
	 * Runs a script per key through evalshaByte and keeps replies that are lists of byte arrays. A
	 * byte[] or String reply is logged and left out, as is any other type, null included.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, List<byte[]>> eEvalLrangeAndDel(JedisClusterBSJ jc,final String script, List<RedisEval> kvs) throws Exception{
		List<JKeyValue<String, List<String>>> keys = new ArrayList<JKeyValue<String, List<String>>>();
		int index = 0;
		for(RedisEval redisEval : kvs){
			JKeyValue<String, List<String>> jkeyValue = new JKeyValue<String, List<String>>();
			jkeyValue.setKey(redisEval.getKeys().get(0));
			jkeyValue.setValue(redisEval.getParam());
			jkeyValue.setOrder(index++);
			keys.add(jkeyValue);
		}
		List<JKeyValue<String, ? extends Object>> retObjList = evalshaByte(jc, script, keys);
		if(retObjList instanceof ArrayList<?>){
		}else{
			throw new Exception("evalPipelined内部实现问题，返回的不是ArrayList");
		}
		Map<String, List<byte[]>> retMap = new HashMap<String, List<byte[]>>();
		int retindex = 0;
		for(RedisEval eval : kvs){
			JKeyValue<String, ? extends Object> jKeyValue = retObjList.get(retindex++);
			if(jKeyValue != null){
				Object value = jKeyValue.getValue();
				if(value != null && value instanceof ArrayList){
					List<byte[]> list = (List<byte[]>) value;
					// The map key comes from the returned entry, so each reply is filed under the
					// key it was run with.
					retMap.put(jKeyValue.getKey(), list);
				}else if(value != null && value instanceof byte[]){
					System.out.println("LRANGE操作value类型转换异常，byte数组:"+value+"/对应key："+jKeyValue.getKey());
				}else if(value != null && value instanceof String){
					System.out.println("LRANGE操作value类型转换异常，String:"+value+"/对应key："+jKeyValue.getKey());
				}else{
					System.out.println("LRANGE操作value类型转换异常:"+value+"/对应key："+jKeyValue.getKey());
				}
			}
		}
		return retMap;
	}
	
	/**
	 * Byte-argument variant: each RedisEvalBytes supplies its first key and byte-array params to
	 * evalshaBytes. List replies are kept, a single byte[] reply is wrapped in a one-element list,
	 * and String or other replies are logged and skipped.
	 */
	public static Map<String, List<byte[]>> eEvalBytes(JedisClusterBSJ jc,final String script, List<RedisEvalBytes> kvs) throws Exception{
		List<JKeyValue<String, List<byte[]>>> keys = new ArrayList<JKeyValue<String, List<byte[]>>>();
		int index = 0;
		for(RedisEvalBytes redisEval : kvs){
			JKeyValue<String, List<byte[]>> jkeyValue = new JKeyValue<String, List<byte[]>>();
			jkeyValue.setKey(redisEval.getKeys().get(0));
			jkeyValue.setValue(redisEval.getParam());
			jkeyValue.setOrder(index++);
			keys.add(jkeyValue);
		}
		List<JKeyValue<String, ? extends Object>> retObjList = evalshaBytes(jc, script, keys);
		if(retObjList instanceof ArrayList<?>){
		}else{
			throw new Exception("evalPipelined内部实现问题，返回的不是ArrayList");
		}
		Map<String, List<byte[]>> retMap = new HashMap<String, List<byte[]>>();
		int retindex = 0;
		for(RedisEvalBytes eval : kvs){
			JKeyValue<String, ? extends Object> jKeyValue = retObjList.get(retindex++);
			if(jKeyValue != null){
				Object value = jKeyValue.getValue();
				if(value != null && value instanceof ArrayList){
					List<byte[]> list = (List<byte[]>) value;
					retMap.put(jKeyValue.getKey(), list);
				}else if(value != null && value instanceof byte[]){
					// Wrapping gives every kept key the same List<byte[]> shape: a script
					// returning one bulk string yields a list of size 1.
					byte[] result = (byte[]) value;
					List<byte[]> list = new LinkedList<byte[]>();
					list.add(result);
					retMap.put(jKeyValue.getKey(), list);
				}else if(value != null && value instanceof String){
					System.out.println("LRANGE操作value类型转换异常，String:"+value+"/对应key："+jKeyValue.getKey());
				}else{
					System.out.println("LRANGE操作value类型转换异常:"+value+"/对应key："+jKeyValue.getKey());
				}
			}
		}
		return retMap;
	}
	
	/**
	 * Runs the script per key and returns only the String replies, in the order of the returned
	 * entries. Non-String and null replies are skipped, so the list can be shorter than kvs and a
	 * position no longer identifies its key.
	 */
	public static List<String> eEvalRead(JedisClusterBSJ jc,final String script, List<RedisEval> kvs) throws Exception{
		List<JKeyValue<String, List<String>>> keys = new ArrayList<JKeyValue<String, List<String>>>();
		int index = 0;
		for(RedisEval redisEval : kvs){
			JKeyValue<String, List<String>> jkeyValue = new JKeyValue<String, List<String>>();
			jkeyValue.setKey(redisEval.getKeys().get(0));
			jkeyValue.setValue(redisEval.getParam());
			jkeyValue.setOrder(index++);
			keys.add(jkeyValue);
		}
		List<JKeyValue<String, ? extends Object>> retObjList = evalsha(jc, script, keys);
		if(retObjList instanceof ArrayList<?>){
		}else{
			throw new Exception("evalPipelined内部实现问题，返回的不是ArrayList");
		}
		List<String> retList = new ArrayList<String>();
		int retindex = 0;
		for(RedisEval eval : kvs){
			JKeyValue<String, ? extends Object> jKeyValue = retObjList.get(retindex++);
			if(jKeyValue != null){
				Object value = jKeyValue.getValue();
				if(value != null && value instanceof String){
					String str = (String) value;
					retList.add(str);
				}
			}
		}
		return retList;
	}
	
	/**
	 * Lists field names of many hashes with HKEYS and keeps only non-empty sets, so hashes that do
	 * not exist are absent; hgetAllHkeys instead maps them to empty sets.
	 */
	public static Map<String, Set<String>> mkey(JedisClusterBSJ jc, List<String> keys){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){
			
			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					pipeline.hkeys(jkv.getKey());
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					retList.add(new JKeyValue<String, Object>(kvList.get(index++).getKey(), obj));
				}
				return retList;
			}
			
		}, keysArray);
		Map<String, Set<String>> retMap = new HashMap<String, Set<String>>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			if(ret.getValue() != null && ret.getValue() instanceof Set){
				Set<String> valueSet = (Set<String>) ret.getValue();
				if(valueSet != null && !valueSet.isEmpty()){
					retMap.put(ret.getKey(), valueSet);
				}
			}
			
		}
		return retMap ;
	}
	
	/**
	 * Counts the fields of many hashes with HLEN. A missing hash has length 0 and still appears
	 * with 0, since only replies that are not a Long are dropped.
	 */
	public static Map<String, Long> hlen(JedisClusterBSJ jc, List<String> keys){
		@SuppressWarnings("unchecked")
		JKeyValue<String, Object>[] keysArray = new JKeyValue[keys.size()];
		int index = 0;
		for(String key : keys){
			keysArray[index] = new JKeyValue<String, Object>("", null);
			JKeyValue<String, ?> jkv = keysArray[index];
			jkv.setOrder(index);
			jkv.setKey(key);
			index ++;
		}
		List<JKeyValue<String, ? extends Object>> retList = jc.executeMulti(new JedisExecCallback(){
			
			@SuppressWarnings("unchecked")
			@Override
			public ArrayList<JKeyValue<String, ? extends Object>> run(
					Jedis jedis, List<JKeyValue<String, ? extends Object>> kvList) {
				Pipeline pipeline = jedis.pipelined();
				for(JKeyValue<String, ? extends Object> jkv : kvList){
					pipeline.hlen(jkv.getKey());
				}
				List<Object> retObjList = pipeline.syncAndReturnAll();
				ArrayList<JKeyValue<String, ? extends Object>> retList = new ArrayList<JKeyValue<String, ? extends Object>>();
				int index = 0;
				for(Object obj : retObjList){
					retList.add(new JKeyValue<String, Object>(kvList.get(index++).getKey(), obj));
				}
				return retList;
			}
			
		}, keysArray);
		Map<String, Long> retMap = new HashMap<String, Long>();
		for(JKeyValue<String, ? extends Object> ret : retList){
			Object value = ret.getValue();
			if(value != null && value instanceof Long){
				retMap.put(ret.getKey(), (Long) value);
			}
			
		}
		return retMap ;
	}
	
}
