/*
 * Plain Lombok holder of vehicle id, organization id and timeout values; the all-args constructor
 * takes vehicleId, organizationId, outTime, outInt in that order.
 */
package com.galravio.obd.handleData;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DormantData {

    /**
     * 车辆id
     */
     private long vehicleId;

    /**
     * 所属组织id
     */
     private int organizationId;

    /**
     * 超时时间
     */
     private long outTime;

     private int outInt;
}
