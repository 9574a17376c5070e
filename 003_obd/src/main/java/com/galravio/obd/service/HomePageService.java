package com.galravio.obd.service;

import com.galravio.obd.def.vo.HomeDataVo;
import com.galravio.obd.def.vo.HomeHotVo;

import java.util.List;

/**
 * Home page data for the organizations of one user.
 */
public interface HomePageService {
	HomeDataVo getHomeData(Integer userId) throws Exception;

	/**
	 * Unlike getHomeData, this declares no checked exception.
	 */
	List<HomeHotVo> getVehicleHot(Integer userId);
}
