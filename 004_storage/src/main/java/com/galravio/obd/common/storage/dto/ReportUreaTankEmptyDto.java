/*
 * Holds one urea-tank-empty report record and converts it to and from a flat byte layout: a 4-byte
 * key length, the key bytes, then twelve 8-byte fields in a fixed order. changeBytes and changeObj
 * must keep the same field order and widths, because the bytes carry no field tags. Lombok @Data
 * supplies the accessors, and @NoArgsConstructor supplies the blank instance that changeObj fills.
 */
package com.galravio.obd.common.storage.dto;

import com.galravio.tools.ConvUntil;
import com.galravio.tools.SerializeChange;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ReportUreaTankEmptyDto {
  /**key值*/
  private String uuid;
  /**车机号*/
  private long vehicleId;
  /**开始经度*/
  private double beginLon;
  /**开始纬度*/
  private double beginLat;
  /**开始里程*/
  private double beginMileage;
  /**开始时间*/
  private long beginTime;
  /**期间行驶里程*/
  private double drivingMileage;
  /**结束经度*/
  private double endLon;
  /**结束纬度*/
  private double endLat;
  /**结束里程*/
  private double endMileage;
  /**结束时间*/
  private long endTime;
  /**开始尿素液位*/
  private double beginUreaTankLevel;
  /**结束尿素液位*/
  private double endUreaTankLevel;

  
  /**
   * Sets every field except the two urea tank levels, which stay 0.0 until their setters are
   * called; the boxed Long and Double arguments must be non-null, or unboxing throws
   * NullPointerException.
   */
  public ReportUreaTankEmptyDto(String uuid,long vehicleId,double beginLon,double beginLat,double beginMileage,Long beginTime,Double drivingMileage,Double endLon,Double endLat,Double endMileage,Long endTime) {
    this.uuid=uuid;
    this.vehicleId=vehicleId;
    this.beginLon = beginLon;
    this.beginLat=beginLat;
    this.beginMileage=beginMileage;
    this.beginTime=beginTime;
    this.drivingMileage=drivingMileage;
    this.endLon=endLon;
    this.endLat=endLat;
    this.endMileage=endMileage;
    this.endTime=endTime;
  }
 
  /**
   * 结构体类转字节
   * @return
   */
  public byte[] changeBytes(){
    // The key is encoded with the platform default charset, and changeObj decodes it with the same
    // default, so both ends need matching default charsets for non-ASCII keys.
    byte[] uuidBuff = uuid.getBytes();
    // The size is 4, plus the key length, plus 96 bytes for the twelve fixed fields; a 3-byte key
    // such as "abc" gives 103 bytes.
    byte[] bytes = new byte[ 4+uuidBuff.length+8+8+8+8+8+8+8+8+8+8+8+8 ];
    int index = 0;
    int keyLen= uuidBuff.length;
    // The length prefix tells changeObj where the key ends and the fixed fields begin.
    ConvUntil.setIntNetOrder(bytes, index, keyLen);
    index += 4;
    System.arraycopy(uuidBuff, 0, bytes, index, keyLen);
    index += keyLen;
    ConvUntil.setLongNetOrder(bytes, index, vehicleId);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, beginLon);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, beginLat);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, beginMileage);
    index += 8;
    ConvUntil.setLongNetOrder(bytes, index, beginTime);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, drivingMileage);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, endLon);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, endLat);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, endMileage);
    index += 8;
    ConvUntil.setLongNetOrder(bytes, index, endTime);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, beginUreaTankLevel);
    index += 8;
    ConvUntil.setDoubleNetOrder(bytes, index, endUreaTankLevel);
    index += 8;  
    return bytes;
  }
  
  /**
   * 字节转结构体类
   * @param data
   */
  public void changeObj(byte[] data){
    int index  = 0;
    // Reads back in exactly the order changeBytes writes; data must hold at least 4 + keyLen + 96
    // bytes for every field to be read.
    int  keyLen = ConvUntil.getIntNetOrder(data, index);
    index += 4;
    byte [] keyBuff = new byte[keyLen];
    System.arraycopy(data, index, keyBuff, 0, keyLen);
    index +=keyLen;
    uuid=new String(keyBuff);
    vehicleId = ConvUntil.getLongNetOrder(data, index);
    index += 8;
    beginLon = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
    beginLat = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
    beginMileage = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
    beginTime = ConvUntil.getLongNetOrder(data, index);
    index += 8;
    drivingMileage = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
    endLon = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
    endLat = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
    endMileage = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
    endTime = ConvUntil.getLongNetOrder(data, index);
    index += 8;
    beginUreaTankLevel = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
    endUreaTankLevel = ConvUntil.getDoubleNetOrder(data, index);
    index += 8;
 } 
  
  public static void main(String[] args) {
    ReportUreaTankEmptyDto runStopData = new ReportUreaTankEmptyDto();
    SerializeChange.createMethods(runStopData,"C:\\Users\\developer\\Desktop\\product\\obdPlatform\\obd-common-storage\\src\\main\\java\\com\\bsj\\obd\\common\\storage\\dto\\ReportUreaTankEmptyDto.java");
  }
}
