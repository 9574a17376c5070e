/*
 * Carries one start-to-stop report about NOx values for a vehicle and converts it to and from a
 * flat byte array. The layout is a four-byte uuid length and the uuid bytes, followed by twelve
 * eight-byte values in network byte order. The first eleven serialized fields mirror the mileage
 * report, with drivingMileage in the slot used there for dailyMileage, and the two NOx averages
 * are appended last. changeBytes and changeObj must change together whenever a field is added or
 * moved.
 */
package com.galravio.obd.common.storage.dto;

import com.galravio.tools.ConvUntil;
import com.galravio.tools.SerializeChange;

import lombok.Data;

/**
 * With no constructor declared, the class has only the implicit no-arg one, so instances start
 * with a null uuid and zeroed numbers until the setters or changeObj fill them.
 */
@Data
public class ReportNoxUnqualifiedDto {
	
	private String uuid;                        //汇报记录UUID      serial=1 type=String
	
	private long vehicleId;                     //车辆id           serial=2 type=long
	
	private double beginLon;                    //启车经度          serial=3 type=double
	
	private double beginLat;                    //启车纬度          serial=4 type=double
	
	private double beginMileage;                //启车总里程     单位：km  serial=5 type=double
	
	private long beginTime;                     //启车时间          serial=6 type=long
	
	private double drivingMileage;              //行驶里程      单位：km    serial=7 type=double
	
	private double endLon;                      //停车经度          serial=8 type=double
	
	private double endLat;                      //停车纬度          serial=9 type=double
	
	private double endMileage;                  //停车总里程      单位：km  serial=10 type=double
	
	private long endTime;                       //停车时间            serial=11 type=long
	
	private double beginAverageNoxSrcDown;      //启车平均氮氧化物排放值或nox下游百分比      serial=12 type=double
	
	private double endAverageNoxSrcDown;        //停车平均氮氧化物排放值或nox下游百分比      serial=13 type=double
	
	
	/**
	 * @description 根据成员变量生成序列化方法代码
	 *	@param args
	 */
	public static void main(String[] args){
		// Not used by changeBytes or changeObj; it only hands an empty instance and a source path
		// to SerializeChange.createMethods.
		ReportNoxUnqualifiedDto runStopData = new ReportNoxUnqualifiedDto();
		SerializeChange.createMethods(runStopData, "C:\\Users\\devuser\\Desktop\\product\\obdPlatform\\obd-common-storage\\src\\main\\java\\com\\bsj\\obd\\common\\storage\\dto\\ReportNoxUnqualifiedDto.java");
		
		
	}
	
	
	/**
	 * uuid must be set first, since getBytes on a null uuid throws NullPointerException. The
	 * string is encoded with the platform default charset.
	 */
	public byte[] changeBytes(){
		byte[] uuidB = this.uuid.getBytes();
		
		int len = 0;
		// The size is a four-byte prefix, plus the uuid bytes, plus twelve eight-byte values. For
		// example, a 36-character ASCII uuid gives 4 + 36 + 96 = 136 bytes.
		len = len +
				+4 + uuidB.length  +
				+8 + +8 + +8 +8 +8+
				+ +8 +8 +8 +8+8+
				+8 +8;
		byte[] reBuff = new byte[len];
		
		int index = 0;
		
		int uuidBLen = uuidB.length;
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
		ConvUntil.setDoubleNetOrder(reBuff, index, this.drivingMileage);//A-2B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.endLon);//A-2B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.endLat);//A-2B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.endMileage);//A-2B-1
		index = index + 8;
		ConvUntil.setLongNetOrder(reBuff, index, this.endTime);//A-5B-1
		index = index + 8;
		// The two NOx averages follow endTime, so a reader that knows only the mileage layout
		// would stop before them.
		ConvUntil.setDoubleNetOrder(reBuff, index, this.beginAverageNoxSrcDown);//A-2B-1
		index = index + 8;
		ConvUntil.setDoubleNetOrder(reBuff, index, this.endAverageNoxSrcDown);//A-2B-1
		index = index + 8;
				
		return reBuff;
	}
	
	/**
	 * Expects a buffer laid out by changeBytes. An oversized prefix makes System.arraycopy throw
	 * IndexOutOfBoundsException, and a negative one makes the array allocation throw
	 * NegativeArraySizeException.
	 */
	public void changeObj(byte[] vBuff){
		int index = 0;
		
		int uuidBLen = ConvUntil.getIntNetOrder(vBuff, index);
		index = index + 4;
		byte[] uuidB = new byte[uuidBLen];
		System.arraycopy(vBuff, index, uuidB, 0, uuidBLen);
		index = index + uuidBLen;
		// Decoding uses the default charset, so the round trip restores the same uuid only when
		// both sides share that charset.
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
		this.drivingMileage = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endLon = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endLat = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endMileage = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endTime = ConvUntil.getLongNetOrder(vBuff, index);//A-5B-2
		index = index + 8;
		this.beginAverageNoxSrcDown = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
		this.endAverageNoxSrcDown = ConvUntil.getDoubleNetOrder(vBuff, index);//A-2B-2
		index = index + 8;
	}
	
	
}
