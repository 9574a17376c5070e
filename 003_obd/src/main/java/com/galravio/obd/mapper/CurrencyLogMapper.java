package com.galravio.obd.mapper;

import com.galravio.obd.def.entity.DRechargeLog;
import com.galravio.obd.def.entity.DRechargeVehLog;

import java.util.List;
import java.util.Map;

/**
 * Writes and reads recharge or gift records, and per-vehicle service fee records.
 */
public interface CurrencyLogMapper {
	/**
	 * 新增赠送或充值记录
	 * @param rechargeLog
	 * @throws Exception
	 */
	void insertChargeLog(DRechargeLog rechargeLog) throws Exception;
	
	/**
	 * 批量新增车辆服务费记录
	 * @param list
	 * @throws Exception
	 */
	void logVehicleFee(List<DRechargeVehLog> list) throws Exception;
	
	/**
	 * 查询赠送或充值记录
	 * @param map
	 * @return
	 * @throws Exception
	 */
	List<DRechargeLog> queryChargeLog2(Map<String,Object> map) throws Exception;
	
	/**
	 * 查询赠送或充值记录
	 * @param map
	 * @return
	 * @throws Exception
	 */
	List<DRechargeLog> queryChargeCustomLog(Map<String,Object> map) throws Exception;
	
	/**
	 * 查询车辆服务费记录
	 * @param map
	 * @return
	 * @throws Exception
	 */
	List<DRechargeVehLog> queryVehicleFeeLog(Map<String,Object> map) throws Exception;
}
