/*
 * Holds one vehicle sample bound for the data server as scaled integers, and packs it into or
 * unpacks it from a fixed 77-byte network-order record. The five-argument constructor fills the
 * fields from vehicle info, an OBD data flow and optional supply data, multiplying readings by
 * 100, coordinates by 1E06 and mileage by 1000. changeBytes writes the fields in a fixed order
 * that changeObj reads back in the same order, so the two methods must change together.
 * TransferDataDto turns the scaled values back into decimals.
 */
package com.galravio.obd.handleData;

import com.galravio.obd.gateway.baseInfo.GWVehicleInfo;
import com.galravio.obd.gateway.common.ObdDataFlow;
import com.galravio.obd.gateway.common.SupplyData;
import com.galravio.tools.ConvUntil;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

/**
 * 传输给数据服的数据, 更改此类同步修改{@link TransferDataDto DTO}类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TransferData implements Cloneable {

    private long vehicleId;            //车辆ID
    private int organizationId;        //车辆所属组织ID
    private byte vehicleType;     //车辆所属类型
    private int reactor;               //储液罐液位
    private int urea;                  //加总尿素量
    private int ureaInjection;         //尿素喷射量
    private int tankLevel;             //油箱液位
    private int tFC;          //车辆油耗
    private int lon;                   //GPS经度
    private int lat;                   //GPS纬度
    private int speed;                 //车速
    private double mileage;                 //里程
    private long locationTime;         //定位时间
    private long recvTime;             //数据上传时间
    private int scrUp;                 //SCR上游NOx传感器输出值
    private int scrDown;               //SCR下游NOx传感器输出值
    private int ureaBox;                //尿素箱ID

    public byte[] changeBytes() {
        // 77 is the exact sum of the field widths: 8+4+1, then six 4-byte ints, two 8-byte times
        // and six more 4-byte ints; adding a field means growing this size and matching the
        // offsets in changeObj.
        byte[] bytes = new byte[77];
        int offSet = 0;
        ConvUntil.setLongNetOrder(bytes, offSet, vehicleId);
        offSet += 8;
        ConvUntil.setIntNetOrder(bytes, offSet, organizationId);
        offSet += 4;
        // vehicleType takes a single byte, so every later field starts at an odd offset rather
        // than on a 4-byte boundary.
        bytes[offSet] = vehicleType;
        offSet++;
        ConvUntil.setIntNetOrder(bytes, offSet, urea);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, tankLevel);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, lon);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, lat);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, speed);
        offSet += 4;
        // Mileage goes out as mileage×10 in 4 bytes, read back unsigned; e.g. 12345.0 becomes 123450.
        ConvUntil.setIntNetOrder(bytes, offSet, (long) (mileage * 10));
        offSet += 4;
        // Both timestamps take a full 8 bytes, unlike the 4-byte readings around them.
        ConvUntil.setLongNetOrder(bytes, offSet, locationTime);
        offSet += 8;
        ConvUntil.setLongNetOrder(bytes, offSet, recvTime);
        offSet += 8;
        ConvUntil.setIntNetOrder(bytes, offSet, ureaInjection);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, reactor);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, tFC);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, scrUp);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, scrDown);
        offSet += 4;
        ConvUntil.setIntNetOrder(bytes, offSet, ureaBox);
        offSet += 4;
        return bytes;
    }

    /**
     * Reads from offset 0 in exactly the order changeBytes writes, so it expects at least 77 bytes
     * laid out by that method.
     */
    public void changeObj(byte[] bytes) {
        int offSet = 0;
        this.vehicleId = ConvUntil.getLongNetOrder(bytes, offSet);
        offSet += 8;
        this.organizationId = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.vehicleType = bytes[offSet];
        offSet++;
        this.urea = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.tankLevel = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.lon = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.lat = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.speed = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        // The masked value is a long and is divided by 10 as a long before widening to double, so
        // tenths are dropped: 123455 reads back as 12345.0.
        this.mileage = (ConvUntil.getIntNetOrder(bytes, offSet) & 0xFFFFFFFFL) / 10;
        offSet += 4;
        this.locationTime = ConvUntil.getLongNetOrder(bytes, offSet);
        offSet += 8;
        this.recvTime = ConvUntil.getLongNetOrder(bytes, offSet);
        offSet += 8;
        this.ureaInjection = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.reactor = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.tFC = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.scrUp = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.scrDown = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
        this.ureaBox = ConvUntil.getIntNetOrder(bytes, offSet);
        offSet += 4;
    }

    @Override
    public TransferData clone() {
        try {
            return (TransferData) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Any field not assigned here keeps its default of zero.
     */
    public TransferData(GWVehicleInfo vehicle, ObdDataFlow obdDataFlow, long time, SupplyData supplyData, long revTime) {
        this.vehicleId = vehicle.getVehicleId();
        this.organizationId = vehicle.getOrganizationId();
        // The type is turned into text and parsed, so a value outside -128..127 makes parseByte
        // throw NumberFormatException.
        this.vehicleType = Byte.parseByte("" + vehicle.getVehicleType());
        // ureaBox stays 0 when the box ID is null or empty; a non-numeric ID makes parseInt throw.
        if (StringUtils.isNotEmpty(vehicle.getUreaBox())) {
            this.ureaBox = Integer.parseInt(vehicle.getUreaBox());
        }
        this.reactor = (int) (obdDataFlow.getReactor() * 100.0);
        // Without supply data, urea, ureaInjection and tFC stay 0.
        if (supplyData != null) {
            this.urea = (int) (supplyData.getUreaTotal() * 100L);
            this.ureaInjection = (int) (supplyData.getUreaInjection() * 100.0);
            this.tFC = (int) (supplyData.getTFC() * 100.0);
        }
        this.tankLevel = (int) (obdDataFlow.getTankLevel() * 100.0);
        // Coordinates become millionths truncated toward zero by the int cast, e.g. 116.5 becomes
        // 116500000.
        this.lon = (int) (obdDataFlow.getLon() * 1E06);
        this.lat = (int) (obdDataFlow.getLat() * 1E06);
        this.speed = obdDataFlow.getSpeed();
        // Mileage is scaled by 1000 and cut to a whole number before landing in the double field,
        // e.g. 12.3456 becomes 12345.0.
        this.mileage = (long) (obdDataFlow.getMileage() * 1000.0);
        this.locationTime = time;
        this.recvTime = revTime;
        this.scrUp = (int) (obdDataFlow.getScrUp() * 100.0);
        this.scrDown = (int) (obdDataFlow.getScrDown() * 100.0);
    }

}
