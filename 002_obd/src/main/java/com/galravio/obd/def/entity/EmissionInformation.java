/*
 * Holds one vehicle's emission and consumption readings for an organization, with every
 * measurement and timestamp kept as text.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EmissionInformation {
	private Integer id;
	private Integer vehicleId;
	private String urea;
	private String oil;
	private String NO;
	private String createTime;
	private String updateTime;
	private String oilConsumption;
	private String mileage;
	private Integer organizationId;
}
