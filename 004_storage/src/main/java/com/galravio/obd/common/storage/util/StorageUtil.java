/*
 * Builds and parses byte frames: head 0x66 0x66, an optional marker 0x5B 0x5D, a 2-byte content
 * length from ConvUntil, the content, then tail 0x0D. doVersionPackage always writes the marker.
 * doAnalyzePackage checks a frame and returns its content, and doAnalyzeVersion only reports
 * whether the marker is present. handleFileBytes scans raw buffers for marked frames and unpacks
 * each one. The two mileage helpers do subtraction and addition through BigDecimalUtil.
 */
package com.galravio.obd.common.storage.util;

import com.galravio.obd.util.BigDecimalUtil;
import com.galravio.tools.ConvUntil;

import java.util.ArrayList;
import java.util.List;

/**
 * 接收文件工具类
 */
public class StorageUtil {
	
	public static final byte[] HEAD_ARR = {0x66, 0x66};
	public static final byte[] TAIL_ARR = {0x0d};
	public static final byte[] VERSION_ARR = {0x5B, 0x5D};
	
	
	/**
	 * 加版本
	 */
	public static byte[] doVersionPackage(byte[] b){
		if(b==null){
			return null;
		}
		int contentLen = b.length;
		// The frame is head 2 + marker 2 + length 2 + content + tail 1 bytes, so 10 content bytes
		// make a 17-byte frame.
		int len = 2+2+2+contentLen+1;
		
		byte[] array = new byte[len];
		
		int i = 0;
		System.arraycopy(HEAD_ARR, 0, array, i,HEAD_ARR.length);
		i += HEAD_ARR.length;
		
		System.arraycopy(VERSION_ARR, 0, array, i,VERSION_ARR.length);
		i += VERSION_ARR.length;
		
		ConvUntil.setShortNetOrder(array, i, contentLen);
		i+=2;
		
		System.arraycopy(b, 0, array, i, contentLen);
		i+=contentLen;
		
		
		array[i++] = TAIL_ARR[0];
		return array;
	}
	
	/**
	 * 拆包
	 * @param bytes
	 * @return
	 * @throws Exception
	 */
	public static byte[] doAnalyzePackage(byte bytes[]) throws Exception{
		if(bytes == null){
			return null;
		}
		boolean flag = false;
		int b=0;
		int len = bytes.length;
		int i = 0;
		// Input shorter than 2 bytes skips the head check.
		if ( i+2 <= len ) {
			b = bytes[i++];
			if ((b != (HEAD_ARR[0] & 0xff)) || (((b = bytes[i++]) != (HEAD_ARR[1] & 0xff)))) {
				throw new Exception("头不对.");
			}
		}
		
		// The marker is optional, and flag records whether it was found so that the length check
		// counts its 2 bytes.
		if ( i+2 <= len ) {
			b = bytes[i];
			//如果是有版本
			if ((b == (VERSION_ARR[0] & 0xff)) && (((b = bytes[i+1]) == (VERSION_ARR[1] & 0xff)))) {
				i+=2;
				flag = true;
			}
			
		}
		
		//长度
		long contentLen =ConvUntil.getShortNetOrder(bytes, i);
		i+=2;
		
		// For example, an unmarked frame with 3 content bytes must be exactly 2+2+3+1 = 8 bytes
		// long.
		if(len!=2+(flag?2:0)+2+contentLen+1){
			throw new Exception("数据长度错误.");
		}
		
		//数据
		int bodyLen = (int)contentLen;
		byte[] bodyArr = new byte[bodyLen];
		System.arraycopy(bytes, i, bodyArr, 0, bodyLen);
		i+=bodyLen;
		
		b = bytes[i++];
		if (b != (TAIL_ARR[0] & 0xff) ) {
			throw new Exception("尾不对.");
		}
		
		return bodyArr;
	}
	
	
	/**
	 * 解析版本
	 * @param bytes
	 * @return
	 * @throws Exception
	 */
	public static int doAnalyzeVersion(byte bytes[]) throws Exception{
		if(bytes == null){
			return 0;
		}
		// Returns 1 when the marker follows the head, and 0 when it does not or when the input is
		// null.
		int version=0;
		int b=0;
		int len = bytes.length;
		int i = 0;
		if ( i+2 <= len ) {
			b = bytes[i++];
			if ((b != (HEAD_ARR[0] & 0xff)) || (((b = bytes[i++]) != (HEAD_ARR[1] & 0xff)))) {
				throw new Exception("头不对.");
			}
		}
		
		if ( i+2 <= len ) {
			b = bytes[i];
			//如果是有版本
			if ((b == (VERSION_ARR[0] & 0xff)) && (((b = bytes[i+1]) == (VERSION_ARR[1] & 0xff)))) {
				version = 1;
				i+=2;
			}
			
		}
		
		return version;
	}
	
	
	public static List<byte[]> handleFileBytes(List<byte[]> hcdQueue) throws Exception{
		
		List<byte[]> result = new ArrayList<byte[]>();
		
		for (byte[] filebs : hcdQueue) {
			// Null and empty buffers are skipped. A buffer can hold several frames, and each one
			// is added in the order found.
			if(filebs == null || filebs.length==0){
				continue;
			}
			// 头+版本+长度共6字节，不足时不可能是完整的包
			for (int i = 0; i + 5 < filebs.length; i++) {
				// Every offset is tried as a frame start, and only frames that carry the marker
				// are unpacked.
				if(filebs[i] == HEAD_ARR[0] && filebs[i+1] == HEAD_ARR[1]){
					//内容长度
					int contentLen=0;
					//0x66 0x66 + 5b 5d +  2长度 + 内容长度
					int len = 0;
					if(filebs[i+2] == VERSION_ARR[0] && filebs[i+3] == VERSION_ARR[1]){
						
						contentLen =ConvUntil.getShortNetOrder(filebs, i+4);
						// len leaves out the tail. With a head at 0 and 4 content bytes, len is
						// 10, the tail must sit at index 10, and 11 bytes are copied.
						len=2+2+2+contentLen;
						if(len > filebs.length){
							continue;
						}
						// A candidate with no tail at the expected place is passed over, and the
						// scan goes on at the next offset.
						if(!(i+len < filebs.length && filebs[i+len] == TAIL_ARR[0])){
							continue;
						}
						byte[] subArr = new byte[len+1];
						System.arraycopy(filebs, i, subArr, 0, len+1);
						
						byte[] analyzeAddr = doAnalyzePackage(subArr);
						
						result.add(analyzeAddr);
				
					}
					
				}
			}
		}
		return result;
		
	}
	
	/**
	 * 里程转换公式：驾驶里程= 结束里程-开始里程
	 */
	public static Double mileageConvertKm(double beginMileage, double endMileage) {
		// Returns end minus begin, so a begin of 100 and an end of 130 give 30.
		return BigDecimalUtil.sub(endMileage,beginMileage);
	}

	/**
	 * 累加行驶里程数
	 */
	public static Double mileageAdd(double oldDrivingMileage,double newDrivingMileage) {
		// Returns the sum of the old and new mileage.
		return BigDecimalUtil.add(oldDrivingMileage, newDrivingMileage);
	}
	
}
