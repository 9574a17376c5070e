/*
 * Validates vehicle records and checks a user's access to vehicles. Records arrive either as API
 * objects, which fail by throwing ApiException, or as spreadsheet rows, which fail by returning a
 * joined message. Access checks compare a vehicle's organization id with the organization ids that
 * redisCached.getKeys returns for the user. Deleting organizations spreads to user links, vehicles
 * and cached data. updateDate moves or clears a vehicle's cached entries in Redis hashes keyed by
 * organization id. The remaining methods convert between numeric codes and display labels, and
 * check and write spreadsheet headers and rows.
 */
package com.galravio.obd.commonTool;

import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.WirelessVehicleExcelDto;
import com.galravio.obd.def.entity.CursorVehicle;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.SalaryConsts;
import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.mapper.UserOrganizationMapper;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.service.OrganizationService;
import com.galravio.obd.service.VehicleService;
import com.galravio.obd.util.DateAndTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import redis.clients.bsj.JedisClusterBSJ;

/**
 * A Spring singleton. Its only state is the injected beans and the static lookup tables, so
 * concurrent calls share nothing mutable except the caller-owned objects they are given.
 */
@Component
public class VehicleCommon {
    private static final Logger log = LoggerFactory.getLogger(VehicleCommon.class);
    @Resource
    private VehicleMapper vehicleMapper;
    @Resource
    private RedisCached redisCached;
    @Resource
    private OrganizationService organizationService;
    @Resource
    private VehicleService vehicleService;
    @Resource
    private UserOrganizationMapper userOrganizationMapper;
    /**
     * updateDate uses this client for direct hash writes and deletes, while the reads of the same
     * entries go through redisCached.
     */
    @Resource
    private JedisClusterBSJ jedisClusterBSJ;
    /**
     * These are the two modes of updateDate. insertType copies each cached entry into the new
     * organization's hash before deleting the old one. noInsertType only deletes, and it also
     * removes the vehicle's MSV key.
     */
    private static final Integer insertType = 1;
    private static final Integer noInsertType = 2;
    /**
     * Lists the 27 expected spreadsheet header labels in column order. checkExcel compares them by
     * position, and vehicleToList returns a row's fields in this same order, so index i of both
     * refers to the same column.
     */
    private String vehicleNoNullByte[] = {
            "VIN号", "设备号", "车牌号",
            "尿素箱容积", "车辆生产企业", "整车质量",
            "设备SIM号", "车辆颜色", "车辆类型",
            "排放标准", "发动机型号", "车架号",
            "车主名称", "联系号码", "imei",
            "iccId", "燃油类型", "初次登记日期",
            "车辆年款", "车辆品牌", "车辆型号",
            "行业类型", "排量", "额定功率",
            "总客数", "最大允许总质量", "车主地址"

    };
    /**
     * Holds the labels of the three mandatory spreadsheet fields, which serve as map keys in the
     * spreadsheet check. Missing fields are reported in HashMap iteration order, which need not
     * match the order of this array.
     */
    private static final String vehicleNoNull[] = {
            "车牌号", "设备号", "VIN号"
    };
    private static final String nonRepetitionVehicle[] = {
            "车主电话", "车牌号", "车架号", "VIN号", "SIM号", "设备号"
    };
    /**
     * The display label at index i belongs to vehicle type code vType[i]. Adding a type means
     * extending both arrays and both changeVType branches together.
     */
    private static final String vehicleType[] = {
            "其他", "货车", "客车", "公交车", "旅游大巴", "环卫车", "邮政车", "渣土车","校车"
    };
    /**
     * Emission standard labels. Each one pairs by index with the shared code table type, so index
     * 0 is code 0 and so on up to code 3.
     */
    private static final String emissionType[] = {
            "国三", "国四", "国五", "国六"
    };
    //燃油类型 0:柴油;1:汽油;2:天然气;3:国六电动
    private static final String oilType[] = {
            "柴油", "汽油", "天然气", "国六电动"
    };
    /**
     * Holds the messages for the spreadsheet check, chosen by index. The shown code uses indexes
     * 0, 2 to 8, 11 and 13. Index 0 is a prefix placed before the missing-field names, and 11 is a
     * prefix placed before a list of unknown plates.
     */
    private static final String errorTipConstant[] = {
            "空字段:",
            "重复字段:",
            "请正确填写初次登记不能晚于当前时间",
            "请正确填写初次登记日期格式:yyyy-MM-dd",
            "联系方式必须是11位",
            "请正确输入车牌号",
            "sim号必须是11或13位",
            "总客数不能超过1000",
            "总客数请输入数字",
            "有误字段:",
            "    必填字段不能为空：空字段",
            "车牌号不存在无效的车牌号",
            "缺少字段:",
            "设备号必须为20位",
            "设备号不能大于20位"
    };
    /**
     * One code table, 0 to 3, shared by the emission standard conversions and the fuel type
     * conversions.
     */
    private static final Integer type[] = {0, 1, 2, 3};
    //车辆类型
    private static final Integer vType[] = {0, 1, 2, 3, 4, 5, 6, 7,8};
    private static final String standardTypeError[] = {
            "请正确填写车辆类型（其他，货车，客车，公交车，旅游大巴）",
            "请正确填写车辆排放标准（国三;国四；国五；国六）",
            "请正确填写车辆燃油类型（柴油:汽油:天然气:电动）"
    };

    /**
     * description 验证车辆信息
     *
     * @param vehicle 参数
     * @return void
     */
    public void checkVehicle(Vehicle vehicle) {
        // Left-pads the equipment number with zeros to 20 characters before any check, so that the
        // uniqueness lookups compare the padded form. For example, "123456789" (9 characters) gets
        // 11 leading zeros. A number that is already 20 characters or longer stays as it is.
        if (vehicle.getEquipmentNumber().length() < 20) {
            int sum = 20 - vehicle.getEquipmentNumber().length();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < sum; i++) {
                stringBuilder.insert(0, "0");
            }
            stringBuilder.append(vehicle.getEquipmentNumber());
            vehicle.setEquipmentNumber(stringBuilder.toString());
        }
        Integer vehicleType = vehicle.getVehicleType();
        // A missing vehicle type defaults to code 0, the first entry of vehicleType.
        if (null == vehicleType) {
            vehicle.setVehicleType(0);
        }
        // Field format rules run before the uniqueness checks, so a badly formatted value fails
        // with a format error rather than a duplicate error.
        checkVehicleNoNull(vehicle);
        // Each cached uniqueness check receives this id together with the value. A vehicle that
        // has no id yet passes 0L.
        Long id = 0L;
        if (vehicle.getVehicleId() != null) {
            id = vehicle.getVehicleId();
        }
        // Owner phone, plate, frame number and SIM are checked only when they are not blank. VIN
        // and equipment number are always checked; checkVehicleNoNull has already required the VIN
        // to be non-blank. The first duplicate found throws.
        if (StringUtils.isNotBlank(vehicle.getOwnerPhone()) && VehicleCached.checkOwnPhone(vehicle.getOwnerPhone(), id)) {
            throw new ApiException(JsonResultEnum.PHONE_HAVING);
        }
        if (StringUtils.isNotBlank(vehicle.getPlate()) && VehicleCached.checkPlate(vehicle.getPlate(), id)) {
            throw new ApiException(JsonResultEnum.PLATE_HAVING);
        }
        if (StringUtils.isNotBlank(vehicle.getFrameNo()) && VehicleCached.checkFrameNo(vehicle.getFrameNo(), id)) {
            throw new ApiException(JsonResultEnum.FRAMENO_HAVING);
        }
        if (VehicleCached.checkVin(vehicle.getVin(), id)) {
            throw new ApiException(JsonResultEnum.VIN_HAVING);
        }
        if (StringUtils.isNotBlank(vehicle.getSim()) && VehicleCached.checkSim(vehicle.getSim(), id)) {
            throw new ApiException(JsonResultEnum.SIM_HAVING);
        }
        if (VehicleCached.checkEquipmentNumber(vehicle.getEquipmentNumber(), id)) {
            throw new ApiException(JsonResultEnum.EQUIPMENTNUMBER_HAVING);
        }
    }

    /**
     * description 验证初始登记日期的准确性
     *
     * @param date 参数
     * @return String
     */
    public String checkDate(String date) {
        // Returns null when the date is blank or is a valid past date. It returns message 2 when
        // the date parses but is not in the past, and message 3 when parsing fails.
        if (!StringUtils.isBlank(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // With strict parsing, an impossible date such as 2021-02-30 throws instead of
                // rolling over into March. Any exception in this block, including one from
                // isPastDate, produces the format message.
                format.setLenient(false);
                format.parse(date);
                boolean checkDate = DateAndTimeUtils.isPastDate(date);
                if (checkDate) {
                    return null;
                } else {
                    return errorTipConstant[2];
                }
            } catch (Exception e) {
                return errorTipConstant[3];
            }
        }
        return null;
    }

    /**
     * description 验证车辆其他信息
     *
     * @param vehicle 参数
     * @return void
     */
    public void checkVehicleNoNull(Vehicle vehicle) {
        // The checks run in a fixed order and stop at the first failure by throwing ApiException.
        // Null is reported with its own code, before any field is read.
        if (vehicle == null) {
            throw new ApiException(JsonResultEnum.VEHICLE_NO_MESSAGE);
        }
        if (StringUtils.isBlank(vehicle.getPlate()) || StringUtils.isBlank(vehicle.getVin())) {
            throw new ApiException(JsonResultEnum.VEHICLE_HAVA_ORGANIZATION);
        }
        String date = vehicle.getProductionTime();
        if (!StringUtils.isBlank(date)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                format.setLenient(false);
                format.parse(date);
                boolean checkDate = DateAndTimeUtils.isPastDate(date);
                if (!checkDate) {
                    throw new ApiException(JsonResultEnum.TIME_LAST);
                }
            } catch (ApiException e) {
                throw e;
            } catch (Exception e) {
                throw new ApiException(JsonResultEnum.INSERT_TIME_ERROR);
            }
        }
        // When the phone is not blank, its length must equal SalaryConsts.PHONE exactly. A shorter
        // or longer number fails.
        if (StringUtils.isNotBlank(vehicle.getOwnerPhone()) && vehicle.getOwnerPhone().length() != SalaryConsts.PHONE) {
            throw new ApiException(JsonResultEnum.PHONE_ERROR);
        }
        if (StringUtils.isNotBlank(vehicle.getPlate()) && vehicle.getPlate().length() < 1) {
            throw new ApiException(JsonResultEnum.PLATE_ERROR);
        }
        // A SIM, when given, must be exactly 11 or 13 characters long. For example, a 12-character
        // SIM throws SIM_ERROR.
        if (StringUtils.isNotBlank(vehicle.getSim()) && (vehicle.getSim().length() != 11 && vehicle.getSim().length() != 13)) {
            throw new ApiException(JsonResultEnum.SIM_ERROR);
        }
        // A passenger count above 1000 is rejected. Any other exception raised while reading the
        // count is reported as TOTALNO_NOT_NUM, and the ApiException is rethrown first for the
        // same reason as above.
        try {
            Integer totalNo = vehicle.getTotalNo();
            if (vehicle.getTotalNo() != null && totalNo > 1000) {
                throw new ApiException(JsonResultEnum.TOTALNO);
            }
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(JsonResultEnum.TOTALNO_NOT_NUM);
        }
    }

    /**
     * description 验证excel车辆信息
     *
     * @param cursorVehicle 参数
     * @return java.lang.String
     */
    public String checkVehicleNoNull(CursorVehicle cursorVehicle) {
        // Reports problems by returning text rather than throwing, and returns null when the row
        // passes. stringError collects the missing mandatory fields, and stringError1 collects
        // format messages joined by commas. The two are finally joined with ";".
        if (cursorVehicle == null) {
            throw new ApiException(JsonResultEnum.VEHICLE_NO_MESSAGE);
        }
        // Same zero-padding as checkVehicle; an empty or null equipment number is left for the
        // mandatory check below.
        if (StringUtils.isNotEmpty(cursorVehicle.getEquipmentNumber()) && cursorVehicle.getEquipmentNumber().length() < 20) {
            int sum = 20 - cursorVehicle.getEquipmentNumber().length();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < sum; i++) {
                stringBuilder.insert(0, "0");
            }
            stringBuilder.append(cursorVehicle.getEquipmentNumber());
            cursorVehicle.setEquipmentNumber(stringBuilder.toString());
        }
        // A field counts as missing only when it is null or exactly empty. A whitespace-only value
        // counts as present, unlike the isBlank checks used elsewhere.
        Map<String, Object> map = new HashMap<>();
        map.put(vehicleNoNull[0], cursorVehicle.getPlate());
        map.put(vehicleNoNull[1], cursorVehicle.getEquipmentNumber());
        map.put(vehicleNoNull[2], cursorVehicle.getVin());
        List<String> listType = new LinkedList<>(map.keySet());
        StringBuilder stringError = new StringBuilder();
        for (String s : listType) {
            if ("".equals(map.get(s)) || null == map.get(s)) {
                // An empty builder means this is the first missing label, so no comma goes before
                // it. For example, with plate and VIN missing the result is "label,label".
                if (StringUtils.isBlank(stringError)) {
                    stringError.append(s);
                } else {
                    stringError.append("," + s);
                }
            }
        }
        StringBuilder stringError1 = new StringBuilder();
        String date = cursorVehicle.getProductionTime();
        // The date message, if any, opens stringError1. Messages added after it are preceded by a
        // comma when the builder is already non-empty.
        String dateError = checkDate(date);
        if (StringUtils.isNotBlank(dateError)) {
            stringError1.append(dateError);
        }
        if (StringUtils.isNotBlank(cursorVehicle.getOwnerPhone()) && cursorVehicle.getOwnerPhone().length() != SalaryConsts.PHONE) {
            stringError1.append(errorTipConstant[4]);
        }
        if (StringUtils.isNotBlank(cursorVehicle.getPlate()) && cursorVehicle.getPlate().length() < 1) {
            if (StringUtils.isNotBlank(stringError1)) {
                stringError1.append(",");
            }
            stringError1.append(errorTipConstant[5]);
        }
        if (StringUtils.isNotBlank(cursorVehicle.getSim()) && (cursorVehicle.getSim().length() != 11 && cursorVehicle.getSim().length() != 13)) {
            if (StringUtils.isNotBlank(stringError1)) {
                stringError1.append(",");
            }
            stringError1.append(errorTipConstant[6]);
        }
        // After the padding above, only an equipment number longer than 20 characters can fail
        // this test.
        if (StringUtils.isNotBlank(cursorVehicle.getEquipmentNumber()) &&
                (cursorVehicle.getEquipmentNumber().length() != 20)) {
            if (StringUtils.isNotBlank(stringError1)) {
                stringError1.append(",");
            }
            stringError1.append(errorTipConstant[13]);
        }
        // An exception from reading the count is recorded as the not-a-number message instead of
        // ending the whole check.
        try {
            if (cursorVehicle.getTotalNo() != null && cursorVehicle.getTotalNo() > 1000) {
                if (StringUtils.isNotBlank(stringError1)) {
                    stringError1.append(",");
                }
                stringError1.append(errorTipConstant[7]);
            }
        } catch (Exception e) {
            if (StringUtils.isNotBlank(stringError1)) {
                stringError1.append(",");
            }
            stringError1.append(errorTipConstant[8]);
        }

        // The prefix goes in only when at least one field is missing, and before anything else is
        // appended, so it stays at the front. For example, a missing plate gives the prefix
        // followed by "车牌号".
        if (StringUtils.isNotBlank(stringError)) {
            stringError.insert(0, errorTipConstant[0]);
        }
        // A number longer than 20 characters is also added to the missing-field part, separated by
        // ";".
        if (StringUtils.isNotBlank(cursorVehicle.getEquipmentNumber()) &&
                (cursorVehicle.getEquipmentNumber().length() > 20)) {
            if (StringUtils.isNotBlank(stringError)) {

                stringError.append(";" + errorTipConstant[13]);
            } else {
                stringError.append(errorTipConstant[13]);
            }
        }
        // checkDate runs again here, and any message it returns is added to stringError as well.
        String dateCheckError = checkDate(cursorVehicle.getProductionTime());
        if (StringUtils.isNotBlank(dateCheckError)) {
            if (StringUtils.isNotBlank(stringError)) {

                stringError.append(";" + dateCheckError);
            } else {
                stringError.append(dateCheckError);
            }
        }
        // Traced example: plate null and a 12-character SIM, everything else valid. stringError
        // becomes the prefix plus "车牌号", stringError1 holds message 6, and the result is the two
        // joined by ";".
        if (StringUtils.isNotBlank(stringError1.toString())) {
            if (StringUtils.isNotBlank(stringError)) {
                stringError.append(";" + stringError1);
            } else {
                stringError.append(stringError1);
            }
        }

        // stringError now carries the messages of both builders.
        if (StringUtils.isNotBlank(stringError)) {
            return stringError.toString();
        }
        return null;
    }

    /**
     * description 删除组织及其下属组织的关联数据
     *
     * @param organizationIds 参数
     * @param tokenUser       参数
     * @return java.util.List<java.lang.Integer>
     */
    public List<Integer> deleteOrganizationId(List<Integer> organizationIds, TokenUser tokenUser) {
        // The ids are copied so that the caller's list is not changed. The organization service
        // then appends the ids of all sub-organizations into this copy.
        List<Integer> organizationIdList = new LinkedList<>();
        organizationIdList.addAll(organizationIds);
        //获取组织子组织
        organizationService.getOrganizationId(organizationIds, organizationIdList);
        // The copy is empty only when the input is empty and no sub-organizations exist; in that
        // case nothing is touched and null is returned.
        if (!organizationIdList.isEmpty()) {
            List<Integer> userIdList = UserCached.getAllUserId(tokenUser.getUserId());
            // The HashSet removes duplicate user ids, so each user's links are deleted once. The
            // user ids come from UserCached for the requesting user.
            Set<Integer> userIdSet = new HashSet<>(userIdList);
            //修改无效用户
            for (Integer userId : userIdSet) {
                userOrganizationMapper.deleteUserAndOrg(userId, organizationIdList);
            }
            // Vehicles are looked up only for the originally passed ids, not their
            // sub-organizations, and before the vehicle delete below. Passing the same id as old
            // and new with noInsertType just clears the cached entries.
            List<Vehicle> vehicleList = vehicleMapper.getVehicleByOIdList(organizationIds);
            if (!CollectionUtils.isEmpty(organizationIdList)) {
                vehicleMapper.deleteVehicleByOrganizationId(organizationIdList);
            }
            //修改缓存
            redisCached.sremAllUser(new LinkedList<>(userIdSet), organizationIdList);
            if (CollectionUtils.isNotEmpty(vehicleList)) {
                for (Vehicle vehicle : vehicleList) {
                    updateDate(vehicle.getOrganizationId(), vehicle.getOrganizationId(), vehicle.getVehicleId(), noInsertType);
                }
            }
            // Returns every id affected, including sub-organizations, which is more than the
            // caller passed in.
            return organizationIdList;
        }
        return null;
    }

    /**
     * description 验证车辆信息
     *
     * @param tokenUser 参数
     * @param ids       参数
     * @return void
     */
    public void checkVehicle(TokenUser tokenUser, List<Long> ids) {
        // The user may reach only vehicles whose organization id is among the ones
        // redisCached.getKeys returns for that user.
        List<Integer> organizationIds = redisCached.getKeys(tokenUser.getUserId());
        List<Vehicle> vehicleList = VehicleCached.getAllVehicle(ids);
        // An empty lookup fails with the same code as a refused vehicle, so a caller cannot tell a
        // missing id from a forbidden one.
        if (CollectionUtils.isEmpty(vehicleList)) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        for (Vehicle vehicle : vehicleList) {
            // A single vehicle outside the allowed organizations rejects the whole batch. For
            // example, with allowed organizations [3, 5], vehicles in organizations 3 and 7 throw
            // at the second vehicle.
            if (CollectionUtils.isEmpty(organizationIds) || (!organizationIds.contains(vehicle.getOrganizationId()))) {
                throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
            }
        }
    }

    /**
     * description 原理同上
     *
     * @param tokenUser 参数
     * @param id        参数
     * @return java.lang.Integer
     */
    public Integer checkVehicleById(TokenUser tokenUser, Long id) {
        // Works like the batch check for a single vehicle. On success it returns the vehicle's
        // organization id, so callers get that id without a second lookup.
        List<Integer> organizationIds = redisCached.getKeys(tokenUser.getUserId());
        Vehicle vehicle = VehicleCached.get(id);
        if (null == vehicle) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        if (!CollectionUtils.isEmpty(organizationIds) && (organizationIds.contains(vehicle.getOrganizationId()))) {
            return vehicle.getOrganizationId();
        } else {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
    }

    /**
     * description 原理同上
     *
     * @param plates 参数
     * @return java.lang.String
     */
    public String checkPlates(String plates, TokenUser tokenUser, List<Vehicle> vehicleList) {
        // Takes a comma-separated list of plates. Returns a message when a plate is unknown,
        // returns null on success, and throws when access is refused.
        if (StringUtils.isBlank(plates)) {
            throw new ApiException(JsonResultEnum.MUST_FILL_NULL);
        }
        // The parts are split without trimming, so "A, B" looks up " B" with a leading space.
        List<String> plateList = Arrays.asList(plates.split(","));
        List<Vehicle> vehicleLists = vehicleMapper.getVehicleIdByPlates(plateList);
        if (CollectionUtils.isEmpty(vehicleLists)) {
            return errorTipConstant[11] + plateList.toString();
        }
        // The caller's list is filled here, before the missing-plate check, so it holds the
        // vehicles found even when a message is returned.
        vehicleList.addAll(vehicleLists);
        List<Long> vehicleIds = new LinkedList<>();
        List<String> foundPlates = new LinkedList<>();
        for (Vehicle vehicle : vehicleLists) {
            vehicleIds.add(vehicle.getVehicleId());
            foundPlates.add(vehicle.getPlate());
        }
        if (CollectionUtils.isEmpty(foundPlates)) {
            return errorTipConstant[11] + plateList.toString();
        }
        List<String> missingPlates = new LinkedList<>();
        // Any requested plate absent from the lookup result is reported. For example, a request
        // for A,B,C where only A and C exist returns message 11 followed by "[B]".
        for (String s : plateList) {
            if (!foundPlates.contains(s)) {
                missingPlates.add(s);
            }
        }
        if (!CollectionUtils.isEmpty(missingPlates)) {
            return errorTipConstant[11] + missingPlates.toString();
        }
        // The access check runs only after every plate has been found.
        checkVehicle(tokenUser, vehicleIds);
        return null;
    }

    /**
     * description 获取所有车辆id
     *
     * @param userId 参数
     * @return java.util.List<java.lang.Long>
     */
    public List<Long> getAllVehicleId(Integer userId) {
        // Returns null, not an empty list, when the user has no organizations or those
        // organizations have no vehicles, so callers must check for null.
        List<Integer> organizationId = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(organizationId)) {
            return null;
        }
        List<Long> vehicleIds = vehicleService.getVehicleByOrganizationIdList(organizationId);
        if (CollectionUtils.isEmpty(vehicleIds)) {
            return null;
        } else {
            return vehicleIds;
        }
    }

    /**
     * description 更新redis数据
     *
     * @param oldOid    参数
     * @param newOid    参数
     * @param vehicleId 参数
     * @param type      参数
     * @return void
     */
    public void updateDate(Integer oldOid, Integer newOid, Long vehicleId, Integer type) {
        // Three Redis hashes hold per-vehicle data under the key prefix plus the organization id,
        // with the vehicle id as the field. OVI and HC hold JSON, and RS holds the bytes from
        // changeBytes, written with byte-array key and field.
        VehicleViDto vehicleViDto = redisCached.getLocationDataByVehicle(oldOid, vehicleId);
        if (null != vehicleViDto) {
            // With insertType, the entry is written under the new organization with organizationId
            // updated before the old field is deleted. If the write throws, the old entry stays in
            // place. Example: moving vehicle 42 from organization 3 to 8 does HSET OVI8 42 and
            // then HDEL OVI3 42.
            if (type.equals(insertType)) {
                vehicleViDto.setOrganizationId(newOid);
                jedisClusterBSJ.hset("OVI" + newOid, vehicleId + "", JSONObject.toJSONString(vehicleViDto));
            }
            jedisClusterBSJ.hdel("OVI" + oldOid, String.valueOf(vehicleId));
        }
        // A hash with no cached entry for the vehicle is skipped, so each of the three blocks runs
        // on its own.
        RunStopData runStopData = redisCached.getSingleRunStopData(oldOid, vehicleId);
        if (null != runStopData) {
            if (type.equals(insertType)) {
                runStopData.setOrganizationId(newOid);
                jedisClusterBSJ.hset(("RS" + newOid).getBytes(), String.valueOf(vehicleId).getBytes(), runStopData.changeBytes());
            }
            jedisClusterBSJ.hdel("RS" + oldOid, String.valueOf(vehicleId));
        }
        HomeCountData homeCountData = redisCached.getSingleHomeCountData(oldOid, vehicleId);
        if (null != homeCountData) {
            if (type.equals(insertType)) {
                homeCountData.setOrganizationId(newOid);
                jedisClusterBSJ.hset("HC" + newOid, vehicleId + "", JSONObject.toJSONString(homeCountData));
            }
            jedisClusterBSJ.hdel("HC" + oldOid, String.valueOf(vehicleId));
        }
        // Only the delete-only mode removes the standalone MSV key of the vehicle.
        if (type.equals(noInsertType)) {
            jedisClusterBSJ.del("MSV" + vehicleId);
        }
    }

    /**
     * description 验证导入车辆模板
     *
     * @param list 参数
     * @return java.lang.Boolean
     */
    public Boolean checkExcel(List<String> list) {
        // The header must have exactly the template's 27 columns, each matching by position.
        if (CollectionUtils.isEmpty(list) || list.size() != vehicleNoNullByte.length) {
            return false;
        }
        // 导入Excel的模板
        List<String> mubanExcel = Arrays.asList(vehicleNoNullByte);
        int listSize = list.size();
        // The comparison is exact and case-sensitive, with no trimming, so a header cell with a
        // trailing space fails the template check.
        for (int i = 0; i < listSize; i++) {
            String templateHeader = mubanExcel.get(i);
            if (!templateHeader.equals(list.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * description 导出excel
     *
     * @param wirelessVehicleExcelDtos 参数
     * @param sheet                    参数
     * @return void
     */
    public void sxssfWorkInOutStockRecord(List<WirelessVehicleExcelDto> wirelessVehicleExcelDtos, Sheet sheet) {
        // Data starts at row 1, leaving row 0 for a header. Each DTO fills eight fixed columns, 0
        // to 7, in the order of the calls below.
        if (wirelessVehicleExcelDtos != null && !wirelessVehicleExcelDtos.isEmpty()) {
            try {
                int size = wirelessVehicleExcelDtos.size();
                Row row = null;
                for (int j = 0; j < size; j++) {
                    WirelessVehicleExcelDto wirelessVehicleExcelDto = wirelessVehicleExcelDtos.get(j);
                    row = sheet.createRow(j + 1);
                    row.createCell(0).setCellValue(wirelessVehicleExcelDto.getPlate());
                    row.createCell(1).setCellValue(wirelessVehicleExcelDto.getPlateColor());
                    row.createCell(2).setCellValue(wirelessVehicleExcelDto.getVin());
                    row.createCell(3).setCellValue(wirelessVehicleExcelDto.getProductionTime());
                    row.createCell(4).setCellValue(wirelessVehicleExcelDto.getVehicleType());
                    row.createCell(5).setCellValue(wirelessVehicleExcelDto.getModel());
                    row.createCell(6).setCellValue(wirelessVehicleExcelDto.getAddVehicleTime());
                    row.createCell(7).setCellValue(wirelessVehicleExcelDto.getOrganizationName());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * description 将车辆类型是int变为中文
     *
     * @param veType 参数
     * @return java.lang.String
     */
    public String changeVType(Integer veType) {
        // Returns the label at the code's index, or null for null or any code outside 0 to 8.
        // Calling equals on the constant side keeps a null input from throwing. For example, code
        // 3 returns vehicleType[3].
        if (vType[0].equals(veType)) {
            return vehicleType[0];
        } else if (vType[1].equals(veType)) {
            return vehicleType[1];
        } else if (vType[2].equals(veType)) {
            return vehicleType[2];
        } else if (vType[3].equals(veType)) {
            return vehicleType[3];
        } else if (vType[4].equals(veType)) {
            return vehicleType[4];
        } else if (vType[5].equals(veType)) {
            return vehicleType[5];
        } else if (vType[6].equals(veType)) {
            return vehicleType[6];
        } else if (vType[7].equals(veType)) {
            return vehicleType[7];
        }else if (vType[8].equals(veType)) {
            return vehicleType[8];
        }
        return null;
    }

    /**
     * description 将车辆类型是中文变为int
     *
     * @param veTypeString 参数
     * @return java.lang.Integer
     */
    public Integer changeVType(String veTypeString) {
        // The inverse of the integer overload. Only an exact label match returns a code; any other
        // text, or null, returns null.
        if (vehicleType[0].equals(veTypeString)) {
            return vType[0];
        } else if (vehicleType[1].equals(veTypeString)) {
            return vType[1];
        } else if (vehicleType[2].equals(veTypeString)) {
            return vType[2];
        } else if (vehicleType[3].equals(veTypeString)) {
            return vType[3];
        } else if (vehicleType[4].equals(veTypeString)) {
            return vType[4];
        } else if (vehicleType[5].equals(veTypeString)) {
            return vType[5];
        } else if (vehicleType[6].equals(veTypeString)) {
            return vType[6];
        } else if (vehicleType[7].equals(veTypeString)) {
            return vType[7];
        }else if (vehicleType[8].equals(veTypeString)) {
            return vType[8];
        }
        return null;
    }

    /**
     * description 排放标准变为Int类型
     *
     * @param eType 参数
     * @return java.lang.Integer
     */
    public Integer changeEType(String eType) {
        // Maps an emission label to its index in the shared type table, 0 to 3, and returns null
        // for unknown text.
        if (emissionType[0].equals(eType)) {
            return type[0];
        } else if (emissionType[1].equals(eType)) {
            return type[1];
        } else if (emissionType[2].equals(eType)) {
            return type[2];
        } else if (emissionType[3].equals(eType)) {
            return type[3];
        }
        return null;
    }

    /**
     * description 将排放标准变为中文
     *
     * @param eType 参数
     * @return java.lang.String
     */
    public String changeEType(Integer eType) {
        // The inverse of the String overload. A code outside 0 to 3, or null, returns null.
        if (type[0].equals(eType)) {
            return emissionType[0];
        } else if (type[1].equals(eType)) {
            return emissionType[1];
        } else if (type[2].equals(eType)) {
            return emissionType[2];
        } else if (type[3].equals(eType)) {
            return emissionType[3];
        }
        return null;
    }

    /**
     * description 将燃油类型变为Int值
     *
     * @param oType 参数
     * @return java.lang.Integer
     */
    public Integer changeOType(String oType) {
        // Fuel labels reuse the same 0 to 3 codes as the emission standards. Only the table the
        // caller chooses tells the two apart.
        if (oilType[0].equals(oType)) {
            return type[0];
        } else if (oilType[1].equals(oType)) {
            return type[1];
        } else if (oilType[2].equals(oType)) {
            return type[2];
        } else if (oilType[3].equals(oType)) {
            return type[3];
        }
        return null;
    }

    /**
     * description 将燃油类型变为中文名
     *
     * @param oType 参数
     * @return java.lang.String
     */
    public String changeOType(Integer oType) {
        // A code outside 0 to 3, or null, returns null.
        if (type[0].equals(oType)) {
            return oilType[0];
        } else if (type[1].equals(oType)) {
            return oilType[1];
        } else if (type[2].equals(oType)) {
            return oilType[2];
        } else if (type[3].equals(oType)) {
            return oilType[3];
        }
        return null;
    }

    /**
     * description 验证车辆信息是否为全空
     *
     * @param cursorVehicle 参数
     * @return boolean
     */
    public boolean checkVehicleNull(CursorVehicle cursorVehicle) {

        // True only when all 27 row fields are null or empty. A whitespace-only value makes the
        // row count as not empty.
        if (StringUtils.isAllEmpty(cursorVehicle.getPlate(), cursorVehicle.getSim(), cursorVehicle.getPlateColor(),
                cursorVehicle.getVehType(), cursorVehicle.getEmitType(), cursorVehicle.getEngineType(), cursorVehicle.getEquipmentNumber(),
                cursorVehicle.getFrameNo(), cursorVehicle.getVin(), cursorVehicle.getOwnerName(), cursorVehicle.getOwnerPhone(),
                cursorVehicle.getImei(), cursorVehicle.getIccId(), cursorVehicle.getOilType(), cursorVehicle.getProductionTime(),
                cursorVehicle.getOwnerAddress(), cursorVehicle.getAnnualMoney(), cursorVehicle.getBrand(), cursorVehicle.getModel(),
                cursorVehicle.getIndustryType(), cursorVehicle.getDisplacement(), cursorVehicle.getRatedPower(),
                cursorVehicle.getTotalNoString(), cursorVehicle.getMaxQuality(),
                cursorVehicle.getUreaBox(), cursorVehicle.getVehicleCompany(), cursorVehicle.getWeight()
        )) {
            return true;
        }
        return false;
    }

    /**
     * description 车辆信息转变为集合
     *
     * @param cursorVehicle 参数
     * @return java.util.List<java.lang.String>
     */
    public List<String> vehicleToList(CursorVehicle cursorVehicle) {
        // Arrays.asList returns a fixed-size list that may contain nulls, so adding or removing
        // elements throws UnsupportedOperationException. Element i belongs to template header
        // vehicleNoNullByte[i].
        return Arrays.asList(cursorVehicle.getVin(), cursorVehicle.getEquipmentNumber(), cursorVehicle.getPlate(),
                cursorVehicle.getUreaBox(), cursorVehicle.getVehicleCompany(), cursorVehicle.getWeight(), cursorVehicle.getSim(),
                cursorVehicle.getPlateColor(), cursorVehicle.getVehType(), cursorVehicle.getEmitType(), cursorVehicle.getEngineType(),
                cursorVehicle.getFrameNo(), cursorVehicle.getOwnerName(), cursorVehicle.getOwnerPhone(), cursorVehicle.getImei(),
                cursorVehicle.getIccId(), cursorVehicle.getOilType(), cursorVehicle.getProductionTime(), cursorVehicle.getAnnualMoney(),
                cursorVehicle.getBrand(), cursorVehicle.getModel(), cursorVehicle.getIndustryType(), cursorVehicle.getDisplacement(),
                cursorVehicle.getRatedPower(), cursorVehicle.getTotalNoString(), cursorVehicle.getMaxQuality(), cursorVehicle.getOwnerAddress()

        );
    }

    /**
     * A standalone demo of the zero-padding. For the 9-character sample it prints the 20-character
     * padded value and then 20.
     */
    public static void main(String[] args) {
        String getEquipmentNumber = "123456789";
        if (getEquipmentNumber.length() < 20) {
            int sum = 20 - getEquipmentNumber.length();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < sum; i++) {
                stringBuilder.insert(0, "0");
            }
            stringBuilder.append(getEquipmentNumber);
            System.out.println(stringBuilder.toString());
            System.out.println(stringBuilder.toString().length());
        }
    }
}
