/*
 * Looks up one ApiAuth record from a map of named query parameters.
 */
package com.galravio.obd.mapper;

import com.galravio.obd.def.entity.ApiAuth;

import java.util.Map;

public interface ApiAuthMapper {
	ApiAuth loginSecret(Map<String,Object> map) throws Exception;
}
