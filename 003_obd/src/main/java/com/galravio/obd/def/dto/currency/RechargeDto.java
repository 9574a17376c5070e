package com.galravio.obd.def.dto.currency;

import lombok.Data;

/**
 * @project 充值/赠送dto
 */
@Data
public class RechargeDto {
    /**
     * 充值用户id
     */
    private Integer userId;
    /**
     * 类型
     */
    private Integer type;
    /**
     * 充值数量
     */
    private Integer chargeCount;
    /**
     * 单价
     */
    private Integer price;
    /**
     * 年限
     */
    private Integer years;
    /**
     * 赠送金额
     */
    private Integer moneyGive;
    /**
     * 备注
     */
    private String remark;
}
