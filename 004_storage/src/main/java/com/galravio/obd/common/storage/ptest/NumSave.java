/*
 * Keeps named long counters in one static map shared by the whole process. add accumulates, set
 * overwrites and get reads, and each runs under a lock on that map, so a lookup and its update are
 * never interleaved with another caller's.
 */
package com.galravio.obd.common.storage.ptest;

import java.util.HashMap;
import java.util.Map;

public class NumSave {
	static class Data {
		long num;
		
		public long getNum() {
			return num;
		}

		public void setNum(long num) {
			this.num = num;
		}

		public Data(long num) {
			this.num = num;
		}
		
		public void add(long num) {
			this.num = this.num + num;
		}
	}
	
	static Map<String,Data> map = new HashMap<>();
	
	public static void add(String key,long num) {
		synchronized (map) {
			Data d = map.get(key);
			if(d == null) {
				map.put(key, new Data(num));
			}else {
				d.add(num);
			}
		}
	}
	
	public static long get(String key) {
		synchronized (map) {
			Data d = map.get(key);
			if(d == null) {
				// A key that was never added or set reads as 0, the same as a real counter holding
				// 0.
				return 0;
			}
			return d.getNum();
		}
	}
	
	public static void set(String key,long num) {
		synchronized (map) {
			Data d = map.get(key);
			if(d == null) {
				map.put(key, new Data(num));
			}else {
				d.setNum(num);
			}
		}
	}
}
