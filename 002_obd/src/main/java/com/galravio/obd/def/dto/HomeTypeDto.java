package com.galravio.obd.def.dto;

import lombok.Data;

/**
 * 描述：
 *      首页车辆首页视图的车辆类型统计和排放标准统计对象
 */

@Data
public class HomeTypeDto {
    /**
     * 货车
     * */
    private int truckNum;
    /**
     * 客车
     * */
    private int busNum;

    /**
     * 乘用车
     * */
    private int passengerCarNum;
    /**
     * 旅游客车
     * */
    private int touristBusNum;

    /**
     * 环卫车
     * */
    int sanitationTruckNum;
    /**
     * 邮政车
     * */
    int mailVanNum;
    /**
     * 零担车
     * */
    int partCarNum;
    /**
     * 校车
     * */
    int schoolBusNum;
    /**
     * 其他
     * */
    private int otherCarNum;


    /**
     * 国三
     * */
    private int emissionStandardThreeNum;
    /**
     * 国四
     * */
    private int emissionStandardFourNum;
    /**
     * 国五
     * */
    private int emissionStandardFiveNum;
    /**
     * 国六a
     * */
    private int emissionStandardSixANum;
    /**
     * 国六b
     * */
    private Integer emissionStandardSixBNum;
}
