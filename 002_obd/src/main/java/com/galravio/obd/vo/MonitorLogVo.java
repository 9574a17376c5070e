/*
 * Flattens a MonitorLog into a display object: the id, VIN, data type and both data strings are
 * copied unchanged, and the create and receive times become text. Lombok adds accessors, equality
 * and the no-arg and all-fields constructors.
 */
package com.galravio.obd.vo;

import com.galravio.obd.gateway.baseInfo.MonitorLog;
import com.galravio.tools.DateUntil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonitorLogVo {

    /**
     * The Lombok all-fields constructor takes its arguments in this field order, so reordering
     * these fields changes its signature.
     */
    private long logId;
    private String vin;
    private int dataType;
    private String sdData;
    private String createTime;
    private String recvTime;
    private String codeData;

    public MonitorLogVo(MonitorLog monitorLog) {
        this.logId = monitorLog.getLogId();
        this.vin = monitorLog.getVin();
        this.dataType = monitorLog.getDataType();
        this.sdData = monitorLog.getSdData();
        this.createTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", monitorLog.getCreateTime());
        this.codeData = monitorLog.getCodeData();
        this.recvTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", monitorLog.getRecvTime());
    }


}
