/*
 * Holds one int per OBD monitored system, such as catalyst, evaporative, EGR/VVT, DPF, SCR,
 * misfire, fuel and comprehensive components, with Lombok @Data adding accessors, equals, hashCode
 * and toString.
 */
package com.galravio.obd.gateway.common;

import lombok.Data;

@Data
public class Support {
    /**
     * 催化剂监测系统
     */
    private int CMS;
    /**
     * 加热型催化剂
     */
    private int HCMS;
    /**
     * 蒸发系统监测
     */
    private int ESMS;
    /**
     * 二次空气系统
     */
    private int SASMS;
    /**
     * 空调系统
     */
    private int ACS;
    /**
     * EGS监测系统
     */
    private int EGSMS;
    /**
     * EGS 加热监测系统
     */
    private int EGSHMS;
    /**
     * EGR/VVT 系统
     */
    private int EGRV;
    /**
     * 冷启动辅助系统
     */
    private int CSAS;
    /**
     * 增压系统
     */
    private int BPCS;
    /**
     * DPF系统
     */
    private int DPF;
    /**
     * SCR系统
     */
    private int SCR;
    /**
     * NMHC捕集系统
     */
    private int NMHC;
    /**
     * 失火监测系统
     */
    private int MMS;
    /**
     * 燃油系统监测
     */
    private int FSMS;
    /**
     * 综合元件监测
     */
    private int CCMS;

    /**
     * Takes the sixteen values in declaration order, all as int, so the compiler cannot catch two
     * swapped arguments; match each position to the field list.
     */
    public Support(int CMS, int HCMS, int ESMS, int SASMS, int ACS, int EGSMS, int EGSHMS, int EGRV, int CSAS, int BPCS, int DPF, int SCR, int NMHC, int MMS, int FSMS, int CCMS) {
        this.CMS = CMS;
        this.HCMS = HCMS;
        this.ESMS = ESMS;
        this.SASMS = SASMS;
        this.ACS = ACS;
        this.EGSMS = EGSMS;
        this.EGSHMS = EGSHMS;
        this.EGRV = EGRV;
        this.CSAS = CSAS;
        this.BPCS = BPCS;
        this.DPF = DPF;
        this.SCR = SCR;
        this.NMHC = NMHC;
        this.MMS = MMS;
        this.FSMS = FSMS;
        this.CCMS = CCMS;
    }

    /**
     * Leaves all sixteen values at 0, since every field is a primitive int.
     */
    public Support() {
    }
}
