/*
 * Service view of the user-organization links: inserts from maps, deletes by organization, by user
 * or by a map, and looks up user ids by organization.
 */
package com.galravio.obd.service;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface UserOrganizationService {

	void insertUO(Map<String,Object> map);

	void insertUOInto(Map<String,Object> map);

	void deleteByOrganizationId(List<Integer> organizationIds);

	void deleteById(@Param("userIds") List<Integer> userIds);

    List<Integer> selectUserIdByOrganizationId(List<Integer> organizationIds);

	void delUserIdAndOrganizationId(Map<String, Object> map);
}
