/*
 * Exposes CRUD and move operations for organizations under /organization, and each endpoint hands
 * its work straight to OrganizationService. The logged-in TokenUser is passed along with every
 * call, and the service uses it for permission decisions. The delete, update and move endpoints
 * return nothing to the client, so the outcome reaches the client only through a thrown exception.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.AdminUser;
import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.service.OrganizationService;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @desc 组织控制层
 */
@RestController
@Authorization
@AdminUser
@RequestMapping("/organization")
public class OrganizationController {

	@Resource
	private OrganizationService organizationService;
	@Resource
	private UserCommon userCommon;

	/**
	 * 根据权限获取组织机构
	 * @param token 当前登录用户
	 * @return
	 */
	@GetMapping("/doGetOrganization.json")
	public JsonResult getOrganization(TokenUser token, Integer organizationId){
		JsonResult jsonResult = new JsonResult();
		// The lookup result is wrapped as the response data. organizationId may be null, and how
		// that case is handled is up to the service.
		jsonResult.setData(organizationService.getOrganizationById(token, organizationId));
		return jsonResult;
	}

	/**
	 * 删除
	 * @param token 操作权限验证
	 * @param ids 需要删除的组织
	 */
	@PostMapping("/doDeleteOrganization.json")
	public void deleteOrganization(TokenUser token, String ids){
		// ids arrives as a single delimited string, and UserCommon.getList converts it into a list
		// so several organizations can be deleted in one request.
		organizationService.deleteOrganization(token, userCommon.getList(ids));
	}

	/**
	 * 添加
	 * @param token
	 * @param organization
	 * @return
	 */
	@GetMapping("/doAddOrganization.json")
	public JsonResult addOrganization(TokenUser token, Organization organization){
		JsonResult jsonResult = new JsonResult();
		// The organization is bound from request parameters on a GET request. The service's return
		// value becomes the response data.
		jsonResult.setData(organizationService.addOrganization(token, organization));
		return jsonResult;
	}

	/**
	 * 更新组织机构
	 * @param token
	 * @param organization
	 */
	@PostMapping("/doUpdateOrganization.json")
	public void updateOrganization(TokenUser token, Organization organization){
		organizationService.updateOrganization(token, organization);
	}

	/**
	 * 移动组织机构
	 * @param tokenUser
	 * @param organizationId
	 * @param userId
	 */
	@PostMapping("/doMoveOrganization.json")
	public void moveOrganization(TokenUser tokenUser, String organizationId, Integer userId){
		// organizationId is passed through as a string, and the service decides how to parse it
		// and where to reassign it.
		organizationService.moveOrganization(tokenUser, organizationId, userId);
	}
}
