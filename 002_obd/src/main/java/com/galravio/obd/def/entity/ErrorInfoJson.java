/*
 * Groups a list of CursorVehicle entries under one organization id.
 */
package com.galravio.obd.def.entity;

import java.util.List;

import lombok.Data;

@Data
public class ErrorInfoJson {
	private List<CursorVehicle> cursorVehicle;
	private Integer organizationId;
}
