package com.galravio.obd.service;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.currency.ExpireVehDto;
import com.galravio.obd.def.dto.currency.RechargeDto;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.PageJsonResult;

/**
 * Recharge, gift and service fee operations for the user in the token.
 */
public interface CurrencyLogService {
	/**
	 * 查询充值与赠送记录及其详情
	 * @param tokenUser
	 * @param dto
	 * @return
	 * @throws Exception
	 */
	JsonResult chargeAndGiveInfo(TokenUser tokenUser,RechargeDto dto) throws Exception;
	/**
	 * 查询赠送与充值记录
	 * @param tokenUser
	 * @param organizationId
	 * @param beginTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	JsonResult queryChargeLog(TokenUser tokenUser,Integer organizationId,String beginTime,String endTime) throws Exception;
	/**
	 * 赠送多个车   不分页
	 * @param tokenUser
	 * @param plates
	 * @param month
	 * @return
	 * @throws Exception
	 */
	JsonResult batchRecharge(TokenUser tokenUser, String plates, int month) throws Exception;
	/**
	 * 给自己商户赠送
	 * @param tokenUser
	 * @param organizationId
	 * @param renewNumber
	 * @return
	 * @throws Exception
	 */
	JsonResult giveUserRecharge(TokenUser tokenUser,Integer organizationId,Integer renewNumber) throws Exception;
	/**
	 * 查询服务费充值记录
	 * @param tokenUser
	 * @param organizationId
	 * @param beginTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	JsonResult queryRechargeLog(TokenUser tokenUser,Integer organizationId,String beginTime,String endTime) throws Exception;
	/**
	 * 车辆服务费 或 扣除车辆年费(充值)
	 * @param tokenUser
	 * @param plate
	 * @param renwNumber
	 * @return
	 * @throws Exception
	 */
	JsonResult vehicleRecharge(TokenUser tokenUser,String plate,Integer renwNumber) throws Exception;
	/**
	 * 查询车辆的服务费记录
	 * @param tokenUser
	 * @param vehicleId
	 * @param beginTime
	 * @param endTime
	 * @return
	 * @throws Exception
	 */
	JsonResult queryVehicleFreeLog(TokenUser tokenUser,Long vehicleId,String beginTime,String endTime) throws Exception;
	/**
	 * 查询到期车辆
	 * @param tokenUser
	 * @param expireDto
	 * @return
	 * @throws Exception
	 */
	PageJsonResult queryVehicleExpire(TokenUser tokenUser,ExpireVehDto expireDto) throws Exception;
	//用户充值状态查询
	JsonResult queryMyState(TokenUser tokenUser) throws Exception;
}
