/*
 * Keeps user-to-organization link rows. It inserts one pair or batches built from maps, deletes by
 * either side, and maps ids across the link in both directions.
 */
package com.galravio.obd.mapper;

import com.galravio.obd.def.entity.UserOrganization;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface UserOrganizationMapper {

	void insertUOId(@Param("userId") Integer userId, @Param("organizationId") Integer organizationId);

	void insertUO(Map<String,Object> map);

	void insertUOInto(Map<String,Object> map);

	int deleteByOrganizationId(List<Integer> organizationIds);

	int deleteByUserId(List<Integer> userIds);

	List<Integer> selectUserIdByOrganizationId(List<Integer> organizationIds);

	List<Integer> selectOrganizationIdByUserId(List<Integer> userId);

	List<UserOrganization> getAll();

	/**
	 * The user id and the organization id list are bound as userId and list, so the delete is
	 * scoped to one user and the given organizations.
	 */
	Integer deleteUserAndOrg(@Param("userId") Integer userId, @Param("list") List<Integer> organizationId);
	void delUserIdAndOId(Map<String, Object> map);
}
