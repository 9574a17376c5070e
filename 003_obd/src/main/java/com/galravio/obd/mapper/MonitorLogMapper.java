package com.galravio.obd.mapper;

import com.galravio.obd.gateway.baseInfo.MonitorLog;

import java.util.List;
import java.util.Map;

/**
 * Paged monitor log queries; the list and the count should take the same filter map so totals
 * match the page.
 */
public interface MonitorLogMapper {
	/**
	 * 分页查询监控日志列表
	 * @param map
	 * @return
	 * @throws Exception 
	 */
	List<MonitorLog> selectLogInfosPage(Map<String,Object> map) throws Exception;
	
	/**
	 * 分页总条数
	 * @param map
	 * @return
	 * @throws Exception 
	 */
	int selectLogInfosPageCount(Map<String,Object> map) throws Exception;
}
