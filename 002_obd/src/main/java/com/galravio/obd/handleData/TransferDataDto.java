/*
 * Holds a vehicle sample in decimal units, filled from a TransferData by dataConvert, which
 * divides each scaled integer back down. Several fields are renamed on the way: tFC becomes
 * oilConsume, scrDown becomes noxSrcDown and reactor becomes ureaTankLevel.
 */
package com.galravio.obd.handleData;

import com.galravio.tools.SerializeChange;

import lombok.Data;

/**
 * 传输给数据服的数据
 */
@Data
public class TransferDataDto implements Cloneable {

    private long vehicleId;            //车辆ID
    private int organizationId;        //车辆所属组织ID
    private byte vehicleType;     //车辆所属类型
    private double urea;                  //加总尿素量
    private double noxSrcDown;
    private double oilConsume;             //车辆油耗
    private double lon;                   //GPS经度
    private double lat;                   //GPS纬度
    private int speed;                 //车速
    private double mileage;                 //里程
    private long locationTime;         //定位时间
    private long recvTime;             //数据上传时间
    private double ureaTankLevel;
    private int ureaBox;

    @Override
    public TransferDataDto clone() {
        try {
            return (TransferDataDto) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Hundredths are divided by 100.0 and coordinates by 1000000D, so the division is done in
     * floating point; e.g. urea 1234 becomes 12.34 and lon 116500000 becomes 116.5.
     */
    public void dataConvert(TransferData transferData) {
        this.vehicleId = transferData.getVehicleId();            //车辆ID
        this.organizationId = transferData.getOrganizationId();        //车辆所属组织ID
        this.vehicleType = transferData.getVehicleType();     //车辆所属类型
        this.urea = transferData.getUrea() / 100.0;                  //加总尿素量
        this.oilConsume = transferData.getTFC() / 100.0;
        this.lon = transferData.getLon() / 1000000D;                   //GPS经度
        this.lat = transferData.getLat() / 1000000D;                   //GPS纬度
        this.speed = transferData.getSpeed();                 //车速
        // getMileage returns a double, so dividing by 1000 keeps the fraction: 12345.0 becomes
        // 12.345.
        this.mileage = transferData.getMileage() / 1000;                 //里程
        this.locationTime = transferData.getLocationTime();         //定位时间
        this.recvTime = transferData.getRecvTime();             //数据上传时间
        this.noxSrcDown = transferData.getScrDown() / 100.0;
        // ureaTankLevel is taken from reactor, not from tankLevel.
        this.ureaTankLevel = transferData.getReactor() / 100.0;
        this.ureaBox = transferData.getUreaBox();
    }

    public static void main(String[] args) {
        TransferDataDto transferDataDto = new TransferDataDto();
        SerializeChange.createMethods(transferDataDto, "C:\\Users\\devuser\\Desktop\\product\\obdPlatform\\obd-common\\src\\main\\java\\com\\bsj\\obd\\handleData\\TransferDataDto.java");
    }
}
