/*
 * Turns a list of geohash strings into GeoHashDto area records with a single call.
 */
package com.galravio.obd.mapper;

import com.galravio.obd.def.dto.GeoHashDto;

import java.util.List;

public interface AreaGeoMapper {
	/**
	 * 通过geoHash获取热点的区域信息
	 * @param geoHash
	 * @return
	 */
	List<GeoHashDto> selectAreaGeoList(List<String> geoHash);
}
