/*
 * Carries one geohash string for a hot area; Lombok supplies accessors and constructors.
 */
package com.galravio.obd.def.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 热点区域
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class GeoHashDto {
    private String geoHash;
}
