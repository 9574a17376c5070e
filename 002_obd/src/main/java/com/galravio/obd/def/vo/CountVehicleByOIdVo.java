/*
 * Pairs an organizationId with an Integer sum; every field starts null.
 */
package com.galravio.obd.def.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class CountVehicleByOIdVo {

    private Integer organizationId;

    private Integer sum;

}
