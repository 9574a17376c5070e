/*
 * Converts a vehicle track point between its field form and a fixed 33-byte record. transByte
 * packs the fields in a fixed order at fixed offsets, and transObj reads them back from the same
 * offsets, so the two methods must change together. Coordinates, mileage and direction travel as
 * scaled integers, and the time as seconds shifted by a constant. The VehicleViDto constructor
 * fills the fields from another data object.
 */
package com.galravio.obd.gateway.common;

import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.tools.ConvUntil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class TrackInfo {

    /**
     * 车辆Id
     */
    private long vehicleId;

    /**
     * 定位时间
     */
    private Date devTime;

    /**
     * --经度
     */
    private double lon;

    /**
     * 纬度
     */
    private double lat;

    /**
     * --速度
     */
    private int speed;

    /**
     * --实时里程
     */
    private double mileage;

    /**
     * --方向 0-359°
     */
    private double direct;

    /**
     * 是否定位
     */
    private int isPos;

    /**
     * 字节数组
     *
     * @return 轨迹协议包
     */
    public byte[] transByte() {
        // 33 bytes are 8 for the ID, six 4-byte integers (time, longitude, latitude, speed,
        // mileage, direction) and 1 flag byte; adding a field means growing this size and the
        // offsets in transObj.
        byte[] result = new byte[33];
        //车辆ID
        int pos = 0;
        ConvUntil.setLongNetOrder(result, pos, vehicleId);
        pos += 8;

        //轨迹发送时间
        int devTimeSec = 0;
        // A null time is written as 0, which transObj reads as no time, leaving devTime untouched.
        if (this.devTime != null) {
            // 时间从2000开始计数, 所以要减去946656000
            devTimeSec = (int) ((this.devTime.getTime()/1000) & 0xFFFFFFFFL) - 946656000;
        }
        ConvUntil.setIntNetOrder(result, pos, devTimeSec);
        pos += 4;

        //经度
        ConvUntil.setIntNetOrder(result, pos, (int) (lon * 1E6));
        // The longitude above is stored as millionths of a degree, truncated; 116.3971285 becomes
        // 116397128.
        pos += 4;

        //纬度
        ConvUntil.setIntNetOrder(result, pos, (int) (lat * 1E6));
        pos += 4;

        //速度
        ConvUntil.setIntNetOrder(result, pos, speed);
        pos += 4;

        //实时里程
        ConvUntil.setIntNetOrder(result, pos, (long) (mileage * 100));
        pos += 4;

        //方向
        ConvUntil.setIntNetOrder(result, pos, (int) (direct * 100));
        // Mileage and direction above are stored in hundredths, truncated; a direction of 359.5
        // becomes 35950.
        pos += 4;

        //是否定位
        result[pos] = (byte) isPos;
        pos += 1;
        return result;
    }

    /**
     * 自定义数据转对象
     *
     * @param source OBD模块普通轨迹数据
     */
    public void transObj(byte[] source) {
        // Each field is set only if the array holds all its bytes, so a short array leaves later
        // fields at their previous values; pos still advances to keep offsets fixed.
        int pos = 0;
        int len = source.length;
        //车辆ID
        if (pos + 8 <= len) {
            this.vehicleId = ConvUntil.getLongNetOrder(source, pos);
        }
        pos += 8;

        //轨迹发送时间
        if (pos + 4 <= len) {
            long timeSec = ConvUntil.getIntNetOrder(source, pos);
            if (timeSec != 0) {
                // 时间从2000开始计数, 所以要加上946656000
                this.devTime = new Date((timeSec + 946656000) * 1000L);
            }
        }
        pos += 4;

        //经度
        if (pos + 4 <= len) {
            // Dividing by 1E6 undoes the scaling in transByte; 116397128 gives 116.397128.
            this.lon = ConvUntil.getIntNetOrder(source, pos) * 1D / 1E6;
        }
        pos += 4;

        //纬度
        if (pos + 4 <= len) {
            this.lat = ConvUntil.getIntNetOrder(source, pos) * 1D / 1E6;
        }
        pos += 4;

        //速度
        if (pos + 4 <= len) {
            this.speed = ConvUntil.getIntNetOrder(source, pos);
        }
        pos += 4;

        //实时里程
        if (pos + 4 <= len) {
            this.mileage = ConvUntil.getIntNetOrder(source, pos) * 1D / 100;
        }
        pos += 4;

        //方向
        if (pos + 4 <= len) {
            this.direct = ConvUntil.getIntNetOrder(source, pos) * 1D / 100;
        }
        pos += 4;

        //是否定位
        if (pos + 1 <= len) {
            // The flag is read as a signed byte, so values above 127 come back negative.
            this.isPos = source[pos];
        }
        pos += 1;
    }


    public TrackInfo(VehicleViDto viDto){
        this.vehicleId = viDto.getVehicleId();
        // Date takes locationTime as milliseconds since the epoch.
        this.devTime = new Date(viDto.getLocationTime());
        this.lon = viDto.getLon();
        this.lat = viDto.getLat();
        this.speed = viDto.getSpeed();
        this.mileage = viDto.getMileage();
        this.direct = viDto.getDirect();
        this.isPos = viDto.getIsPos();
    }
}
