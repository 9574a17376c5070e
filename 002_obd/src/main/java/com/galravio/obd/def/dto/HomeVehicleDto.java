package com.galravio.obd.def.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 描述：
 *      获取后端首页车辆监测统计对象
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class HomeVehicleDto {
    /**
     * 总数
     * */
    private int totalNum;
    /**
     * 在线
     * */
    private int onlineNum;
    /**
     * 离线
     * */
    private int offlineNum;
    /**
     * 休眠
     * */
    private int dormantNum;

    /**
     * 从未
     * */
    private int neverNum;

    /**
     * 失效
     * */
    private int expireNum;

    /**
     * 在线率
     * */
    private int onlineRate;

}
