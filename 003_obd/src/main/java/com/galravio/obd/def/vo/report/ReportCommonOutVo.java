/*
 * Organization, vehicle and device identity fields shared by report rows, with Lombok-generated
 * accessors.
 */
package com.galravio.obd.def.vo.report;

import lombok.Data;

@Data
public class ReportCommonOutVo {
    private Integer organizationId;
    private String organizationName;
    private Long vehicleId;
    private String plate;
    private String equipmentNumber;
    private String vin;
    private Integer vehicleType;
}
