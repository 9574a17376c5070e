/*
 * Manages organizations for a TokenUser: create, update, delete, move to a user, and look up by
 * id, plus helpers for display lists, id lists and name maps. selectOrganizationDisplay and
 * getOrganizationId return nothing, so any result reaches the caller only through the lists passed
 * in.
 */
package com.galravio.obd.service;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.vo.OrganizationDisplayVo;

import java.util.List;
import java.util.Map;

public interface OrganizationService {

	List<Integer> selectOrganizationId(Integer organizationId);

	void deleteOrganization(TokenUser tokenUser, List<Integer> organizationIds);

	Organization addOrganization(TokenUser tokenUser, Organization organization);

	void updateOrganization(TokenUser tokenUser, Organization organization);

	List<OrganizationDisplayVo> getOrganizationDisplay(Integer organizationId);

	Organization getOrganizationById(TokenUser tokenUser, Integer organizationId);

	void selectOrganizationDisplay(List<OrganizationDisplayVo> organizationDisplayVos);

	void getOrganizationId(List<Integer> organizationIds,List<Integer> ids);

	List<Organization> getOrganizationById(List<Integer> organizationIds);

	/**
	 * organizationIds arrives as one String, unlike the List parameters elsewhere in this
	 * interface.
	 */
	void moveOrganization(TokenUser tokenUser, String organizationIds, Integer userId);

	Map<Integer, String> getOrganizationNameMap(List<Integer> groupIds);

	List<Integer> getAllSubGroupId(int organizationId) throws Exception;
}
