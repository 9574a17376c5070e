/*
 * Covers vehicle create, update, delete and move for a TokenUser, lookups by organization, type,
 * id and strings, track history, and Excel export and import. Import goes through CursorVehicle
 * rows identified by batch id, with methods to check them, fetch and correct errors, count lines,
 * insert and clear them.
 */
package com.galravio.obd.service;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.WirelessVehicleExcelDto;
import com.galravio.obd.def.entity.CursorVehicle;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.VehicleDto;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.vo.TrackInfoVo;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

public interface VehicleService {
	JsonResult addVehicle(TokenUser tokenUser, Vehicle vehicle);
	JsonResult addWeVehicle(TokenUser tokenUser, Vehicle vehicle);

	JsonResult updateVehicle(TokenUser tokenUser, Vehicle vehicle);

	/**
	 * deleteVehicle and moveVehicle identify vehicles by a plates string, not by id.
	 */
	JsonResult deleteVehicle(TokenUser tokenUser, String plates);

	JsonResult moveVehicle(TokenUser tokenUser, String plates, Integer organizationId);
	List<VehicleDto> getVehicleByOrganizationId(TokenUser tokenUser, Integer organizationId);

	/**
	 * Takes organization ids as a List and returns Long vehicle ids, the same shape as
	 * VehicleMapper.getVehicleByOrganizationIdList.
	 */
	List<Long> getVehicleByOrganizationIdList(List<Integer> organizationIdList);

	List<Vehicle> getVehicleByType(TokenUser tokenUser, Integer type, Integer vehicleType);

	Integer deleteVehicleByOrganizationId(List<Integer> organizationIds);

	/**
	 * Vehicle ids here are Long, matching the id lists of VehicleMapper.
	 */
	Vehicle selectVehicleById(TokenUser tokenUser, Long vehicleId);

    List<Vehicle> getVehicleByString(TokenUser tokenUser, String upperString, String lowerString);

	/**
	 * posStatus and stopStatus filter the track rows alongside the time range.
	 */
	List<TrackInfoVo> getTrackInfo(Vehicle vehicle, Date timeBegin, Date timeEnd,Integer posStatus,Integer stopStatus) throws Exception;
	// Excel导出
	List<WirelessVehicleExcelDto> writeExcelVehicle(String organizationIds,TokenUser tokenUser) throws FileNotFoundException;
	// Excel导入   通过长度判断批次
	JsonResult importExcelVehicle(MultipartFile multipartFile,Integer organizationId,TokenUser tokenUser) throws IOException;
	// 导入时校验链接
	Integer checkVehicle(List<CursorVehicle> cursorVehicles,Integer organizationId,TokenUser tokenUser,Integer type);

	/**
	 * Uses a primitive int batch id, so a null value fails on unboxing, unlike the Integer taken
	 * by getExcelLine.
	 */
	Map<String,Object>  getErrorVehicleMessage(int batchId);

	List<CursorVehicle> updateErrorVehicleMessage(List<CursorVehicle> cursorVehicles, TokenUser tokenUser,Integer organizationId);

	Integer insertVehicle(TokenUser tokenUser,Integer organizationId);

	List<Vehicle> getAllCVehicle(TokenUser tokenUser);

	Integer getExcelLine(Integer batchId);

	void delCVehicle(TokenUser tokenUser);

	JsonResult getVehicleById(TokenUser tokenUser, Integer vehicleId);

}
