/*
 * Implements the account balance ("currency") operations. A user can transfer balance to a
 * subordinate user. A top-level user can top up or gift balance. A configured charge user can
 * audit recharge logs. Vehicle service can be renewed by deducting a per-vehicle price and
 * extending expiry dates. Callers pass a TokenUser, ownership is checked through UserCommon and
 * VehicleCommon, balances change through the user service's charge and uncharge updates, and every
 * balance movement is written to CurrencyLogMapper. Vehicle renewals read the local VehicleCached,
 * write through VehicleMapper, then reload the renewed rows from the database, put them back into
 * the cache and push each one to RocketMQ, so other consumers see the new expiry.
 */
package com.galravio.obd.service.impl;

import com.alibaba.fastjson.JSON;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.util.ExceptionUtil;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.commonTool.VehicleCommon;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.config.rocketmq.producer.BaseMqPushUtil;
import com.galravio.obd.constants.RocketMqConstant;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.currency.ExpireVehDto;
import com.galravio.obd.def.dto.currency.RechargeDto;
import com.galravio.obd.def.entity.DRechargeLog;
import com.galravio.obd.def.entity.DRechargeVehLog;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.entity.User;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.PageJsonResult;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.mapper.CurrencyLogMapper;
import com.galravio.obd.mapper.UserMapper;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.service.CurrencyLogService;
import com.galravio.obd.util.DataUtil;
import com.galravio.obd.util.DateAndTimeUtils;
import com.galravio.obd.util.NumberMy;
import com.galravio.tools.DateUntil;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * Stateless Spring service: apart from the injected collaborators and the configured charge user
 * id, it holds no per-request state, so every method works only from its arguments and what it
 * reads from the database and caches.
 */
@Service
public class CurrencyLogServiceImpl implements CurrencyLogService {
    private static final Logger log = LoggerFactory.getLogger(CurrencyLogServiceImpl.class);

    /**
     * Id of the only user allowed to call queryChargeLog; it is read from the amateur.chargeUserId
     * property.
     */
    @Value("${amateur.chargeUserId}")
    private Integer chargeUserId;
    @Resource
    private RedisCached redisCached;
    @Autowired
    private UserServiceImpl userService;
    @Autowired
    private OrganizationServiceImpl organizationService;
    @Autowired
    private UserCommon userCommon;
    @Autowired
    private VehicleCommon vehicleCommon;
    @Resource
    private VehicleMapper vehicleMapper;
    @Resource
    private CurrencyLogMapper currencyLogMapper;
    @Autowired
    private BaseMqPushUtil baseMqPushUtil;
    @Autowired
    private RocketMqConstant rocketMqConstant;
    @Resource
    private UserMapper userMapper;


    //请求类型  1:新增，2:赠送
    private static Integer ADD_CURRENCY_TYPE = 1;
    private static Integer GIVE_CURRENCY_TYPE = 2;

    /**
     * Moves chargeNum units from the caller's balance to a subordinate user. It validates the
     * input, checks that the target is under the caller, loads both users in one call and checks
     * the caller's balance. It then deducts, credits and logs through doRechargeSubUser, inside
     * one Spring transaction.
     */
    @Transactional
    @Override
    public JsonResult giveUserRecharge(TokenUser tokenUser, Integer userId, Integer chargeNum) throws Exception {
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        // Spring's StringUtils.isEmpty(Object) is true only for null or an empty String, so for
        // these Integers it is a null check; the next test then requires both values to be at
        // least 1.
        if (!StringUtils.isEmpty(userId) && !StringUtils.isEmpty(chargeNum)) {
            if (userId > 0 && chargeNum > 0) {
            } else {
                throw new ApiException(JsonResultEnum.PARAM_ERROR);
            }
        } else {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        int nowUserId = tokenUser.getUserId();
        //判断操作的用户是不是nowUserId的从属
        userCommon.checkUser(tokenUser, userId);
        // Both users are fetched in one query, and exactly two rows must come back; a result of
        // any other size, for example when one id has no user row, ends with USER_NOEXITS.
        List<User> userList = userService.getUserInfoByIds(List.of(nowUserId, userId));
        if (userList != null && userList.size() == 2) {
        } else {
            throw new ApiException(JsonResultEnum.USER_NOEXITS);
        }
        User userNow = null;
        User userOpered = null;
        // Rows arrive in no guaranteed order, so each row is matched to its role, operator or
        // recipient, by comparing its id.
        for (User user : userList) {
            if (user.getUserId().equals(nowUserId)) {
                userNow = user;
                continue;
            }
            if (user.getUserId().equals(userId)) {
                userOpered = user;
            }
        }
        // The balance is checked here, before any update: with a balance of 100 and chargeNum 150
        // the call stops with LACK_CURRENCY and nothing is written.
        int moneyNow = userNow.getMoney();
        if (moneyNow < chargeNum) {
            throw new ApiException(JsonResultEnum.LACK_CURRENCY);
        }
        // The after-balance is computed from the balance just read and is only recorded in the
        // log; for example a recipient holding 40 who receives 60 is logged with 40 before and 100
        // after.
        int moneyAfter = userOpered.getMoney() + chargeNum;
        // The two zeros sit in the positions where chrageMoneyAdd passes the RMB amount and the
        // gift amount, so a transfer is logged as a plain amount with no RMB and no gift.
        DRechargeLog log = new DRechargeLog(userNow.getUserName(), userNow.getUserId(),
                userOpered.getUserName(), userOpered.getUserId(),
                0, 0, chargeNum,userOpered.getMoney(), moneyAfter, userOpered.getUserName());
        log.calcRate();
        //减去操作人数量并且增加被操作人数量
        boolean flag = doRechargeSubUser(nowUserId, userId, chargeNum, log);
        if (!flag) {
            throw new ApiException(JsonResultEnum.CURRENCY_OTHER_ERROE);
        }
        // The caller gets back the log record it just inserted, with the before and after
        // balances.
        result.setData(log);
        result.setMsg("划拨成功");
        return result;
    }

    /**
     * queryRechargeLog (查询充值日志)
     * @param user
     * @param userId
     * @param startTime
     * @param endTime  
     * @return JsonResult
     */
    @Override
    public JsonResult queryRechargeLog(TokenUser user, Integer userId, String startTime, String endTime) throws Exception {
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        // Both bounds of the time range are required; they are passed to the mapper as the raw
        // strings, and their format is not checked here.
        if(!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)){
        } else {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        int nowUserId = user.getUserId();
        userCommon.checkUser(user, userId);
        List<Integer> userList = new LinkedList<>();
        //获取下级用户
        List<User> subList = userService.getSubUserInfo(nowUserId);
        subList.stream().forEach(b -> userList.add(b.getUserId()));
        // Map.of rejects null values, so userId and both times must be non-null when this line
        // runs or a NullPointerException is thrown before the query.
        List<DRechargeLog> retList = currencyLogMapper.queryChargeLog2(
                Map.of("nowUserId", nowUserId,
                        "userId", userId,
                        "startTime", startTime,
                        "endTime", endTime
                )
        );
        // After calcRate, a negative gift amount is clamped to 0 so that the gift total below can
        // only grow.
        for (DRechargeLog log : retList) {
            log.calcRate();
            if(log.getMoneyGive() < 0){
                log.setMoneyGive(0);
            }
        }
        // Both totals are summed in long and then formatted by NumberMy.toMoney; the list is not
        // paged, and total is simply the number of rows returned.
        long chargeSum = 0;//充值总数量
        long giveSum = 0;//赠送的总数量
        for (DRechargeLog log : retList) {
            chargeSum += log.getMoney();
            giveSum += log.getMoneyGive();
        }
        String chargeSumStr = NumberMy.toMoney(chargeSum);
        String giveSumStr = NumberMy.toMoney(giveSum);
        Map<String, Object> retMap = new HashMap<>();
        retMap.put("list", retList);
        retMap.put("chargeSum", chargeSumStr);
        retMap.put("giveSum", giveSumStr);
        result.setData(retMap);
        result.setMsg("查询成功");
        result.setTotal(retList.size());
        return result;
    }

    /**
     * Renews service for the vehicles in gvids by addMonth months. Each distinct vehicle costs
     * countMoney(addMonth), taken from the caller's balance in one deduction inside a Spring
     * transaction. After the update the vehicles are reloaded from the database, cached again and
     * published.
     */
    @Transactional
    @Override
    public JsonResult vehicleRecharge(TokenUser user, String gvids, Integer addMonth) throws Exception {
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        // addMonth must be non-null and not negative; zero passes both checks and prices at
        // countMoney(0) = 0.
        if (!StringUtils.isEmpty(gvids) && !StringUtils.isEmpty(addMonth)) {
        }else{
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        if (addMonth < 0) {
            throw new ApiException(JsonResultEnum.PARAM_ERROR);
        }
        int userId = user.getUserId();
        // Input is "gid,vid" pairs joined by ';'. For example "3,1001;3,1002;4,1001" yields
        // vidList [1001, 1002], because the repeated 1001 is kept once and input order is
        // preserved. A non-numeric vid throws NumberFormatException from Long.parseLong.
        String[] gvArr = gvids.split(";");
        List<Integer> gidList = new LinkedList<>();
        List<Long> vidList = new LinkedList<>();
        for (String gv : gvArr) {
            String[] sgv = gv.split(",");
            if(sgv.length != 2){
                throw new ApiException(JsonResultEnum.PARAM_ERROR);
            }
            long vid = Long.parseLong(sgv[1]);
            //重复的车辆只续费一次
            if (!vidList.contains(vid)) {
                vidList.add(vid);
            }
        }
        // Group ids come from the cached vehicles. The client-sent group id, the first field of
        // each "gid,vid" pair, is only checked for shape and is never used. A vehicle that is not
        // cached cannot be checked and is refused.
        List<Vehicle> vehicleBaseList = VehicleCached.getAllVehicle(vidList);
        // The size comparison requires the cache to return one vehicle for every distinct vid; any
        // shortfall refuses the whole request before any money moves.
        if (vehicleBaseList == null || vehicleBaseList.size() != vidList.size()) {
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        if (vehicleBaseList != null && !vehicleBaseList.isEmpty()) {
            for (Vehicle vehicle : vehicleBaseList) {
                // The organization of each cached vehicle is collected, possibly with repeats, and
                // the whole list is checked against the caller's organizations in one call.
                int groupId = vehicle.getOrganizationId();
                gidList.add(groupId);
            }
        }
        //判断数据是否是用户从属
        userCommon.checkOrganization(userId, gidList);
        //计费最终钱的金额
        int money = countMoney(addMonth);
        //扣费，写入日志等
        boolean flag = doVehicleFee(userId, vidList, addMonth,money);
        // doVehicleFee returns false for several reasons (no user, no cached vehicles, a deduction
        // or update touching no row), and all of them are reported here as LACK_CURRENCY.
        if(!flag){
            throw new ApiException(JsonResultEnum.LACK_CURRENCY);
        }
        // Rows are read back from the database after the update so that the cache and the MQ
        // messages carry the new expiry or renewal fields rather than the cached copies read
        // earlier; each vehicle is sent as JSON bytes under the tagMoveVehicle tag.
        vehicleBaseList = vehicleMapper.getAllVehicleByVids(vidList);
        if (vehicleBaseList != null && !vehicleBaseList.isEmpty()) {
            //更新缓存
            VehicleCached.putAll(vehicleBaseList);
            vehicleBaseList.stream().forEach(b->{
                baseMqPushUtil.sendBytes(JSON.toJSONBytes(b),
                        rocketMqConstant.tagMoveVehicle);
            });
        }
        result.setMsg("续费成功");
        return result;
    }

    /**
     * 获取车辆续费日志
     * @param user
     * @param vid
     * @return
     */
    @Override
    public JsonResult queryVehicleFreeLog(TokenUser user, Long vid, String startTime, String endTime) throws Exception {
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        // Both time bounds are required and are passed to the mapper as strings.
        if(!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)){
        }else{
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        int userId = user.getUserId();
        // The user set stays empty when a specific vehicle is asked for; it is filled with all
        // subordinate user ids only in the "all vehicles" case below.
        Set<Integer> paramSet = new HashSet<>();
        // A null or zero vid means "all vehicles of this user's subordinate users". A specific vid
        // sends an empty user set instead, and must be a vehicle of the user's organizations.
        if(vid == null || vid.equals(0L)){
            vid = 0L;
            paramSet = userCommon.getAllNextUserId(userId);
        }else{
            // A non-zero vid must pass the vehicle ownership check for this user before its log is
            // read.
            vehicleCommon.checkVehicleById(user, vid);
        }
        // vid has been set to 0 when it was null, so none of the Map.of values is null at this
        // point.
        List<DRechargeVehLog> logList = currencyLogMapper.queryVehicleFeeLog(
                Map.of("vid",vid,
                        "startTime",startTime,
                        "endTime",endTime,
                        "list",paramSet)
        );
        // Only a null result fails; an empty log list continues and produces an empty list with
        // zero totals.
        if(logList == null){
            throw new ApiException(JsonResultEnum.FAIL);
        }

        // Vehicle ids are taken from the log rows, so a vehicle renewed several times appears
        // several times; they are resolved through the local cache.
        List<Long> vidList = new LinkedList<>();
        logList.stream().forEach(b -> vidList.add(b.getVid()));
        List<Vehicle> vInfoList = VehicleCached.getAllVehicle(vidList);
        if(vInfoList == null){
            throw new ApiException(JsonResultEnum.NOT_NULL_VEH_ERROR);
        }
        // Distinct organization ids are looked up in one call, and the result is keyed by
        // organization id; if two rows share an id, the first one is kept.
        Set<Integer> gidSet = new HashSet<>();
        vInfoList.stream().forEach(b -> gidSet.add(b.getOrganizationId()));
        List<Integer> gidList = new LinkedList<Integer>();
        gidList.addAll(gidSet);
        List<Organization> groupList = organizationService.getOrganizationById(gidList);
        Map<Integer,Organization> groupMap = groupList.stream().collect(Collectors.toMap(Organization::getOrganizationId,
                a->a, (k1, k2)->k1));
        // Maps each cached vehicle to its current organization; the value is null when that
        // organization was not returned.
        Map<Long, Organization> v2groupMap = new HashMap<>();
        vInfoList.stream().forEach(b -> {
            Organization o1 = groupMap.get(b.getOrganizationId());
            v2groupMap.put(b.getVehicleId(),o1);
        });
        Set<String> terminalNumSet = new HashSet<>();
        int moneyAll = 0;
        List<Map<String, Object>> retList = new LinkedList<>();
        for (DRechargeVehLog vLog : logList) {
            Map<String, Object> vRow = new HashMap<>();
            vRow.put("terminalNo",vLog.getTerminalNo());
            // The current organization name is preferred, and the group name stored in the log row
            // at renewal time is the fallback.
            Organization organization = v2groupMap.get(vLog.getVid());
            if(organization != null){
                vRow.put("groupName",organization.getOrganizationName());
            }else{
                vRow.put("groupName",vLog.getGroupName());
            }
            vRow.put("plate",vLog.getPlate());
            terminalNumSet.add(vLog.getTerminalNo());
            // A null new expiry is written by doVehicleFee for vehicles with no active time, and
            // it is shown as the never-online text.
            Date newExpireDate = vLog.getNewExpire();
            if(newExpireDate != null){
                vRow.put("newExpire",DateUntil.dateToStr("yyyyMMdd HH:mm:ss",newExpireDate));
            }else{
                vRow.put("newExpire","从未上线");
            }
            vRow.put("money",vLog.getMoney());
            // moneyAll is an int sum of the per-vehicle amounts of all rows returned.
            moneyAll += vLog.getMoney();
            // Shown as operator name followed by the insert time in brackets, for example
            // "name[insertTime]".
            vRow.put("operTime",vLog.getUserName()+"["+vLog.getInsertTime()+"]");
            vRow.put("terminalNo",vLog.getTerminalNo());
            vRow.put("vehId",vLog.getVid());
            vRow.put("time",vLog.getCtime());
            retList.add(vRow);
        }
        Map<String,Object> mapRet = new HashMap<>();
        // Rows are sorted newest first by comparing the "time" values as strings, which matches
        // time order only when the strings have a fixed-width, most-significant-first format. A
        // row with a null map or a null time compares equal to anything.
        retList.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                if(o1 == null || o2 == null){
                    return 0;
                }
                String time1 = (String)o1.get("time");
                String time2 = (String)o2.get("time");
                if(time1 == null || time2 == null ){
                    return 0;
                }
                return time2.compareTo(time1);
            }
        });
        mapRet.put("list",retList);
        // plateCount is the number of distinct terminal numbers, so a vehicle renewed three times
        // counts once while contributing three rows.
        mapRet.put("plateCount",terminalNumSet.size());
        mapRet.put("moneyAll",moneyAll);
        result.setData(mapRet);
        result.setMsg("请求成功");
        result.setTotal(retList.size());
        return result;
    }

    /**
     * 查询到期车辆
     * @param user
     * @return
     */
    @Override
    public PageJsonResult queryVehicleExpire(TokenUser user, ExpireVehDto expireVehDto) throws Exception{
        // Lists vehicles for the expiry screen in one of three scopes: a single vehicle, one
        // organization and its subgroups, or all groups of the user. For the chosen scope it
        // gathers the vehicles, positions, run/stop states, logout records and organizations, then
        // filters, sorts by expiry and pages them.
        PageJsonResult jsonResult = new PageJsonResult(JsonResultEnum.SUCCESS);
        if(user == null){
            throw new ApiException(JsonResultEnum.USER_NOEXITS);
        }
        if(expireVehDto == null){
            throw new ApiException(JsonResultEnum.PARAM_ERROR);
        }
        int userId = user.getUserId();
        List<Integer> groupIdList = new LinkedList<>();
        Map<Long, VehicleViDto> posMap = new HashMap<>();
        Map<Long, RunStopData> runStopMap = new HashMap<>();
        List<Vehicle> vehList = new LinkedList<>();
        Map<Long,DormantData> dormantDataMap = new HashMap<>();
        Map<Integer,Organization> groupMap = new HashMap<>();
        // A non-zero vehicleId takes precedence; organizationId is looked at only when vehicleId
        // is 0.
        if(expireVehDto.getVehicleId() != 0){
            //查询单个车辆
            long vehicleId = expireVehDto.getVehicleId();
            // The single vehicle must be in the local cache; its group id is then used as the key
            // for every Redis lookup.
            Vehicle vehicle = VehicleCached.get(vehicleId);
            if(vehicle == null){
                throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
            }
            int groupIdInt = vehicle.getOrganizationId();
            groupIdList.add(groupIdInt);
            VehicleViDto vehVi = redisCached.getVehVi(vehicleId,groupIdInt);
            if(vehVi != null){
                posMap.put(vehicleId,vehVi);
            }
            RunStopData runStopData = redisCached.getSingleRunStopData(groupIdInt,vehicleId);
            // Run/stop and logout entries are put even when Redis returns null;
            // getVehicleBaseExpire checks each value for null before use.
            runStopMap.put(vehicleId,runStopData);
            vehList.add(vehicle);
            DormantData dormantData = redisCached.getVehLoginOut(groupIdInt,vehicleId);
            dormantDataMap.put(vehicleId,dormantData);
            Organization organization = organizationService.getOrganizationById(user,groupIdInt);
            groupMap.put(groupIdInt,organization);
        } else if(expireVehDto.getOrganizationId() != 0) {
            //查询单个企业
            userCommon.checkOrganization(userId, expireVehDto.getOrganizationId());
            // The organization is first checked against the caller's organizations, and then every
            // group id under it is used for the vehicle and Redis lookups.
            groupIdList = organizationService.getAllSubGroupId(expireVehDto.getOrganizationId());
            posMap = redisCached.getObdVIData(groupIdList);
            runStopMap = redisCached.getRunStopMapByOidList(groupIdList);
            dormantDataMap = redisCached.getLoginOut(groupIdList);
            List<Long> vehicleIds = vehicleMapper.getVehicleByOrganizationIdList(groupIdList);
            vehList = VehicleCached.getAllVehicle(vehicleIds);
            List<Organization> organizationList = organizationService.getOrganizationById(groupIdList);
            groupMap = organizationList.stream().collect(Collectors.toMap(Organization::getOrganizationId,
                    a->a, (k1, k2)->k1));
        } else if(expireVehDto.getOrganizationId() == 0 && expireVehDto.getVehicleId() == 0){
            // The user's group ids come from Redis, and all their vehicles are listed; the
            // remaining lookups match the organization branch.
            groupIdList = redisCached.getKeys(userId);
            //查询全部
            List<Long> vehicleIds = vehicleMapper.getVehicleByOrganizationIdList(groupIdList);
            vehList = VehicleCached.getAllVehicle(vehicleIds);
            posMap = redisCached.getObdVIData(groupIdList);
            runStopMap = redisCached.getRunStopMapByOidList(groupIdList);
            dormantDataMap = redisCached.getLoginOut(groupIdList);
            List<Organization> organizationList = organizationService.getOrganizationById(groupIdList);
            groupMap = organizationList.stream().collect(Collectors.toMap(Organization::getOrganizationId,
                    a->a, (k1, k2)->k1));
        }
        // Filtering by state, vehicle state, offline days, activation window and expiry window
        // happens here, before sorting and paging.
        List<Map<String,Object>> retList = getVehicleBaseExpire(vehList,posMap,runStopMap,expireVehDto.getIsState(),
                expireVehDto.getVehicleState(),expireVehDto.getOfflineTime(),
                expireVehDto.getActivationTmeStart(),expireVehDto.getActivationTmeEnd(),
                expireVehDto.getExpireTime(),
                dormantDataMap,groupMap);
        // The total is the filtered count before paging, so a client can compute the number of
        // pages from it.
        jsonResult.setTotal(retList.size());
        List<Map<String,Object>> result = new LinkedList<>();
        if(retList == null || retList.isEmpty()){
        }else {
            // Sorting by expiry date has to happen before paging so that each page is a slice of
            // the sorted list; pageSize and pageNumber are passed to DataUtil.pagingByList as
            // given.
            sortExpire(retList);
            result = DataUtil.pagingByList(retList,expireVehDto.getPageSize(),expireVehDto.getPageNumber());
        }
        jsonResult.setData(result);
        return jsonResult;
    }

    /**
     * 批量续费
     * @param user
     * @param terminalNo
     * @param addMonth
     * @return
     */
    @Override
    public JsonResult batchRecharge(TokenUser user, String terminalNo, int addMonth) throws Exception{
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        // terminalNo is a comma-separated list of equipment numbers, and addMonth must be at least
        // 1 here.
        if(StringUtils.isEmpty(terminalNo) || addMonth <= 0){
            throw new ApiException(JsonResultEnum.PARAM_ERROR);
        }
        if(user == null){
            throw new ApiException(JsonResultEnum.NO_PERMISSION);
        }
        int userId = user.getUserId();
        // total counts every entry of the split, including repeats and unknown numbers;
        // String.split drops trailing empty strings, so "A,B," gives a total of 2.
        String[] terminalNoArr = terminalNo.split(",");
        long total = terminalNoArr.length;
        // The vehicles the caller may renew are all vehicles in the user's groups, keyed by
        // equipment number; if two share a number, the first one is kept.
        List<Integer> groupIds = redisCached.getKeys(userId);
        List<Long> vehicleIds = vehicleMapper.getVehicleByOrganizationIdList(groupIds);
        List<Vehicle> vehList = VehicleCached.getAllVehicle(vehicleIds);
        Map<String,Vehicle> baseInfoMap = vehList.stream().collect(Collectors.toMap(Vehicle::getEquipmentNumber,
                a->a, (k1, k2)->k1));
        // If the user has no vehicles at all the call fails before any input entry is examined.
        if(baseInfoMap == null || baseInfoMap.isEmpty()){
            throw new ApiException(JsonResultEnum.NO_VEHICLE_ALLOW);
        }
        List<Long> vehicleIdList = new LinkedList<>();
        List<String> noAuthTerminalNo = new LinkedList<>();
        // A terminal number that appears again in the input is reported as a failure, not charged
        // twice.
        for (String number : terminalNoArr) {
            // Example input "A,B,A,X" with A and B owned: A and B are accepted, the second A and
            // the unknown X go to the failure list. That gives success 2, failure 2 and total 4.
            Vehicle vehicle = baseInfoMap.get(number);
            if(vehicle != null && !vehicleIdList.contains(vehicle.getVehicleId())){
                vehicleIdList.add(vehicle.getVehicleId());
            }else{
                noAuthTerminalNo.add(number);
            }
        }
        if(!vehicleIdList.isEmpty()){
            //计费最终钱的金额
            int money = countMoney(addMonth);
            //扣费，写入日志等
            boolean flag = doVehicleFee(userId, vehicleIdList, addMonth,money);
            if(!flag){
                throw new ApiException(JsonResultEnum.LACK_CURRENCY);
            }
            // As in vehicleRecharge, the renewed rows are reloaded from the database, cached and
            // published to MQ.
            List<Vehicle> vehicleBaseList = vehicleMapper.getAllVehicleByVids(vehicleIdList);
            if (vehicleBaseList != null && !vehicleBaseList.isEmpty()) {
                //更新缓存
                VehicleCached.putAll(vehicleBaseList);
                vehicleBaseList.stream().forEach(b->{
                    baseMqPushUtil.sendBytes(JSON.toJSONBytes(b),
                            rocketMqConstant.tagMoveVehicle);
                });
            }
        }
        // The failed numbers are joined for the message. When every entry succeeded the string is
        // empty, and it is appended only when failCount is above zero.
        String numbers = noAuthTerminalNo(noAuthTerminalNo);
        long successCount = vehicleIdList.size();
        // Failures are input entries that matched no vehicle in the user's groups or repeated one.
        long failCount = total - successCount;
        StringBuffer buf = new StringBuffer("批量续费成功。");
        buf.append("续费设备总数：");
        buf.append(total);
        buf.append("，成功数：");
        buf.append(successCount);
        buf.append("，失败数：");
        buf.append(failCount);
        if(failCount > 0){
            buf.append("。续费失败的原因：无权限或者设备号非法、重复，设备号：");
            buf.append(numbers);
        }
        result.setMsg(buf.toString());
        return result;
    }

    @Override
    public JsonResult queryMyState(TokenUser user) throws Exception {
        // Returns the caller's profile fields and current balance read directly from the database,
        // not from the token.
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        if(user == null){
            throw new ApiException(JsonResultEnum.NO_PERMISSION);
        }
        int userId = user.getUserId();
        User userVo = userMapper.selectUserByUserId(userId);
        Map<String,Object> map = new HashMap<>();
        map.put("userName",userVo.getUserName());
        map.put("phone",userVo.getPhone());
        map.put("emailAddress",userVo.getEmailAddress());
        map.put("userRights",userVo.getUserRights());
        map.put("money",userVo.getMoney());
        result.setData(map);
        return result;
    }


    /**
     * Joins the failed numbers with commas.
     */
    private  String noAuthTerminalNo(List<String> list){
        if(list == null || list.isEmpty()){
            return "";
        }else{
            StringBuffer buf = new StringBuffer();
            for (String s : list) {
                // A comma is added only when the buffer is non-empty and does not already end with
                // one. So ["", "X"] gives "X", and ["A", "", "B"] gives "A," then "A,B": empty
                // entries leave no empty slot.
                if(buf.length() > 0 && !buf.toString().endsWith(",")) {
                    buf.append(",");
                }
                buf.append(s);
            }
            return buf.toString();
        }
    }
    /**
     * 到期车辆排序
     * @param retList
     */
    private void sortExpire(List<Map<String, Object>> retList) {
        // Sorts the rows ascending by their "expireDate" string.
        retList.sort(new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                //按到期日期升序
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                long t1 = 0;
                long t2 = 0;
                if(o1 != null){
                    Object obj1 = o1.get("expireDate");
                    if(obj1 instanceof String){
                        Date d1 = null;
                        try {
                            d1 = sdf.parse((String)obj1);
                        } catch (Exception e) {
                            log.info("时间转换异常：obj1="+obj1+"<===>"+ ExceptionUtil.getStackStr(e));
                        }
                        if(d1 != null){
                            t1 = d1.getTime();
                        }

                    }
                }
                if(o2 != null){
                    Object obj2 = o2.get("expireDate");
                    if(obj2 instanceof String){
                        Date d2 = null;
                        try {
                            d2 = sdf.parse((String)obj2);
                        } catch (Exception e) {
                            log.info("时间转换异常：obj2="+obj2+"<===>"+ ExceptionUtil.getStackStr(e));
                        }
                        if(d2 != null){
                            t2 = d2.getTime();
                        }
                    }
                }
                // Only the sign of the difference is returned, so large millisecond differences
                // cannot overflow an int result.
                long diff = t1 - t2;
                if(diff > 0){
                    return 1;
                }else if(diff < 0){
                    return -1;
                }else{
                    return 0;
                }
            }
        });
    }


    /**
     *
     * @param list 车辆列表
     * @param posMap 缓存中的位置信息
     * @param runStopMap
     * @param isState null表示全部0为正常，1为到期，2为提前提醒
     * @param vehicleState
     * @param offlineTime
     * @param activationTmeStart
     * @param activationTmeEnd
     * @param expireTime
     * @param dormantMap
     * @return
     */
    private static List<Map<String,Object>> getVehicleBaseExpire(List<Vehicle> list,Map<Long, VehicleViDto> posMap,
                                                          Map<Long,RunStopData> runStopMap,Integer isState,
                                                          String vehicleState, Long offlineTime,
                                                          String activationTmeStart, String activationTmeEnd,
                                                          Long expireTime,Map<Long,DormantData> dormantMap,
                                                          Map<Integer,Organization> groupMap){
        // Builds one result row per vehicle that passes every filter. Filters are applied in this
        // order: expiry window, state, vehicle state, offline days, activation window. A failed
        // filter drops the row with continue.
        List<Map<String,Object>> retList = new LinkedList<>();
        // A single timestamp is used for every row so that state, durations and offline days are
        // all measured from the same instant.
        long millis = System.currentTimeMillis();
        if (list == null || list.isEmpty()) {
            return retList;
        }
        for (Vehicle vInfo : list) {
            long vehicleId = vInfo.getVehicleId();
            Date expireDate = vInfo.getExpireDate();
            // The expiry window applies only when isState is set, isState is not 2 and the vehicle
            // has an expiry date. interval is in seconds, so with expireTime 604800 (7 days) a
            // vehicle expiring in 10 days (864000 s) is skipped, and one already expired has a
            // negative interval and is kept.
            if (isState == null || isState.equals(2) || expireDate == null) {
            } else {
                long interval = (expireDate.getTime() - millis) / 1000;
                if (interval > expireTime) {
                    continue;
                }
            }
            VehicleViDto pos = null;
            if (posMap != null) {
                pos = posMap.get(vehicleId);
            }
            // The organization name comes from the groupMap built by the caller for the same
            // scope.
            Organization organization = groupMap.get(vInfo.getOrganizationId());
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("vehicleId", vehicleId);
            retMap.put("plate", vInfo.getPlate());
            retMap.put("equipmentNumber", vInfo.getEquipmentNumber());
            retMap.put("activeTime", DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss",vInfo.getActiveTime()));
            retMap.put("organizationId", vInfo.getOrganizationId());
            retMap.put("organizationName", organization.getOrganizationName());
            retMap.put("vin", vInfo.getVin());
            retMap.put("expireDate", DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss",vInfo.getExpireDate()));
            long expireTimeRds = 0;
            if (expireDate != null) {
                expireTimeRds = expireDate.getTime();
            }
            // With isState 2 every row is labelled 2. Otherwise a row is 1 when its expiry date
            // has passed and 0 when it has not, or when there is no expiry date.
            if(isState != null && isState == 2){
                retMap.put("state",2);
            }else{
                if(expireTimeRds != 0 && millis > expireTimeRds){
                    retMap.put("state", 1);
                }else {
                    retMap.put("state",0);
                }
            }
            // offTime stays -1 for vehicles that are online or never reported a position; only
            // offline vehicles get a day count.
            long offTime = -1;
            if (pos != null) {
                long devTime = pos.getLocationTime();
                boolean isOnLine = DataUtil.isOnLine(devTime);
                if (isOnLine) {
                    RunStopData info = null;
                    if(runStopMap != null){
                        info = runStopMap.get(vehicleId);
                    }
                   if(info != null){
                       // Byte.toUnsignedInt keeps state bytes above 127 from turning negative.
                       // State 1 is shown as running, and anything else as stopped, followed by
                       // the time since beginTime.
                       int state = Byte.toUnsignedInt(info.getRunStopState());
                       String str = DateAndTimeUtils.getTimeDifference(millis, info.getBeginTime());
                       if (state == 1) {
                           retMap.put("vehState", "行驶"+str);
                       } else {
                           retMap.put("vehState", "静止"+str);
                       }
                   }
                } else {
                    // Whole days since the last location time, by integer division; for example
                    // 3.5 days offline gives 3.
                    offTime = (millis - devTime) / (24 * 60 * 60 * 1000);
                    DormantData dormantData = null;
                    if(dormantMap != null){
                        dormantData = dormantMap.get(vehicleId);
                    }
                    if (dormantData != null) {
                        long viTime = pos.getLocationTime();
                        long dorTime = dormantData.getOutTime();
                        String distanceTime = DateAndTimeUtils.getDistanceTime(millis, dorTime);
                        String failTime = DateAndTimeUtils.getDistanceTime(millis, viTime);
                        // The logout time is used when it is later than the last position and not
                        // in the future; otherwise the duration is measured from the last
                        // position.
                        if (dorTime > viTime && dorTime <= millis) {
                            retMap.put("vehState", "离线"+distanceTime);
                        } else {
                            retMap.put("vehState", "离线"+failTime);
                        }
                    } else {
                        long viTime = pos.getLocationTime();
                        String failTime = DateAndTimeUtils.getDistanceTime(millis, viTime);
                        retMap.put("vehState", "离线"+failTime);
                    }
                }
            } else {
                // Vehicles with no cached position get the never-online text, which the
                // vehicle-state filter below treats specially.
                retMap.put("vehState", "从未上线");
            }
            // isEmpty on an Integer is a null check. When isState is set, only rows whose computed
            // state equals it are kept, so isState 2 keeps every row.
            if (!StringUtils.isEmpty(isState)) {
                Integer stateStr = ((Integer) retMap.get("state")).intValue();
                if (isState.equals(stateStr)) {
                } else {
                    continue;
                }
            }
            // A vehicleState is matched as a prefix of the state text, so the offline prefix keeps
            // every offline row whatever its duration. Without a vehicleState, never-online
            // vehicles are dropped.
            if (!StringUtils.isEmpty(vehicleState)) {
                String vehState = (String) retMap.get("vehState");
                if (vehState != null && vehState.startsWith(vehicleState)) {
                } else {
                    continue;
                }
            } else {
                String vehState = (String) retMap.get("vehState");
                if("从未上线".equals(vehState)){
                    continue;
                }
            }
            // A non-zero offlineTime keeps only offline vehicles with at most that many days
            // offline; online and never-online rows (offTime -1) are dropped. For example, with 7,
            // a vehicle offline 3 days is kept and one offline 10 days is dropped.
            if (offlineTime != 0 && (offTime == -1 || offTime > offlineTime)) {
                continue;
            }
            Date activationTme = vInfo.getActiveTime();
            // The activation window is inclusive at both ends and applies only when both bounds
            // are given and the vehicle has an active time; vehicles without one pass.
            if (activationTme == null || StringUtils.isEmpty(activationTmeStart) || StringUtils.isEmpty(activationTmeEnd)) {
            } else {
                Date dateStart = DateUntil.strToDate(activationTmeStart);
                Date dateEnd = DateUntil.strToDate(activationTmeEnd);
                if (dateStart.getTime() <= activationTme.getTime() && activationTme.getTime() <= dateEnd.getTime()) {
                } else {
                    continue;
                }
            }
            retList.add(retMap);
        }
        return retList;
    }

    /**
     * 车辆续费：扣费、更新到期时间并写入日志
     *
     * @param userId
     * @param vidList
     * @param addMonth
     * @param money 每辆车的续费金额
     * @return
     * @throws Exception
     */
    private boolean doVehicleFee(Integer userId, List<Long> vidList, Integer addMonth,int money) throws Exception {
        //获取操作人，算钱包【账户余额】
        List<User> userList = userService.getUserInfoByIds(List.of(userId));
        // Returns false instead of throwing on every failure, and each caller turns false into
        // LACK_CURRENCY. The steps run in order: deduct, update vehicles, then write the logs.
        if (userList == null || userList.isEmpty()) {
            return false;
        }
        User user = userList.get(0);
        //获取车辆列表
        List<Vehicle> vehicleList = VehicleCached.getAllVehicle(vidList);
        if(vehicleList == null){
            return false;
        }
        // Cached vehicles are keyed by id so that the per-vid loop below can find the name, plate
        // and expiry of each one.
        Map<Long, Vehicle> vehicleMap = vehicleList.stream().collect(Collectors.toMap(Vehicle::getVehicleId, a -> a, (k1, k2) -> k1));
        //扣除金额
        Integer updateRows = userService.unchargeUser(
                Map.of("money", money * vehicleList.size(), "userId", userId));
        // The deduction is money times the number of cached vehicles found, for example 3 vehicles
        // at 7 gives 21. A null or zero row count from the update is treated as failure before any
        // vehicle is touched.
        if(updateRows == null || updateRows.equals(0)){
            return false;
        }
        // Whether a vehicle counts as activated is decided here from the database rows, while the
        // new expiry below is computed from the cached copy's active time and expiry.
        List<Vehicle> veList = vehicleMapper.getAllVehicleByVids(vidList);
        List<Long> updateDateList = new LinkedList<>();
        List<Long> updateNumList = new LinkedList<>();
        //未激活的车辆累加续费月数，已激活的车辆更新到期时间
        if (veList != null && !veList.isEmpty()) {
            for (Vehicle info : veList) {
                Date activationTme = info.getActiveTime();
                long vehId = info.getVehicleId();
                if (activationTme == null) {
                    updateNumList.add(vehId);
                } else {
                    updateDateList.add(vehId);
                }
            }
        }
        //车辆到期时间列表
        Map<Long, Object> vehicleFeeMap = new HashMap<>();
        List<DRechargeVehLog> logList = new LinkedList<>();
        //需要更新的sql，以及写入的日志
        for (Long vid : vidList) {
            Vehicle vehicle = vehicleMap.get(vid);
            Date activeTime = null;
            String plate = "";
            int groupId = 0;
            String groupName = null;
            String terminalNo = null;
            if (vehicle != null) {
                activeTime = vehicle.getActiveTime();
                // A vehicle without a plate is labelled "[T]" followed by its equipment number.
                plate = vehicle.getPlate() == null ? "[T]" + vehicle.getEquipmentNumber() : vehicle.getPlate();
                groupId = vehicle.getOrganizationId();
                groupName = vehicle.getOrganizationName();
                terminalNo = vehicle.getEquipmentNumber();
            }
            Date newExpire = null;
            if (activeTime != null) {
                Date oldExpire = vehicle.getExpireDate();
                LocalDateTime oldLocalDateTime = null;
                //已过期则从当前时间开始续费
                if (System.currentTimeMillis() > oldExpire.getTime()) {
                    oldLocalDateTime = LocalDateTime.now();
                } else {
                    Instant instant = oldExpire.toInstant();
                    ZoneId zone = ZoneId.systemDefault();
                    oldLocalDateTime = LocalDateTime.ofInstant(instant, zone);
                }
                // For example, an expiry 2 months ahead plus 12 months ends 14 months from now,
                // while an expired vehicle gets 12 months from now. plusMonths clamps a
                // day-of-month beyond the target month's length to that month's last day.
                LocalDateTime localDateTime = oldLocalDateTime.plusMonths(addMonth);
                ZoneId zone = ZoneId.systemDefault();
                // atZone()方法返回在指定时区从此LocalDateTime构造的ZonedDateTime。
                Instant instant = localDateTime.atZone(zone).toInstant();
                newExpire = Date.from(instant);
                vehicleFeeMap.put(vid, newExpire);
            }
            // Each log records the per-vehicle price, not the total deducted.
            int moneyThis = money;
            //生成日志
            DRechargeVehLog log = new DRechargeVehLog(userId, user.getUserName(), vid, plate,
                    vehicle.getExpireDate(),newExpire, addMonth, moneyThis, groupId,
                    groupName, terminalNo);
            logList.add(log);
        }
        if (updateDateList == null || updateDateList.isEmpty()) {
        } else {
            // The expiry update runs only when the database reported activated vehicles; a count
            // of zero or less returns false after the balance has already been deducted.
            Integer count = vehicleMapper.doVehicleFee(vehicleFeeMap);
            if(count <= 0){
                return false;
            }
        }
        if (updateNumList == null || updateNumList.isEmpty()) {
        }else {
            // Vehicles without an activation time have addMonth added to their stored renewal
            // months instead of getting a date.
            Integer count = vehicleMapper.doUpdateRenewNum(Map.of("vidList",updateNumList,"addMonth",addMonth));
            if(count <= 0){
                return false;
            }
        }
        if(logList == null || logList.isEmpty()){
        }else {
            // Logs are inserted in one batch only after both vehicle updates succeeded.
            currencyLogMapper.logVehicleFee(logList);
        }
        return true;
    }

    /**
     * 计算月份的价格
     * @param monthNum 续费月数
     * @return
     */
    public static int countMoney(int monthNum){
        // Each full year costs 5 and each remaining month costs 1; for example 14 months gives 1*5
        // + 2*1 = 7, and 24 months gives 10.
        return (monthNum / 12) * (5) + (monthNum % 12) * 1;
    }


    /**
     * 转账给下级用户并且写入日志
     * @param userIdOper
     * @param userIdAccept
     * @param chargeNum
     * @param log
     * @return
     * @throws Exception
     */
    private boolean doRechargeSubUser(int userIdOper,int userIdAccept,int chargeNum,DRechargeLog log) throws Exception{
        // The operator is debited before the recipient is credited; either update touching no row
        // returns false, and the caller throws inside its transaction.
        Integer updateRows = userService.unchargeUser(Map.of("money", chargeNum, "userId", userIdOper));
        if(updateRows == null || updateRows.equals(0)){
            return false;
        }
        //被操作users增加钱数
        updateRows = userService.chargeUser(Map.of("money", chargeNum, "userId", userIdAccept));
        if(updateRows == null ||updateRows.equals(0)){
            return false;
        }
        //写日志
        currencyLogMapper.insertChargeLog(log);
        return true;
    }


    /**
     * 功能描述: 充值接口
     *
     * @param: [user, rechargeDto]
     * @return: JsonResult
     */
    @Transactional
    @Override
    public JsonResult chargeAndGiveInfo(TokenUser user, RechargeDto rechargeDto) throws Exception {
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        // Only users whose parent id is -1 may top up or gift balance.
        if(!user.getParentId().equals(-1)){
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        if (rechargeDto==null) {
            throw new ApiException(JsonResultEnum. REQUEST_PARAM_NULL);
        }
        //判断是否是正常的充值还是赠送的信息  1:新增，2:赠送
        int type = rechargeDto.getType();
        // Comparing an int with the Integer constant unboxes it, so this is a value comparison. A
        // purchase needs a positive user id and count, and years from 1 to 3.
        if (type==ADD_CURRENCY_TYPE){
            if (rechargeDto.getUserId() <=0 ||rechargeDto.getChargeCount() <=0 || rechargeDto.getYears() >3 || rechargeDto.getYears() <1) {
                throw new ApiException(JsonResultEnum. REQUEST_PARAM_ERROR);
            }
            result=chrageMoneyAdd(user.getUserId(), rechargeDto);
        }else if (type==GIVE_CURRENCY_TYPE){
            // A gift needs a positive user id, a positive amount and a non-null remark; any type
            // other than 1 or 2 is refused.
            if (rechargeDto.getUserId() <=0 ||rechargeDto.getMoneyGive() <=0 || rechargeDto.getRemark() ==null) {
                throw new ApiException(JsonResultEnum. PARAM_ERROR);
            }
            result=chrageMoneyGive(user.getUserId(),rechargeDto);
        }else {
            throw new ApiException(JsonResultEnum. NO_RECHAR_TYPE);
        }
        return result;
    }

    @Override
    public JsonResult queryChargeLog(TokenUser user, Integer userId, String startTime, String endTime) throws Exception {
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        // Only the user configured as chargeUserId can read the charge log.
        if(!user.getUserId().equals(chargeUserId)){
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        if(!StringUtils.isEmpty(startTime) && !StringUtils.isEmpty(endTime)){
        }else {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        // The time strings are parsed to Dates by DateUntil.strToDate before they are passed to
        // the mapper.
        Date startDate = DateUntil.strToDate(startTime);
        Date endDate = DateUntil.strToDate(endTime);
        List<Integer> userList = new LinkedList<>();
        // The user filter is optional: without a positive userId the list parameter is passed as
        // null.
        if(userId != null && userId > 0){
            userList.add(userId);
        }
        List<DRechargeLog> logList = currencyLogMapper.queryChargeCustomLog(
                new HashMap<String,Object>(){
                    {
                        put("list",userList.isEmpty() ? null : userList);
                        put("startTime",startDate);
                        put("endTime",endDate);
                        put("chargeUserId",user.getUserId());
                    }
                }
        );
        // Rows are grouped by recipient and ordered by creation time within each recipient.
        logList = logList.stream()
                .sorted(Comparator.comparing(DRechargeLog::getUserB).thenComparing(DRechargeLog::getCreateTime))
                .collect(Collectors.toList());
        long rmbSum = 0;//充值RMB的总数
        long chargeSum = 0;//充值总数量
        long giveSum = 0;//赠送的总数量
        for (DRechargeLog log : logList) {
            log.calcRate();
            if(log.getMoneyGive() < 0){
                log.setMoneyGive(0);
            }
            rmbSum += log.getRmb();
            chargeSum += log.getMoney();
            giveSum += log.getMoneyGive();
        }
        String rmbSumStr = NumberMy.toMoney(rmbSum);
        String chargeSumStr = NumberMy.toMoney(chargeSum);
        String giveSumStr = NumberMy.toMoney(giveSum);
        // The average value per unit is RMB divided by all units, charged plus gifted, rounded to
        // two decimals; for example RMB 1000 over 300 units gives 3.33. With no units it stays 0.
        double moneyValue = 0;
        long totalSum = chargeSum + giveSum;
        if(totalSum != 0){
            moneyValue = rmbSum * 1.0 / totalSum;
        }
        moneyValue = Math.round(moneyValue*100)/100.0;
        String moneyValueStr = ""+moneyValue;
        List<DRechargeLog> resultList = logList;
        Map<String,Object> map = new HashMap<String,Object>(){
            {
                put("list",resultList);
                put("rmbSum",rmbSumStr);
                put("chargeSum",chargeSumStr);
                put("giveSum",giveSumStr);
                put("moneyValue",moneyValueStr);
            }
        };
        result.setData(map);
        result.setMsg("请求成功");
        result.setTotal(resultList.size());
        return result;
    }



    /**
     * 功能描述: 添加金额
     *
     * @param: [nowUserId, rechargeDto]
     * @return: JsonResult
     */
    private JsonResult chrageMoneyAdd(int nowUserId, RechargeDto rechargeDto) throws Exception {
        // Credits a purchased amount to the target user: it loads both users, prices the purchase,
        // logs it and updates the balance.
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);

        List<User> users = userService.getUserInfoByIds(List.of(nowUserId, rechargeDto.getUserId()));
        // As in giveUserRecharge, exactly two user rows must come back.
        if (users!=null && users.size()==2) {

        }else {
            throw new ApiException(JsonResultEnum.USER_NOEXITS);
        }
        User userNow=null,userOper=null;
        for (User b :users){
            if(b.getUserId().equals(nowUserId)){
                userNow=b;
            }else {
                if(b.getUserId().equals(rechargeDto.getUserId())){
                    userOper=b;
                }
            }
        }
        // Both roles must have been matched to the requested ids.
        if(!userNow.getUserId().equals(nowUserId) || !userOper.getUserId().equals(rechargeDto.getUserId())){
            throw new ApiException(JsonResultEnum.NOT_USER_NO_ERROR);
        }
//        计算出入账RMB金额
        int rmb = rechargeDto.getChargeCount() * rechargeDto.getPrice() * rechargeDto.getYears();
        // For example, count 10, price 30 and years 2 give rmb 600 and money 100; a product that
        // overflows int and wraps to zero or below is refused by the check that follows.
        int money = rechargeDto.getChargeCount() * 5 * rechargeDto.getYears();
        if (rmb <= 0 || money <=0) {
            throw new ApiException(JsonResultEnum.OVERS_SIZE_ERROR);
        }
//        充值金额
        int moneyAdd = money;
        // A purchase carries no gift, so the gift field of the log is 0.
        int moneyGive = 0;
//        金额充值后的余额
        int moneyAfter = userOper.getMoney() + moneyAdd;

        // The before and after balances recorded here come from the balance read above, not from
        // the updated row.
        DRechargeLog log=new DRechargeLog(userNow.getUserName(),userNow.getUserId(),
                userOper.getUserName(),userOper.getUserId(),rmb,moneyGive,moneyAdd,
                userOper.getMoney(),moneyAfter,rechargeDto.getChargeCount(),rechargeDto.getPrice(),rechargeDto.getYears(),
                userOper.getUserName(),rechargeDto.getType());
        //更新账户金额
        userService.chargeCustomCode(Map.of("chargeNum", moneyAdd, "userId", rechargeDto.getUserId()));
//        日志入库
        currencyLogMapper.insertChargeLog(log);
        result.setMsg("充值成功");
        result.setData(log);
        return result;
    }

    /**
     * 功能描述:赠送
     *
     * @param: [nowUserId, rechargeDto]
     * @return: JsonResult
     */
    private JsonResult chrageMoneyGive(int nowUserId, RechargeDto rechargeDto) throws Exception {
        // Credits a gift to the target user: the gift amount goes into the gift field of the log,
        // while RMB and purchased amount are 0, and the balance grows by the gift.
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        User userNow=null,userOper=null;
        List<User> users = userService.getUserInfoByIds(List.of(nowUserId, rechargeDto.getUserId()));
        if (users!=null && users.size()==2) {

        }else {
            throw new ApiException(JsonResultEnum.USER_NOEXITS);
        }
        for (User b :users){
            if(b.getUserId().equals(nowUserId)){
                userNow=b;
            }else {
                if(b.getUserId().equals(rechargeDto.getUserId())){
                    userOper=b;
                }
            }
        }
        // Both roles must have been matched to the requested ids, as in chrageMoneyAdd.
        if(!userNow.getUserId().equals(nowUserId) || !userOper.getUserId().equals(rechargeDto.getUserId())){
            throw new ApiException(JsonResultEnum.NOT_USER_NO_ERROR);
        }
//        计算上游用户赠送到当前用户的金额
        int rmb = 0;
        // For example, a balance of 40 and a gift of 10 are logged with 40 before and 50 after.
        int moneyAdd = 0;
        int moneyAfter = userOper.getMoney() + rechargeDto.getMoneyGive();

        // Count, price and years are logged as 0 for a gift, and the remark is then set on the
        // log.
        DRechargeLog log=new DRechargeLog(userNow.getUserName(),userNow.getUserId(),
                userOper.getUserName(),userOper.getUserId(),
                rmb,rechargeDto.getMoneyGive(),moneyAdd,userOper.getMoney(),moneyAfter,0,0,0,userOper.getUserName(),rechargeDto.getType());
        //备注
        log.setRemark(rechargeDto.getRemark());

        //更新数据
        userService.chargeCustomCode(Map.of("chargeNum", rechargeDto.getMoneyGive(), "userId", rechargeDto.getUserId()));
//        日志入库
        currencyLogMapper.insertChargeLog(log);
        // The caller gets back the gift log that was inserted.
        result.setMsg("赠送成功");
        result.setData(log);
        return result;
    }

}
