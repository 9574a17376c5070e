/*
 * Holds one device's SIM and ICC identifiers, its number and state, and the vehicle it is bound
 * to.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Equipment {
	private Integer equipmentId;
	private String sim;
	private String iccId;
	private String equipmentNumber;
	private Integer stateType;
	private Integer vehicleId;
	private String createTime;
	private String updateTime;
}
