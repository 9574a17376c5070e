/*
 * Finds where a host sits in a server list by scanning it.
 */
package com.galravio.obd.common.storage.util;

public class ReportUtil{

	
	/**
	 * 返回host在serverArr中最后一次出现的下标，找不到返回-1
	 */
	public static int getServerFlag(String[] serverArr, String host) {
		int flag = -1;
		for (int i = 0; i < serverArr.length; i++) {
			// A null element in serverArr throws here.
			if(serverArr[i].equals(host)){
				flag = i;
			}
		}
		return flag;
	}
	
	
	

}
