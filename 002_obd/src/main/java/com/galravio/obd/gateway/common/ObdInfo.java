/*
 * Mutable bean for one OBD diagnostic record; Lombok @Data generates accessors, equals, hashCode
 * and toString over all fields, and it is filled either through the full constructor or by setters
 * after the empty one.
 */
package com.galravio.obd.gateway.common;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ObdInfo {
    /**
     * Starts at -1, as MIL does, so the empty constructor leaves -1 here rather than 0.
     */
    int diagnostic = -1;
    /**
     * 故障指示灯
     */
    int MIL = -1;
    /**
     * 监控项状态
     */
    Map<String, Object> status;
    /**
     * 支持的监控项目
     */
    private int supInt;
    /**
     * 未准备好监控项
     */
    private int reaInt;
    /**
     * VIN
     */
    String VIN;
    /**
     * 标定
     */
    String calibrate;
    /**
     * CVN
     */
    String CVN;
    /**
     * IUPR
     */
    IuprDto IURR;
    /**
     * 故障数量
     */
    int faultNum;
    /**
     * 故障码列表
     */
    List<String> faultArr;

    /**
     * Assigns the map and list references directly, without copying them.
     */
    public ObdInfo(int diagnostic, int MIL, Map<String, Object> status, int supInt, int reaInt, String VIN, String calibrate, String CVN, IuprDto IURR, int faultNum, List<String> faultArr) {
        this.diagnostic = diagnostic;
        this.MIL = MIL;
        this.status = status;
        this.supInt = supInt;
        this.reaInt = reaInt;
        this.VIN = VIN;
        this.calibrate = calibrate;
        this.CVN = CVN;
        this.IURR = IURR;
        this.faultNum = faultNum;
        this.faultArr = faultArr;
    }

    public ObdInfo() {
    }
}
