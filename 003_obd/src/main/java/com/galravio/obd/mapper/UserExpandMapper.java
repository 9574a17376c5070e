/*
 * Returns the list of hot-area strings kept for a given user id.
 */
package com.galravio.obd.mapper;

import java.util.List;

public interface UserExpandMapper {
	List<String> getHotAreaByUId(Integer userId);
}
