/*
 * Builds the home-page dashboard for a user from Redis-backed caches and the vehicle mapper.
 * getHomeData resolves the user's organization ids, loads their vehicles and groups vehicle ids
 * under per-hash Redis keys. It then hands one shared HomeDataVo to the handle* helpers, which
 * fill the NOX ranking, counts, vehicle types, online status and alarm totals. Two helpers also
 * delete Redis hash fields they judge stale or misfiled, so reading the dashboard can change
 * Redis. getVehicleHot separately turns each vehicle's last location into a lat/lon point.
 */
package com.galravio.obd.service.impl;

import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.dto.ReportNoxUnqualifiedDto;
import com.galravio.obd.common.storage.dto.ReportUreaTankEmptyDto;
import com.galravio.obd.common.storage.util.ExceptionUtil;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.commonTool.HomePageUtils;
import com.galravio.obd.constonts.VehicleConstant;
import com.galravio.obd.def.dto.HomeAlarmDto;
import com.galravio.obd.def.dto.HomeCountDto;
import com.galravio.obd.def.dto.HomeNoxRankDto;
import com.galravio.obd.def.dto.HomeOfflineDto;
import com.galravio.obd.def.dto.HomeTypeDto;
import com.galravio.obd.def.dto.HomeVehicleDto;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.HomeDataVo;
import com.galravio.obd.def.vo.HomeHotVo;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.service.HomePageService;
import com.galravio.obd.service.OrganizationService;
import com.galravio.obd.util.BigDecimalUtil;
import com.galravio.obd.util.DateAndTimeUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

import redis.clients.bsj.JedisClusterBSJ;

/**
 * 首页接口
 **/
@Service
public class HomePageServiceImpl implements HomePageService {
    private static final Logger log = LoggerFactory.getLogger(HomePageServiceImpl.class);

    /**
     * Supplies organization ids, last-location (VI) data, logout data, per-vehicle counts and the
     * multi-hash reads used below.
     */
    @Autowired
    private RedisCached redisCached;
    @Autowired
    private OrganizationService organizationService;
    @Resource
    private VehicleMapper vehicleMapper;

    /**
     * Used here only for hdel, to drop stale NOX entries and vehicles filed under the wrong
     * organization.
     */
    @Autowired
    private JedisClusterBSJ jedisClusterBSJ;

    @Override
    public HomeDataVo getHomeData(Integer userId) throws Exception {
        HomeDataVo homeDataVo = new HomeDataVo();
        //先获取组织id集合
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList)) {
            //无组织
            return homeDataVo;
        }
        List<Organization> organizationList = organizationService.getOrganizationById(oidList);
        //拿到组织名称
        // <Long(车辆id),VehicleViDto(车辆最后位置信息)>
        Map<Long, VehicleViDto> viDtoMap = redisCached.getObdVIData(oidList);
        // Collectors.toMap throws on a duplicate organization id or a null name, and that
        // exception leaves getHomeData.
        Map<Integer, String> organizationNameMap = organizationList.stream().collect(Collectors.toMap(Organization::getOrganizationId, Organization::getOrganizationName));
        //车辆id集合
        List<Long> vehicleIdList = vehicleMapper.getVehicleByOrganizationIdList(oidList);
        //车辆集合
        List<Vehicle> allVehicle = VehicleCached.getAllVehicle(vehicleIdList);
        // allVehicle comes from the local cache, so it can be shorter than vehicleIdList; the
        // Redis keys below are still built from every id in vehicleIdList.
        if (CollectionUtils.isEmpty(allVehicle)) {
            return homeDataVo;
        }
        //封装车辆对应的key
        Map<String, List<String>> noxParamMap = new HashMap<>();
        Map<String, List<String>> noxUnqualifiedParamMap = new HashMap<>();
        Map<String, List<String>> ureaTankEmptyParamMap = new HashMap<>();
        for (Long vehicleId : vehicleIdList) {
            //每辆车对应的key
            //noxKey
            String avgNoxKey = "avgNox_" + NodeUtil.getHashKeySuffix(vehicleId);
            List<String> avgNoxList = noxParamMap.computeIfAbsent(avgNoxKey, k -> new ArrayList<>());
            avgNoxList.add(String.valueOf(vehicleId));
            //noxUnqualifiedKey
            String nurKey = "storageNUR_" + NodeUtil.getHashKeySuffix(vehicleId);
            List<String> nurList = noxUnqualifiedParamMap.computeIfAbsent(nurKey, k -> new ArrayList<>());
            nurList.add(String.valueOf(vehicleId));
            //ureaTankEmptyKey
            String uterKey = "storageUTER_" + NodeUtil.getHashKeySuffix(vehicleId);
            List<String> uterList = ureaTankEmptyParamMap.computeIfAbsent(uterKey, k -> new ArrayList<>());
            uterList.add(String.valueOf(vehicleId));
        }

        //处理车辆排放 nox 逻辑
        handleAvgNox(homeDataVo, organizationNameMap, noxParamMap,viDtoMap);

        //全部车辆集合
        int totalVehicleNum = allVehicle.size();
        // StopWatch tasks must alternate start and stop, since starting while one is running
        // throws; the report goes to standard output, not the logger.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start("homeCount");
        //处理首页统计
        handleHomeCount(homeDataVo, oidList, organizationNameMap);
        stopWatch.stop();
        stopWatch.start("homeType");
        //处理车型统计
        handleHomeType(homeDataVo, allVehicle);
        stopWatch.stop();
        stopWatch.start("vi");
        //处理车辆vi信息/VI
        handleVi(homeDataVo, oidList, totalVehicleNum, organizationNameMap,allVehicle);
        stopWatch.stop();
        //处理报警
        handleAlarm(homeDataVo, noxUnqualifiedParamMap, ureaTankEmptyParamMap);

        System.out.println(stopWatch.prettyPrint());
        return homeDataVo;
    }

    //处理车辆排放NOX逻辑
    private void handleAvgNox(HomeDataVo homeDataVo, Map<Integer, String> organizationNameMap, Map<String, List<String>> noxParamMap,Map<Long, VehicleViDto> viMap) throws Exception {
        List<HomeNoxRankDto> homeNoxRankDtoList = new LinkedList<>();
        HomeNoxRankDto homeNoxRankDto = null;
        //前10排放
        Map<Long, String> noxMap = redisCached.hgetMultiAvgNox(noxParamMap);
        // Entries with blank values, unknown vehicles, no last location or a last location older
        // than 24*60 minutes are skipped; stale ones are also deleted from their avgNox hash, so
        // this read has a write side effect.
        for (Map.Entry<Long,String> entry:noxMap.entrySet()){
            Long vehicleId = entry.getKey();
            String avgNox = entry.getValue();
            if (StringUtils.isBlank(avgNox)){
                continue;
            }
            Vehicle vehicle = VehicleCached.get(vehicleId);
            if (vehicle == null) {
                log.error("vehicleId 错误:{}", vehicleId);
                continue;
            }
            //筛选下是否超过１天,
            VehicleViDto viDto = viMap.get(vehicleId);
            if (viDto == null) {
                continue;
            }
            // The limit is 24*60 = 1440 minutes, one day.
            if (DateAndTimeUtils.getDistanceTimeMin(System.currentTimeMillis(),viDto.getLocationTime())>24*60){
                //删除此avgNoxkey
                String key = "avgNox_" + NodeUtil.getHashKeySuffix(vehicleId);
                // The field removed is the vehicle id string under the same avgNox_ key that
                // getHomeData built.
                jedisClusterBSJ.hdel(key,""+vehicleId);
                log.info("删除错误的NOX排行,vehicleId："+vehicleId);
                continue;
            }
            Integer organizationId = vehicle.getOrganizationId();
            homeNoxRankDto = new HomeNoxRankDto();
            homeNoxRankDto.setOrganizationId(organizationId);
            homeNoxRankDto.setOrganizationName(organizationNameMap.get(organizationId));
            homeNoxRankDto.setPlate(vehicle.getPlate());
            // A non-numeric avgNox throws NumberFormatException here, which ends getHomeData.
            homeNoxRankDto.setNoxEmissionCount(Double.parseDouble(avgNox));
            homeNoxRankDto.setVehicleId(vehicle.getVehicleId());
            homeNoxRankDtoList.add(homeNoxRankDto);
        }
        String avgNoxTimeStr = redisCached.get("avgNoxTime");
        // The timestamp string is passed through exactly as stored under "avgNoxTime".
        homeDataVo.setAvgNoxTimeStr(avgNoxTimeStr);
        //进行排序 获取前十个
        List<HomeNoxRankDto> noxRankDtoList = homeNoxRankDtoList.stream().sorted(Comparator.comparing(HomeNoxRankDto::getNoxEmissionCount).reversed()).limit(10).collect(Collectors.toList());
        //查询00点到当前时刻产生的营运里程
        long todayStart = LocalDateTime.of(LocalDate.now(), LocalTime.MIN).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long todayEnd = LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        noxRankDtoList.stream().forEach(b -> {
            // Mileage is looked up only for the ranked top 10, not for every vehicle.
            Map<String, Object> pagePly = HomePageUtils.getHomePagePly(b.getVehicleId(),todayStart,todayEnd);
            if (pagePly != null && !pagePly.isEmpty()){
                b.setPlyTime(""+pagePly.get("distanceTime"));
                // A null value becomes 0; a non-null value must be a Double or the cast throws.
                b.setPlyMileage(pagePly.get("plyMil")==null?0:(Double)pagePly.get("plyMil"));
                b.setStartMil(pagePly.get("startMil")==null?0:(Double)pagePly.get("startMil"));
                b.setEndMil(pagePly.get("endMil")==null?0:(Double)pagePly.get("endMil"));
            }
        });
        //过滤
        List<HomeNoxRankDto> collect = noxRankDtoList.stream().filter(nox -> nox.getPlyMileage()>0 && !nox.getPlyTime().equals("0秒")).collect(Collectors.toList());
        homeDataVo.setHomeNoxRankDtoList(collect);
    }

    /**
     * Each alarm total is the number of vehicles that have an entry in the matching hashes;
     * entries are not filtered by age here.
     */
    private void handleAlarm(HomeDataVo homeDataVo, Map<String, List<String>> noxUnqualifiedParamMap, Map<String, List<String>> ureaTankEmptyParamMap) throws Exception {
        HomeAlarmDto homeAlarmDto = new HomeAlarmDto();
        Map<Long, ReportNoxUnqualifiedDto> noxUnqualifiedMap = redisCached.hgetMultiNoxUnqualiied(noxUnqualifiedParamMap);
        Map<Long, ReportUreaTankEmptyDto> ureaTankEmptyMap = redisCached.hgetMultiUreaTankEmpty(ureaTankEmptyParamMap);
        homeAlarmDto.setNoxEmissionsNotStandNum(noxUnqualifiedMap.size());
        homeAlarmDto.setUreaTankEmptyNum(ureaTankEmptyMap.size());
        homeDataVo.setHomeAlarmDto(homeAlarmDto);
    }


    /**
     * 车辆状态
     * @param homeDataVo
     * @param oidList
     * @param totalVehicleNum
     * @param organizationNameMap
     */
    private void handleVi(HomeDataVo homeDataVo, List<Integer> oidList, int totalVehicleNum,
                          Map<Integer, String> organizationNameMap, List<Vehicle> allList) {

        // Any exception is logged and swallowed, leaving homeVehicleDto unset on the shared
        // HomeDataVo.
        try {
            // Fetched again rather than reusing the map getHomeData loaded for the NOX ranking.
            Map<Long, VehicleViDto> viDtoMap = redisCached.getObdVIData(oidList);
            Map<Long, DormantData> dormantDataMap = redisCached.getLoginOut(oidList);
            int onlineNum = 0;
            int offlineNum = 0;
            int neverNum = 0;
            int expireNum = 0;
            // Each vehicle lands in exactly one bucket, so online + offline + never + expired
            // equals allList.size(). The order is: expired, then no VI and no logout data (never
            // online), then logout data only, then VI data.
            if (CollectionUtils.isNotEmpty(allList)) {
                List<HomeOfflineDto> homeOfflineDtoList = new LinkedList<>();
                long nowTimeMill = System.currentTimeMillis();
                for (Vehicle vehicle : allList) {
                    long vehicleId = vehicle.getVehicleId();
                    VehicleViDto viDto = viDtoMap.get(vehicleId);
                    DormantData dormantData = dormantDataMap.get(vehicleId);
                    //是否过期
                    if (vehicle.getActiveTime() != null) {
                        Date expireDate = vehicle.getExpireDate();
                        if (expireDate != null) {
                            if (expireDate.getTime() <= nowTimeMill) {
                                expireNum++;
                                continue;
                            }
                        }
                    }
                    //判断车辆是否从未上线
                    if (viDto == null && dormantData == null) {
                        neverNum++;
                        continue;
                    } else if (viDto == null && dormantData != null) {
                        long outTime = dormantData.getOutTime();
                        int outInt = dormantData.getOutInt();
                        //判断是否休眠
                        if (outInt==2) {
                            offlineNum++;
                            continue;
                        }
                        //判断是否在线 非休眠
                        if (DateAndTimeUtils.isOnline(outTime)) {
                            onlineNum++;
                            continue;
                        } else {
                            offlineNum++;
                            continue;
                        }
                    } else if (viDto != null) {
                        //判断是否在线
                        long locationTime = viDto.getLocationTime();
                        if (DateAndTimeUtils.isOnline(locationTime)) {
                            onlineNum++;
                            continue;
                        } else {
                            offlineNum++;
                            continue;
                        }
                    } else {
                        neverNum++;
                        continue;
                    }
                }
                //处理离线
                //排序离线时长,倒序
                homeOfflineDtoList.sort(Comparator.comparing(HomeOfflineDto::getOfflineSeconds).reversed());
                homeDataVo.setHomeOfflineDtoList(homeOfflineDtoList);
            }
            // With 5 of 10 vehicles online, div gives 0.5 and the rate passed is 50. The dormant
            // slot is always 0 in this overload.
            double onlineRate = BigDecimalUtil.div(onlineNum, totalVehicleNum, 2);
            HomeVehicleDto homeVehicleDto = new HomeVehicleDto(totalVehicleNum, onlineNum, offlineNum, 0, neverNum, expireNum, (int) (onlineRate * 100));
            homeDataVo.setHomeVehicleDto(homeVehicleDto);

        } catch (Exception e) {
            log.error("handleVi is error:" + ExceptionUtil.getStackStr(e));
        }
    }

    /**
     * This overload, picked by its four arguments, counts from the VI list instead of the vehicle
     * list; getHomeData calls the five-argument one.
     */
    private void handleVi(HomeDataVo homeDataVo, List<Integer> oidList, int totalVehicleNum,
                          Map<Integer, String> organizationNameMap) {

        List<VehicleViDto> vehicleViByOidList = redisCached.getVehicleViByOidList(oidList);
        //获取休眠的
        List<DormantData> dormantDataList = redisCached.getVehicleOutByOidList(oidList);
        // Keeps the ids of logout records whose outInt is 2, the same marker the other overload
        // uses.
        List<Long> dormantVidList = dormantDataList.stream().filter(dormantData -> {
            if (dormantData.getOutInt()==2) {
                return true;
            } else {
                return false;
            }
        }).map(DormantData::getVehicleId).collect(Collectors.toList());
        int onlineNum = 0;
        int offlineNum = 0;
        int dormantNum = 0;
        int viNum = 0;
        if (CollectionUtils.isNotEmpty(vehicleViByOidList)) {
            viNum = vehicleViByOidList.size();
            List<HomeOfflineDto> homeOfflineDtoList = new LinkedList<>();
            for (VehicleViDto vehicleViDto : vehicleViByOidList) {
                Long vehicleId = vehicleViDto.getVehicleId();
                long locationTime = vehicleViDto.getLocationTime();
                Vehicle vehicle = VehicleCached.get(vehicleId);
                // A VI entry with no cached vehicle is removed from viNum, so it also counts
                // toward the never-online total below.
                if (vehicle == null) {
                    log.error("车辆数据有误:{}", vehicleId);
                    viNum--;
                    continue;
                }
                //判断是否为休眠
                if (dormantVidList.contains(vehicleId)) {
                    dormantNum++;
                    continue;
                }
                //判断是否在线 非休眠
                if (DateAndTimeUtils.isOnline(locationTime)) {
                    onlineNum++;
                    continue;
                } else {
                    offlineNum++;
                    continue;
                }
            }
            //处理离线
            //排序离线时长,倒序
            homeOfflineDtoList.sort(Comparator.comparing(HomeOfflineDto::getOfflineSeconds).reversed());
            homeDataVo.setHomeOfflineDtoList(homeOfflineDtoList);
        }
        double onlineRate = BigDecimalUtil.div(onlineNum, totalVehicleNum, 2);
        // Never-online is derived as totalVehicleNum - viNum; for example, 10 vehicles with 7
        // valid VI entries give 3.
        HomeVehicleDto homeVehicleDto = new HomeVehicleDto(totalVehicleNum, onlineNum, offlineNum, dormantNum, totalVehicleNum - viNum, 0, (int) (onlineRate * 100));
        homeDataVo.setHomeVehicleDto(homeVehicleDto);
    }

    /**
     * 处理车型
     * @param homeDataVo
     * @param allVehicle
     */
    private void handleHomeType(HomeDataVo homeDataVo, List<Vehicle> allVehicle) {
        // The DTO is attached before counting, so the HomeDataVo holds it even if the loop adds
        // nothing.
        HomeTypeDto homeTypeDto = new HomeTypeDto();
        homeDataVo.setHomeTypeDto(homeTypeDto);
        // Vehicles with a null type are skipped for both counts, and a null emission standard for
        // the standard count; an unknown type is only logged, yet its emission standard is still
        // counted.
        for (Vehicle vehicle : allVehicle) {
            Integer vehicleType = vehicle.getVehicleType();
            if (vehicleType == null) {
                log.warn("该车无类型：" + vehicle.getVehicleId());
                continue;
            }
            Integer emissionStandard = vehicle.getEmissionStandard();
            // Switching on an Integer unboxes it; the null check above keeps this from throwing.
            switch (vehicleType) {
                case VehicleConstant.OTHER_CAR_TYPE:
                    homeTypeDto.setOtherCarNum(homeTypeDto.getOtherCarNum() + 1);
                    break;
                case VehicleConstant.TRUCK_TYPE:
                    homeTypeDto.setTruckNum(homeTypeDto.getTruckNum() + 1);
                    break;
                case VehicleConstant.PASSENGER_CAR_TYPE:
                    homeTypeDto.setPassengerCarNum(homeTypeDto.getPassengerCarNum() + 1);
                    break;
                case VehicleConstant.BUS_TYPE:
                    homeTypeDto.setBusNum(homeTypeDto.getBusNum() + 1);
                    break;
                case VehicleConstant.TOURIST_BUS_TYPE:
                    homeTypeDto.setTouristBusNum(homeTypeDto.getTouristBusNum() + 1);
                    break;
                case VehicleConstant.SANITATION_TRUCK_TYPE:
                    homeTypeDto.setSanitationTruckNum(homeTypeDto.getSanitationTruckNum() + 1);
                    break;
                case VehicleConstant.MAIL_VAN_TYPE:
                    homeTypeDto.setMailVanNum(homeTypeDto.getMailVanNum() + 1);
                    break;
                case VehicleConstant.PART_CAR_TYPE:
                    homeTypeDto.setPartCarNum(homeTypeDto.getPartCarNum() + 1);
                    break;
                case VehicleConstant.SCHOOL_BUS_TYPE:
                    homeTypeDto.setSchoolBusNum(homeTypeDto.getSchoolBusNum() + 1);
                    break;
                default:
                    log.error("错误的车辆类型" + vehicle);
            }
            if (emissionStandard == null) {
                continue;
            }
            // Only the four listed standards are counted; any other value is logged and left out
            // of every standard count.
            switch (emissionStandard) {
                case VehicleConstant.EMISSION_STANDARD_THREE_TYPE:
                    homeTypeDto.setEmissionStandardThreeNum(homeTypeDto.getEmissionStandardThreeNum() + 1);
                    break;
                case VehicleConstant.EMISSION_STANDARD_FOUR_TYPE:
                    homeTypeDto.setEmissionStandardFourNum(homeTypeDto.getEmissionStandardFourNum() + 1);
                    break;
                case VehicleConstant.EMISSION_STANDARD_FIVE_TYPE:
                    homeTypeDto.setEmissionStandardFiveNum(homeTypeDto.getEmissionStandardFiveNum() + 1);
                    break;
                case VehicleConstant.EMISSION_STANDARD_SIXA_TYPE:
                    homeTypeDto.setEmissionStandardSixANum(homeTypeDto.getEmissionStandardSixANum() + 1);
                    break;
                default:
                    log.error("错误的排放类型" + vehicle);
            }
        }
    }

    //处理首页统计
    private void handleHomeCount(HomeDataVo homeDataVo, List<Integer> oidList, Map<Integer, String> organizationNameMap){
        //查询当前车辆的统计数据
        List<HomeCountData> homeCountByOidList = redisCached.getHomeCountByOidList(oidList);
        HomeCountDto homeCountDto = new HomeCountDto();
        homeDataVo.setHomeCountDto(homeCountDto);
        if (CollectionUtils.isNotEmpty(homeCountByOidList)) {
            for (HomeCountData countData : homeCountByOidList) {
                Integer organizationId = countData.getOrganizationId();
                Long vehicleId = countData.getVehicleId();
                Vehicle vehicle = VehicleCached.get(vehicleId);
                //验证组织id和车辆id是否匹配
                if (vehicle == null) {
                    log.error("错误的车辆：vehicleId={}", vehicleId);
                    continue;
                } else if (!vehicle.getOrganizationId().equals(organizationId)) {
                    //删除所属组织
                    jedisClusterBSJ.hdel("OVI"+organizationId,String.valueOf(vehicleId));
                    jedisClusterBSJ.hdel("RS"+organizationId,String.valueOf(vehicleId));
                    jedisClusterBSJ.hdel("HC"+organizationId,String.valueOf(vehicleId));
                    log.error("错误的组织id：vehicleId={},organizationId={}",
                            vehicleId,organizationId);
                    continue;
                }
                homeCountDto.add(countData);
            }
            //统计
            homeCountDto.count();
        }
    }

    /**
     * Returns one lat/lon point for each VI entry across the user's organizations, without
     * checking the vehicle cache. An empty list is returned when there are no organizations or no
     * VI data.
     */
    @Override
    public List<HomeHotVo> getVehicleHot(Integer userId){
        List<HomeHotVo> homeHotVoList = new ArrayList<>();
        //拿到组织id集合
        List<Integer> oidList = redisCached.getKeys(userId);
        if (CollectionUtils.isEmpty(oidList)) {
            //无组织
            return homeHotVoList;
        }
        List<VehicleViDto> viList = redisCached.getVehicleViByOidList(oidList);
        if (CollectionUtils.isEmpty(viList)) {
            return homeHotVoList;
        }
        HomeHotVo homeHotVo = null;
        for (VehicleViDto vehicleViDto : viList) {
            double lat = vehicleViDto.getLat();
            double lon = vehicleViDto.getLon();
            homeHotVo = new HomeHotVo();
            homeHotVo.setLat(lat);
            homeHotVo.setLon(lon);
            homeHotVoList.add(homeHotVo);
        }
        return homeHotVoList;
    }



}
