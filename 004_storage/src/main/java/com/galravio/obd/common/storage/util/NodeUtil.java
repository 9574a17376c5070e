/*
 * Gives a storage path and a hash bucket for a vehicle id; the path is one constant for any id.
 */
package com.galravio.obd.common.storage.util;

import com.galravio.obd.common.storage.constant.StorageConstant;

public class NodeUtil {
	
	private static final int NODE_NUM = 3;
	public static final int MILEAGE_HASH_COUNT = 500;
	
	public static String getCurNodePath(long vehicleId){
		
		return StorageConstant.OBD_DATA_PATH;
		
	}
	
	public static long getHashKeySuffix(long vehicleId){
		
		// For example, id 1234 gives bucket 234. A negative id gives a negative remainder.
		return vehicleId % MILEAGE_HASH_COUNT;
		
	}

	
}
