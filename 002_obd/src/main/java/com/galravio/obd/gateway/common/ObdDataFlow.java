package com.galravio.obd.gateway.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ObdDataFlow {
    int speed;//车速
    double atmos;//大气压
    int output;//扭矩
    int friction;//摩擦扭矩
    double rpm;//发动机转速
    double fuelFlow;//发动机燃料流量
    double scrUp;//SCR 上游 NOx
    double scrDown;//SCR 下游 NOx
    double reactor;//反应剂剩余
    double onflow;//油耗
    double scrInletTemp;//SCR 入口（前）温度
    double scrExitTemp;//SCR 出口（后）温度
    double dpf;//DPF 压差
    int coolantTemp;//冷却液温度
    double tankLevel;//液罐液位高度
    /**
     * An int flag rather than boolean, so lon and lat only hold meaning when the caller's
     * convention marks a fix.
     */
    int isPos;//是否定位
    double lon;
    double lat;
    double mileage;//里程
}
