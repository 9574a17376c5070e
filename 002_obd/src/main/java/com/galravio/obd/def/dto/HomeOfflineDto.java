/*
 * Describes one offline vehicle for the home page: its id, plate, organization, an offline time
 * string and an offline duration in seconds. It can be built empty and filled by setters, or built
 * with all five values at once. Lombok generates toString, equals and hashCode over every field.
 */
package com.galravio.obd.def.dto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class HomeOfflineDto {
    private Long vehicleId;
    private String plate;
    private String organizationName;
    /**
     * Stored as text, separate from offlineSeconds; the class does not keep the two consistent.
     */
    private String offlineTime;
    /**
     * Primitive long, so it defaults to 0 when built by the no-argument constructor.
     */
    private long offlineSeconds;

    public Long getVehicleId() {
        return vehicleId;
    }

    public String getPlate() {
        return plate;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getOfflineTime() {
        return offlineTime;
    }

    public long getOfflineSeconds() {
        return offlineSeconds;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setOfflineTime(String offlineTime) {
        this.offlineTime = offlineTime;
    }

    public void setOfflineSeconds(long offlineSeconds) {
        this.offlineSeconds = offlineSeconds;
    }

    public HomeOfflineDto() {
    }

    /**
     * Arguments are assigned in declaration order: vehicleId, plate, organizationName,
     * offlineTime, offlineSeconds.
     */
    public HomeOfflineDto(Long vehicleId, String plate, String organizationName, String offlineTime, long offlineSeconds) {
        this.vehicleId = vehicleId;
        this.plate = plate;
        this.organizationName = organizationName;
        this.offlineTime = offlineTime;
        this.offlineSeconds = offlineSeconds;
    }
}
