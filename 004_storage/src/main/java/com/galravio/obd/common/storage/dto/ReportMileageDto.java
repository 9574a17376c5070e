/*
 * Carries one start-to-stop mileage report for a vehicle and converts it to and from a flat byte
 * array. changeBytes writes a four-byte uuid length, then the uuid bytes, then ten eight-byte
 * values in network byte order through ConvUntil. changeObj reads the same sequence back into this
 * instance, so both methods must keep the same field order and widths. organizationId lives only
 * in memory: neither method writes or reads it.
 */
package com.galravio.obd.common.storage.dto;

import com.galravio.tools.ConvUntil;
import com.galravio.tools.SerializeChange;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ReportMileageDto{

	private String uuid;                        //汇报记录UUID      serial=1 type=String
	
	private int organizationId;                 //所属机构（不参与序列化）
	
	private long vehicleId;                     //车辆id           serial=2 type=long
	
	private double beginLon;                    //启车经度          serial=3 type=double
	
	private double beginLat;                    //启车纬度          serial=4 type=double
	
	private double beginMileage;                //启车总里程     单位：km  serial=5 type=double
	
	private long beginTime;                     //启车时间          serial=6 type=long
	
	private double dailyMileage;                 //当日行驶总里程      单位：km    serial=7 type=double
	
	private double endLon;                      //停车经度          serial=8 type=double
	
	private double endLat;                      //停车纬度          serial=9 type=double
	
	private double endMileage;                  //停车总里程      单位：km  serial=10 type=double
	
	private long endTime;                       //停车时间            serial=11 type=long
  
	
	/**
	 * The boxed parameters are unboxed into primitive fields, so passing null for any of them
	 * throws NullPointerException. organizationId is left at 0.
	 */
	public ReportMileageDto(String uuid, long vehicleId, double beginLon, double beginLat, double beginMileage,
			Long beginTime, Double dailyMileage, Double endLon, Double endLat, Double endMileage, Long endTime){
		this.uuid = uuid;
		this.vehicleId = vehicleId;
		this.beginLon = beginLon;
		this.beginLat = beginLat;
		this.beginMileage = beginMileage;
		this.beginTime = beginTime;
		this.dailyMileage = dailyMileage;
		this.endLon = endLon;
		this.endLat = endLat;
		this.endMileage = endMileage;
		this.endTime = endTime;
	}
	
	/**
	 * @description 根据成员变量生成序列化方法代码
	 *	@param args
	 */
	public static void main(String[] args){
		// Not used by changeBytes or changeObj; it only hands an empty instance and a source path
		// to SerializeChange.createMethods.
		ReportMileageDto runStopData = new ReportMileageDto();
		SerializeChange.createMethods(runStopData, "C:\\Users\\devuser\\Desktop\\product\\obdPlatform\\obd-common-storage\\src\\main\\java\\com\\bsj\\obd\\common\\storage\\dto\\ReportMileageDto.java");
		
		
	}
	
	
	/**
	 * uuid must be set first, since getBytes on a null uuid throws NullPointerException. The
	 * string is encoded with the platform default charset.
	 */
	public byte[] changeBytes(){
		byte[] uuidB = this.uuid.getBytes();
		
		int len = 0;
		// The size is a four-byte prefix, plus the uuid bytes, plus ten eight-byte values. For
		// example, a 36-character ASCII uuid gives 4 + 36 + 80 = 120 bytes.
		len = len + 
				+4 + uuidB.length  +
				+8 + +8 +8 +8 +8+ 
				+8 + +8 +8 +8 +8;
		byte[] reBuff = new byte[len];

		int index = 0;
		
		int uuidBLen = uuidB.length;
		// The prefix stores the encoded byte count rather than the character count, because
		// changeObj uses it to size its copy.
		ConvUntil.setIntNetOrder(reBuff, index, uuidBLen);
		index = index + 4;
		System.arraycopy(uuidB, 0, reBuff, index, uuidBLen);
		index = index + uuidBLen;
		ConvUntil.setLongNetOrder(reBuff, index, this.vehicleId);//A-1B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.beginLon);//A-2B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.beginLat);//A-3B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.beginMileage);//A-4B-1
		index = index + 8;
		ConvUntil.setLongNetOrder(reBuff, index, this.beginTime);//A-5B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.dailyMileage);//A-2B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.endLon);//A-2B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.endLat);//A-2B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.endMileage);//A-2B-1
		index = index + 8;
		ConvUntil.setLongNetOrder(reBuff, index, this.endTime);//A-5B-1
		index = index + 8;

				
		return reBuff;
	}

	/**
	 * Expects a buffer laid out by changeBytes. A prefix longer than the remaining data makes
	 * System.arraycopy throw IndexOutOfBoundsException, and a negative prefix makes the array
	 * allocation throw NegativeArraySizeException. Bytes after endTime are ignored.
	 */
	public void changeObj(byte[] vBuff){
		int index = 0;
		
		int uuidBLen = ConvUntil.getIntNetOrder(vBuff, index);
		index = index + 4;
		byte[] uuidB = new byte[uuidBLen];
		System.arraycopy(vBuff, index, uuidB, 0, uuidBLen);
		index = index + uuidBLen;
		// Decoding also uses the default charset, so the uuid comes back unchanged only when both
		// sides share that charset.
		this.uuid = new String(uuidB);
		
		
		this.vehicleId = ConvUntil.getLongNetOrder(vBuff, index);//A-1B-2
		index = index + 8;
		this.beginLon = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.beginLat = ConvUntil.getDoubleNetOrder(vBuff, index);//A-3B-2
		index = index + 8;
		this.beginMileage = ConvUntil.getDoubleNetOrder(vBuff, index);//A-4B-2
		index = index + 8;
		this.beginTime = ConvUntil.getLongNetOrder(vBuff, index);//A-5B-2
		index = index + 8;
		this.dailyMileage = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endLon = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endLat = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endMileage = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endTime = ConvUntil.getLongNetOrder(vBuff, index);//A-5B-2
		index = index + 8;

		
	}
	
	
	
}
