/*
 * Holds the filter values for an expired or offline vehicle lookup (expiry and offline timestamps,
 * an offline flag, a state and an activation range) on top of the paging fields inherited from
 * PageDto, with accessors generated by Lombok @Data.
 */
package com.galravio.obd.def.dto.currency;

import lombok.Data;

/**
 * @project 车辆过期dto
 */
@Data
public class ExpireVehDto extends PageDto {
    /**
     * 查询车辆过期, 时间戳
     */
    private long expireTime;
    /**
     * 是否已离线
     */
    private Integer isState;
    /**
     * 查询车辆离线, 时间戳
     */
    private long offlineTime;
    /**
     * 车辆状态
     */
    private String vehicleState;
    /**
     * 查询激活时间（开始、结束）
     */
    private String activationTmeStart;
    /**
     * Pairs with activationTmeStart to bound the activation time; both are strings, so their
     * format is set by whoever fills them.
     */
    private String activationTmeEnd;

    /**
     * Sets only this class's fields; inherited vehicleId and organizationId stay 0 and pageSize
     * and pageNumber stay null until their setters are called.
     */
    public ExpireVehDto(long expireTime, Integer isState, long offlineTime, String vehicleState, String activationTmeStart, String activationTmeEnd) {
        this.expireTime = expireTime;
        this.isState = isState;
        this.offlineTime = offlineTime;
        this.vehicleState = vehicleState;
        this.activationTmeStart = activationTmeStart;
        this.activationTmeEnd = activationTmeEnd;
    }
    public ExpireVehDto() {
    }
}
