/*
 * One row of a NOx emission ranking, holding the vehicle, its organization, the emission figure,
 * plus a time label, a mileage and start and end mileages. Lombok generates toString, equals and
 * hashCode over all nine fields.
 */
package com.galravio.obd.def.dto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class HomeNoxRankDto {
    private Integer organizationId;
    private String organizationName;
    private String plate;
    /**
     * Unlike the other boxed fields, which stay null until set, the emission figure starts at 0,
     * so an unfilled row reads as zero emission.
     */
    private Double noxEmissionCount = 0d;
    private Long vehicleId;
    private String plyTime;
    /**
     * Nothing in this class links plyMileage to startMil and endMil; each is set on its own.
     */
    private Double plyMileage;
    private Double startMil;
    private Double endMil;

    public Integer getOrganizationId() {
        return organizationId;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public String getPlate() {
        return plate;
    }

    public Double getNoxEmissionCount() {
        return noxEmissionCount;
    }

    public Long getVehicleId() {
        return vehicleId;
    }

    public String getPlyTime() {
        return plyTime;
    }

    public Double getPlyMileage() {
        return plyMileage;
    }

    public Double getStartMil() {
        return startMil;
    }

    public Double getEndMil() {
        return endMil;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setNoxEmissionCount(Double noxEmissionCount) {
        this.noxEmissionCount = noxEmissionCount;
    }

    public void setVehicleId(Long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void setPlyTime(String plyTime) {
        this.plyTime = plyTime;
    }

    public void setPlyMileage(Double plyMileage) {
        this.plyMileage = plyMileage;
    }

    public void setStartMil(Double startMil) {
        this.startMil = startMil;
    }

    public void setEndMil(Double endMil) {
        this.endMil = endMil;
    }
}
