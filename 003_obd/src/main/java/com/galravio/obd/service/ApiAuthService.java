/*
 * Turns a secret taken with a servlet request into a JsonResult login response.
 */
package com.galravio.obd.service;

import com.galravio.obd.global.JsonResult;

import javax.servlet.http.HttpServletRequest;

public interface ApiAuthService {
	JsonResult loginSecret(HttpServletRequest request,String secret) throws Exception;
}
