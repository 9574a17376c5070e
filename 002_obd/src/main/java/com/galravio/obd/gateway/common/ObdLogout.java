/*
 * Records when an OBD session logged out and the sequence number at that moment, with @Data adding
 * accessors.
 */
package com.galravio.obd.gateway.common;

import java.util.Date;

import lombok.Data;

@Data
public class ObdLogout {
    /**
     * 退出时间
     */
    private Date outTime;
    /**
     * 退出时流水号
     */
    private int outSequenceId;

    public ObdLogout(Date outTime, int outSequenceId) {
        this.outTime = outTime;
        this.outSequenceId = outSequenceId;
    }

    public ObdLogout() {
    }
}
