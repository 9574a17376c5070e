package com.galravio.obd.service;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * Service for the user and organization link table.
 */
public interface UserOrganizationService {

	void insertUO(Map<String,Object> map);

	void insertUOInto(Map<String,Object> map);

	void deleteByOrganizationId(List<Integer> organizationId);

	void deleteById(@Param("userIds") List<Integer> userId);

    /**
     * The parameter is named userId but holds organization ids, as the method name says.
     */
    List<Integer> selectUserIdByOrganizationId(List<Integer> userId);

	void delUserIdAndOrganizationId(Map<String, Object> map);
}
