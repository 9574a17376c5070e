/*
 * Lombok record for a data item that failed validation, kept for storage with its VIN, type, raw
 * data and timestamps.
 */
package com.galravio.obd.gateway.baseInfo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 *校验失败数据入库回存文件类
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorLog {

    /**
     * Left at 0 by the convenience constructor below.
     */
    private long logId;
    private String vin;
    private int dataType;
    private String sdData;
    private Date createTime;
    private Date recvTime;
    private String codeData;

    /**
     * Takes codeData before devTime, unlike the field order; createTime is stamped with the
     * current time, while recvTime takes devTime.
     */
    public MonitorLog(String vin, int dataType, String sdData, String codeData, Date devTime){

        this.vin = vin;
        this.dataType = dataType;
        this.sdData = sdData;
        this.createTime = new Date();
        this.codeData = codeData;
        this.recvTime = devTime;
    }
}
