/*
 * Track point view built from a TrackInfo. The device time becomes text, a speed of 99999 becomes
 * a dash, and coordinates, mileage, heading and the positioning flag are copied. One constructor
 * also sets the plate and organization name passed alongside the point, plus the vehicle id; the
 * other leaves these at their defaults.
 */
package com.galravio.obd.vo;

import com.galravio.obd.gateway.common.TrackInfo;
import com.galravio.tools.DateUntil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TrackInfoVo {
    private long vehicleId;
    private String plate;
    private String groupName;
    private String devTime;
    private double lon;
    private double lat;
    private String speed;
    private double mileage;
    private double direct;
    private int isPos;
    private int isStop;

    public TrackInfoVo(TrackInfo trackInfo,String plate,String organizationName) {
        this.devTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", trackInfo.getDevTime());
        this.plate = plate;
        this.vehicleId = trackInfo.getVehicleId();
        this.lon = trackInfo.getLon();
        this.lat = trackInfo.getLat();
        // A speed equal to 99999 is stored as "-"; any other value becomes its string form through
        // concatenation with an empty string.
        this.speed = trackInfo.getSpeed() == 99999 ? "-" : trackInfo.getSpeed() + "";
        this.mileage = trackInfo.getMileage();
        this.groupName = organizationName;
        this.direct = trackInfo.getDirect();
        this.isPos = trackInfo.getIsPos();
    }

    /**
     * Here vehicleId stays 0 and plate and groupName stay null until a setter fills them; isStop
     * is set by neither constructor and keeps its default 0.
     */
    public TrackInfoVo(TrackInfo trackInfo) {
        this.devTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", trackInfo.getDevTime());
        this.lon = trackInfo.getLon();
        this.lat = trackInfo.getLat();
        this.speed = trackInfo.getSpeed() == 99999 ? "-" : trackInfo.getSpeed() + "";
        this.mileage = trackInfo.getMileage();
        this.direct = trackInfo.getDirect();
        this.isPos = trackInfo.getIsPos();
    }
}
