/*
 * Mutable bean of supplementary engine and aftertreatment readings, such as torque mode, pedal
 * position, fuel, urea, DPF and exhaust values, with Lombok @Data generating accessors, equals,
 * hashCode and toString.
 */
package com.galravio.obd.gateway.common;

import lombok.Data;

@Data
public class SupplyData {
    /**
     * 转矩模式
     */
    private int torqueMode;
    /**
     * 加速踏板实际百分比
     */
    private double gasPedal;
    /**
     * 燃料消耗
     */
    private double tFC;
    /**
     * 尿素箱温度
     */
    private int ureaTemp;
    /**
     * 尿素喷入量
     */
    private double ureaInjection;
    /**
     * 尿素总喷入量
     */
    private long ureaTotal;
    /**
     * DPF 排气温度
     */
    private double dpfEgt;
    /**
     * DPF 灰份空气比
     */
    private double lightAc;
    /**
     * 排气不透光度
     */
    private double opacity;
    /**
     * 颗粒物浓度
     */
    private double particle;

    /**
     * Takes values in field order; Lombok names the tFC accessors getTFC and setTFC.
     */
    public SupplyData(int torqueMode, double gasPedal, double tFC, int ureaTemp, double ureaInjection, long ureaTotal, double dpfEgt, double lightAc, double opacity, double particle) {
        this.torqueMode = torqueMode;
        this.gasPedal = gasPedal;
        this.tFC = tFC;
        this.ureaTemp = ureaTemp;
        this.ureaInjection = ureaInjection;
        this.ureaTotal = ureaTotal;
        this.dpfEgt = dpfEgt;
        this.lightAc = lightAc;
        this.opacity = opacity;
        this.particle = particle;
    }

    /**
     * Leaves every field at 0, since all of them are primitives.
     */
    public SupplyData() {
    }
}
