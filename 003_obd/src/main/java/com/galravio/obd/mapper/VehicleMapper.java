/*
 * Holds vehicle persistence: counts on owner phone, plate, frame number, VIN and SIM; single and
 * batch inserts, updates and deletes; organization changes; and id lookups by organization,
 * several of them paged. It also holds fee and renewal updates. Vehicle ids travel as Long while
 * organization ids stay Integer, so the two kinds of id list are not interchangeable.
 */
package com.galravio.obd.mapper;

import com.galravio.obd.def.entity.CursorVehicle;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.CountVehicleByOIdVo;
import com.galravio.obd.def.vo.VehicleDto;
import com.galravio.obd.def.vo.VehicleTypeVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface VehicleMapper {
	List<Vehicle> getAllVehicle();

	/**
	 * Each count takes a primitive long vehicleId alongside the value being checked, so passing a
	 * null Long fails on unboxing.
	 */
	Integer countByOwnerPhone(@Param("ownerPhone") String ownerPhone, @Param("vehicleId")long vehicleId);

	Integer countByPlate(@Param("plate") String plate, @Param("vehicleId")long vehicleId);

	Integer countByFrameNo(@Param("frameNo") String frameNo,@Param("vehicleId")long vehicleId);

	Integer countByVin(@Param("vin")String vin, @Param("vehicleId")long vehicleId);

	Integer countBySim(@Param("sim") String sim, @Param("vehicleId")long vehicleId);

	Integer addVehicle(Vehicle vehicle);

	Integer updateVehicle(Vehicle vehicle);

	Integer deleteVehicleById(List<Long> vehicleId);

	Integer deleteVehicleByOrganizationId(List<Integer> organizationId);

	/**
	 * The vehicle ids are bound as list and the target as organizationId; for example, ids [3, 7]
	 * and organization 5 arrive as list and organizationId.
	 */
	Integer updateOrganizationId(@Param("list") List<Long> vehicleId,@Param("organizationId") Integer organizationId);

	List<VehicleDto> getVehicleByOrganizationId(Integer organizationId);

	List<Long> getVehicleIdByOrganizationId(Integer organizationId);

	List<Long> getVehicleIdByOrganizationIdPagger(@Param("organizationId") Integer organizationId,@Param("paggerNum") Integer paggerNum,@Param("paggerSize") Integer paggerSize);

	List<Long> getVehicleIdByOIdLimit(Map<String, Integer> map);

	Integer countVehicleIdByOrganizationId(List<Integer> organizationIds);

	Integer countByOrganizationId(@Param("organizationId") Integer organizationId);

	List<CountVehicleByOIdVo> countByOrganization(@Param("list")List<Integer> organizationIds);

	List<Long> getVehicleByOrganizationIdList(List<Integer> organizationIdList);

	List<Long> getVehicleByOIdsLimit(Map<String, Object> map);

	List<Vehicle> getVehicleByOIdList(List<Integer> organizationIds);

	List<VehicleTypeVo> getVehicleByOrganizationIds(List<Integer> organizationIds);

	//根据车牌号获取车辆ID
	Long getVehicleIdByPlate(String vehiclePlate);
	//根据车牌号列表获取车辆ID,车牌号，VIN
	List<Vehicle> getVehicleIdByPlates(List<String> vehiclePlate);
	//根据VIN号获取车辆ID
	Long getVehicleIdByVin(String vin);

	List<Vehicle> getAllVehcile();
	//批量新增车辆
	Integer insertAllVehicle(List<Vehicle> list);

	Integer insertAllCVehicle(List<CursorVehicle> vehicles);

    List<Vehicle> getVehicleByString(Map<String,Object> map);

    Integer getVehicleNum(Integer organizationId);

    /**
     * Same binding pattern: an organization id list named list, plus paggerNum and paggerSize
     * bound by name.
     */
    List<Long> getvIdByOid(@Param("list")List<Integer> list, @Param("paggerNum") Integer paggerNum,@Param("paggerSize")Integer paggerSize);

	Integer getVehicleNumByOids(List<Integer> list);

    List<Vehicle> getAllVehicleByVids(List<Long> list);

	/**
	 * Bound under the name map, so a MyBatis foreach over it yields each Long key as index and its
	 * value as item.
	 */
	Integer doVehicleFee(@Param("map") Map<Long,Object> map);

	Integer doUpdateRenewNum(Map<String,Object> map);
}
