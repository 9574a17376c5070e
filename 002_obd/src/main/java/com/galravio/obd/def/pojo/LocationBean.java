/*
 * Holds a latitude and longitude pair with an optional geohash string, with Lombok-generated
 * accessors and equality.
 */
package com.galravio.obd.def.pojo;

import lombok.Data;

@Data
public class LocationBean {

    /**
     * The constructors and setters never check coordinates against these bounds.
     */
    public static final double MIN_LAT = -90;
    public static final double MAX_LAT = 90;
    public static final double MIN_LNG = -180;
    public static final double MAX_LNG = 180;
    private double lat;
    private double lng;
    private String geoHash;

    public LocationBean() {

    }

    /**
     * geoHash stays null with this constructor.
     */
    public LocationBean(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * geoHash is stored as given, not derived from lat and lng.
     */
    public LocationBean(double lat, double lng, String geoHash) {
        this.lat = lat;
        this.lng = lng;
        this.geoHash = geoHash;
    }

}
