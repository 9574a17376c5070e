package com.galravio.obd.def.dto.currency;

import lombok.Data;

/**
 * @project 分页公共dto
 */
@Data
public class PageDto {
    /**
     * 当前车辆id
     */
    private long vehicleId;
    /**
     * 根据组织查询id
     */
    private int organizationId;
    /**
     * 页大小
     */
    private Integer pageSize;
    /**
     * 页码
     */
    private Integer pageNumber;
}
