/*
 * Holds the shared report query fields; the vehicle and organization ids may be null, while the
 * page fields default to 0.
 */
package com.galravio.obd.def.dto.report;

import lombok.Data;

@Data
public class ReportQueryInDto {
    /**
     * 当前车Id
     */
    private Long vehicleId;
    /**
     * 组织Id
     */
    private Integer organizationId;
    /**
     * 页码
     */
    private int pageNumber;
    /**
     * 页大小
     */
    private int pageSize;

}
