/*
 * Reads and writes Organization rows by single id, by id lists and by name, and returns id lists
 * that services pass back into the methods that take lists. A single List parameter without @Param
 * reaches the SQL under MyBatis's default name list, the same name the annotated methods bind
 * explicitly.
 */
package com.galravio.obd.mapper;

import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.vo.OrganizationDisplayVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface OrganizationMapper {

	Organization selectOrganizationById(Integer organizationId);

	Integer deleteOrganization(List<Integer> organizationIds);

	List<Integer> selectOrganizationId(Integer organizationId);

	/**
	 * Returns a primitive int, so MyBatis raises a BindingException if the statement yields null;
	 * the two name checks below return Integer instead.
	 */
	int selectOrganizationByOneByte(@Param("organizationName")String organizationName, @Param("list")List<Integer> organizationIds);

	Integer selectOrganizationByName(@Param("organizationName") String organizationName, @Param("organizationId") Integer organizationId);

	Integer selectOrganizationByNameList(@Param("organizationName") String organizationName, @Param("list") List<Integer> organizationIds);

	Integer addOrganization(Organization organization);

	void updateOrganization(Organization organization);

	List<OrganizationDisplayVo> selectAllOrganizationDisplay(Integer organizationId);

	List<Organization> selectAllOrganizationById(List<Integer> organizationIds);

	List<Organization> selectOrganizationNameById(List<Integer> organizationIds);

	String getOrganizationNameByOId(Integer organizationId);

	List<Integer> getAllOId();

	List<Integer> getSubGroupByGroupList(List<Integer> organizationIds);

}
