package com.galravio.obd.constonts;

/**
 * Vehicle type codes run from 0 to 8, with 0 meaning other. Emission standard codes run from 0 to
 * 4. Both sets start at zero.
 */
public interface VehicleConstant {
    //类型卡车
    int TRUCK_TYPE = 1;
    //类型轿车
    int PASSENGER_CAR_TYPE = 2;
    //类型客车
    int BUS_TYPE = 3;
    //类型旅游巴士
    int TOURIST_BUS_TYPE = 4;
    //类型环卫车
    int SANITATION_TRUCK_TYPE = 5;
    //类型邮政车
    int MAIL_VAN_TYPE = 6;
    //类型特种车
    int PART_CAR_TYPE = 7;
    //类型校车
    int SCHOOL_BUS_TYPE = 8;
    //类型其他
    int OTHER_CAR_TYPE = 0;

    //国三标准
    int EMISSION_STANDARD_THREE_TYPE = 0;
    //国四标准
    int EMISSION_STANDARD_FOUR_TYPE = 1;
    //国五标准
    int EMISSION_STANDARD_FIVE_TYPE = 2;
    //国六A标准
    int EMISSION_STANDARD_SIXA_TYPE = 3;
    //国六B标准
    int EMISSION_STANDARD_SIXB_TYPE = 4;

}
