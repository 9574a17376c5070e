/*
 * Classifies each vehicle of a set of organizations as driving, static, offline, never online,
 * dormant or expired, and writes the counts plus a list of VehicleMonitoringVo rows into a map the
 * caller supplies. The decision uses cached location (VI) data, run/stop data, OBD data and
 * records carrying an outInt code. getVehicleMonitoringVo resolves the vehicle ids and hands off
 * to checkVehicleState, which loads every Redis map once and builds rows with the VO constructor.
 * checkState is a separate path that reads location lists per organization and queries the cluster
 * per vehicle, filling rows through setVehicleMonitoringVo. Both paths share the OVERTIME
 * threshold and the static state codes, and return results only through the map.
 */
package com.galravio.obd.commonTool;

import com.alibaba.fastjson.JSON;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.util.ExceptionUtil;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.VehicleMonitoringVo;
import com.galravio.obd.gateway.common.ObdInfo;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.obd.mapper.OrganizationMapper;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.util.DateAndTimeUtils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import redis.clients.bsj.JedisClusterBSJ;

@Component
public class VehicleMonitoringCommon {

    private static final Logger log = LoggerFactory.getLogger(VehicleMonitoringCommon.class);

    @Resource
    private RedisCached redisCached;

    @Resource
    private VehicleMapper vehicleMapper;

    @Resource
    private OrganizationMapper organizationMapper;

    private static final Long OVERTIME = 15L;

    @Resource
    private JedisClusterBSJ jedisClusterBSJ;


    /**
     * State codes stored on each row. checkVehicleState sorts rows by this value, so driving (0)
     * comes first, then offline (1), never online (2), static (3) and expired (5). Only checkState
     * assigns dormancyType (4).
     */
    private static Integer travelType = 0;
    private static Integer offLineType = 1;
    private static Integer neverOnLineType = 2;
    private static Integer staticType = 3;
    private static Integer dormancyType = 4;

    /**
     * checkState writes excessiveEmission into a row's EType when its reactor reading is exactly
     * 0.0.
     */
    private static Integer excessiveEmission = 1;
    private static Integer excessiveStandard = 0;
    /**
     * Code for vehicles whose expire date has passed. Being the largest code, it sorts those rows
     * after all others in checkVehicleState.
     */
    private static Integer expireType = 5;

    /**
     * Placeholder shown in place of any location reading equal to 99999 in setVehicleMonitoringVo.
     */
    private static final String NUll = "--";


    /**
     * Resolves the vehicle ids of the organizations. With none, it writes zero counts and an empty
     * list without touching Redis. This branch writes an outStandard key and no expireLine key,
     * while checkVehicleState writes expireLine and no outStandard, so readers of the map must
     * accept either key set.
     */
    public void getVehicleMonitoringVo(List<Integer> organizationIds, Map<String, Object> map, Integer type, String filterType) throws Exception {
        List<Long> vehicleIds = vehicleMapper.getVehicleByOrganizationIdList(organizationIds);
        if (CollectionUtils.isEmpty(vehicleIds)) {
            List<VehicleMonitoringVo> vehicleMonitoringVos = new LinkedList<>();
            map.put("tatol", 0);
            map.put("online", 0);
            map.put("line", 0);
            map.put("neverOnLine", 0);
            map.put("outStandard", 0);
            map.put("vehicleMonitoringVos", vehicleMonitoringVos);
            return;
        }
        // type and filterType are passed through unchanged; they only narrow the list, never the
        // counts.
        checkVehicleState(map, vehicleIds, organizationIds, type, filterType);
    }

    /**
     * Each cached vehicle goes through checks in a fixed order: expired, no VI and no outInt
     * record, no VI but a record, stale VI, fresh VI. Each branch increments exactly one counter
     * and adds one row. The map is written only after the loop, sort and filters succeed. On any
     * exception the catch only logs, so the map receives none of its keys.
     */
    public void checkVehicleState(Map<String, Object> map, List<Long> vehicleIds, List<Integer> organizationIds, Integer type, String filterType) {
        List<VehicleMonitoringVo> vehicleMonitoringVos = new LinkedList<>();
        int tatol = 0;
        int online = 0;
        int line = 0;
        int neverOnLine = 0;
        int expireLine = 0;

        //redis 汇总数据
        try {
            // All four lookups are bulk reads keyed by vehicle id, so the loop below makes no
            // further Redis calls.
            Map<Long, VehicleViDto> viDtoMap = redisCached.getObdVIData(organizationIds);
            Map<Long, RunStopData> runStopDataMap = redisCached.getRunStopMapByOidList(organizationIds);
            Map<Long, ObdInfo> obdInfoMap = redisCached.getObdDataByGroupIds(organizationIds);
            Map<Long, DormantData> dormantDataMap = redisCached.getLoginOut(organizationIds);
            List<DormantData> dormantDataList = dormantDataMap.values().stream().collect(Collectors.toList());
            // Ids whose record has outInt 2. Membership here is what later lets a record newer
            // than fresh VI data turn a vehicle offline.
            List<Long> dormantVidList = dormantDataList.stream().filter(dormantData -> dormantData.getOutInt() == 2).map(DormantData::getVehicleId).collect(Collectors.toList());
            List<Long> loginVidList = dormantDataList.stream().filter(dormantData -> dormantData.getOutInt() == 1).map(DormantData::getVehicleId).collect(Collectors.toList());
            // The loop walks the vehicles returned from the local cache, not vehicleIds directly.
            List<Vehicle> allVehicle = VehicleCached.getAllVehicle(vehicleIds);
            // One timestamp for the whole pass, so every vehicle is aged against the same instant.
            long nowTimeMill = System.currentTimeMillis();


            for (Vehicle vehicle : allVehicle) {
                VehicleMonitoringVo vehicleMonitoringVo = null;
                Long vId = vehicle.getVehicleId();
                VehicleViDto viDto = viDtoMap.get(vId);
                RunStopData runStopData = runStopDataMap.get(vId);
                ObdInfo obdInfo = obdInfoMap.get(vId);
                DormantData dormantData = dormantDataMap.get(vId);
                // Expiry is checked only for vehicles with an active time. An expire date equal to
                // now already counts as expired: expireDate == nowTimeMill satisfies "<=".
                if (vehicle.getActiveTime() != null) {
                    Date expireDate = vehicle.getExpireDate();
                    if (expireDate != null && expireDate.getTime() <= nowTimeMill) {
                        expireLine++;
                        // No VI or OBD data is passed, so an expired row carries only vehicle
                        // fields and no readings.
                        vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, null, null);
                        vehicleMonitoringVo.setState(expireType);
                        vehicleMonitoringVos.add(vehicleMonitoringVo);
                        continue;
                    }
                }

                /**
                 * 1.从未上线：没有VI数据，也没有登录/休眠数据
                 * 2.离线：有VI数据, 但根据VI上报时间判断，车辆离线
                 * 3.静止/行驶：VI数据15分钟内有更新，根据runStopData状态判断（没有runStopData按静止）
                 */
                //1.从未上线：没有VI数据，也没有登录/休眠数据
                if (viDto == null && dormantData == null) {
                    // Never online means neither a VI entry nor an outInt record exists for the
                    // id.
                    neverOnLine++;
                    vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, null, null);
                    vehicleMonitoringVo.setState(neverOnLineType);
                    vehicleMonitoringVos.add(vehicleMonitoringVo);
                    continue;
                } else if (viDto == null && dormantData != null) {
                    //没有VI数据，根据登录/休眠数据判断
                    int outInt = dormantData.getOutInt();
                    // With no VI data, an outInt 1 record decides by its age. For example, an
                    // outTime 10 minutes ago gives a static row and online++, while one 20 minutes
                    // ago gives an offline row. In both cases the time shown is measured from
                    // outTime.
                    if (outInt == 1) {
                        if (DateAndTimeUtils.getDistanceTimeMin(nowTimeMill, dormantData.getOutTime()) > OVERTIME) {
                            line++;
                            vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                            vehicleMonitoringVo.setState(offLineType);
                            vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                        } else {
                            online++;
                            vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                            vehicleMonitoringVo.setState(staticType);
                            vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                        }
                    } else {
                        // Any outInt other than 1 means offline here, however recent the record
                        // is.
                        line++;
                        vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                        vehicleMonitoringVo.setState(offLineType);
                        vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                    }
                    vehicleMonitoringVos.add(vehicleMonitoringVo);
                    continue;
                }

                //2.离线：
                if (DateAndTimeUtils.getDistanceTimeMin(nowTimeMill, viDto.getLocationTime()) > OVERTIME) {
                    // A recent outInt 1 record overrides the stale location. For example, a
                    // location 30 minutes ago with an outTime 5 minutes ago counts as online and
                    // static, timed from outTime.
                    if (dormantData != null && dormantData.getOutInt() == 1 && DateAndTimeUtils.getDistanceTimeMin(nowTimeMill, dormantData.getOutTime()) < OVERTIME) {
                        online++;
                        vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                        vehicleMonitoringVo.setState(staticType);
                        vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                        vehicleMonitoringVos.add(vehicleMonitoringVo);
                        continue;
                    } else if (dormantData != null && dormantData.getOutInt() == 2 && dormantData.getOutTime() > viDto.getLocationTime()) {
                        line++;
                        vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                        vehicleMonitoringVo.setState(offLineType);
                        vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                        vehicleMonitoringVos.add(vehicleMonitoringVo);
                        continue;
                    } else {
                        // Every other stale case is offline, timed from the location report. This
                        // row is added after the if-chain rather than inside it.
                        line++;
                        vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                        vehicleMonitoringVo.setState(offLineType);
                        vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, viDto.getLocationTime()));
                    }
                } else {
                    // Fresh VI data without run/stop data cannot tell driving from standing, so
                    // such a vehicle counts as static (or offline after a newer sleep record).
                    if (runStopData != null) {
                        //说明15分钟内vi有更新 包含静止，行驶，息屏（休眠）
                        if (dormantVidList.contains(vId)) {
                            // A vehicle with fresh VI is still offline if its outInt 2 record is
                            // newer than the location time.
                            if (dormantData.getOutTime() > viDto.getLocationTime()) {
                                line++;
                                vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                                vehicleMonitoringVo.setState(offLineType);
                                vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                            } else {
                                online++;
                                vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                                // The run/stop byte is read unsigned. Only 1 maps to driving; any
                                // other value maps to static.
                                Integer state = Byte.toUnsignedInt(runStopData.getRunStopState());
                                if (state.equals(1)) {
                                    vehicleMonitoringVo.setState(travelType);
                                } else {
                                    vehicleMonitoringVo.setState(staticType);
                                }
                                vehicleMonitoringVo.setRunStopState(runStopData.getRunStopState());
                                // The shown time starts at the later of outTime and the run/stop
                                // beginTime. For example, with outTime at 10:05 and beginTime at
                                // 10:00, the duration runs from 10:05.
                                if (dormantData.getOutTime() > runStopData.getBeginTime()) {
                                    vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                                } else {
                                    vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, runStopData.getBeginTime()));
                                }
                            }
                        } else {
                            online++;
                            vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                            Integer state = Byte.toUnsignedInt(runStopData.getRunStopState());
                            if (state.equals(1)) {
                                vehicleMonitoringVo.setState(travelType);
                            } else {
                                vehicleMonitoringVo.setState(staticType);
                            }
                            vehicleMonitoringVo.setRunStopState(runStopData.getRunStopState());
                            // dormantData can be absent for ids outside dormantVidList, hence the
                            // null test. A record with any outInt that is newer than beginTime
                            // moves the start time.
                            if (dormantData != null && dormantData.getOutTime() > runStopData.getBeginTime()) {
                                vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                            } else {
                                vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, runStopData.getBeginTime()));
                            }
                        }
                    } else {
                        vehicleMonitoringVo = new VehicleMonitoringVo(vehicle, viDto, obdInfo);
                        // Without run/stop data, only an outInt 2 record newer than the location
                        // makes the vehicle offline. The static case sets no time on the row.
                        if (dormantVidList.contains(vId) && dormantData.getOutTime() > viDto.getLocationTime()) {
                            line++;
                            vehicleMonitoringVo.setState(offLineType);
                            vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(nowTimeMill, dormantData.getOutTime()));
                        } else {
                            online++;
                            vehicleMonitoringVo.setState(staticType);
                        }
                    }
                }
                if (vehicleMonitoringVo == null) {
                    continue;
                }
                vehicleMonitoringVos.add(vehicleMonitoringVo);
            }


            //先按状态排序，再按车牌排序
            vehicleMonitoringVos.sort(Comparator.nullsLast(Comparator.comparing(VehicleMonitoringVo::getState)).thenComparing(VehicleMonitoringVo::getPlate, Comparator.nullsLast(String::compareTo)));
            // The type filter runs after sorting and keeps that order. Type 1 keeps driving and
            // static rows, 2 keeps offline, 3 keeps never online, and any other value keeps
            // everything, including expired rows. A null type fails on unboxing; the catch then
            // logs it and the map stays empty.
            if (type == 1) {
                vehicleMonitoringVos = vehicleMonitoringVos.stream().filter(e -> e.getState().equals(travelType) || e.getState().equals(staticType)).collect(Collectors.toList());
            } else if (type == 2) {
                vehicleMonitoringVos = vehicleMonitoringVos.stream().filter(e -> e.getState().equals(offLineType)).collect(Collectors.toList());
            } else if (type == 3) {
                vehicleMonitoringVos = vehicleMonitoringVos.stream().filter(e -> e.getState().equals(neverOnLineType)).collect(Collectors.toList());
            }

            // filterType is a comma-separated list. If it contains "4", only rows with EType 1 and
            // a listed emission standard remain; otherwise only EType 0 rows with a listed
            // standard remain. For example, "3,4" keeps EType 1 rows with standard 3 or 4, and "3"
            // keeps EType 0 rows with standard 3.
            if (filterType != null && !"".equals(filterType)) {
                List<String> filters = Arrays.asList(filterType.split(","));
                if (filters.contains("4")) {
                    vehicleMonitoringVos = vehicleMonitoringVos.stream().filter(e -> e.getEType() == 1 && filters.contains(e.getEmissionStandard() + "")).collect(Collectors.toList());
                } else {
                    vehicleMonitoringVos = vehicleMonitoringVos.stream().filter(entry -> entry.getEType() == 0)
                            .filter(e -> filters.contains(e.getEmissionStandard() + "")).collect(Collectors.toList());
                }
            }
            // tatol is the sum of the state counters, not vehicleIds.size(). It can be smaller,
            // because vehicles missing from the cache are not counted.
            tatol = line + neverOnLine + online + expireLine;

            // The counts cover all classified vehicles, not just the rows left after the type and
            // filterType filters.
            map.put("tatol", tatol);
            map.put("online", online);
            map.put("line", line);
            map.put("neverOnLine", neverOnLine);
            map.put("expireLine", expireLine);
            map.put("vehicleMonitoringVos", vehicleMonitoringVos);
        } catch (Exception e) {
            // Only the stack text is logged; the exception is not rethrown, so callers see the
            // failure only as missing map keys.
            log.error("checkVehicleState is error :" + ExceptionUtil.getStackStr(e));
        }
    }

    /**
     * 返回监控数据
     */
    public void checkState(Map<String, Object> map, List<Long> vehicleIds, List<Integer> organizationIds, Integer type, String filterType) {
        // Reads organization rows, then one location list per organization. Organizations with no
        // location data contribute nothing.
        List<Organization> organizationList = organizationMapper.selectOrganizationNameById(organizationIds);

        List<VehicleViDto> vehicleViDtos = new LinkedList<>();
        for (Organization organization : organizationList) {
            List<VehicleViDto> transferData = redisCached.getLocationData(organization.getOrganizationId());
            if (!CollectionUtils.isEmpty(transferData)) {
                vehicleViDtos.addAll(transferData);
            }
        }
        List<Long> locatedVehicleIds = new LinkedList<Long>();
        // Unlike checkVehicleState, the total here is the size of the requested id list, whatever
        // the cache or Redis hold.
        int tatol = vehicleIds.size();
        int online = 0;
        int line = 0;
        int neverOnLine = 0;
        int outStandard = 0;
        List<VehicleMonitoringVo> vehicleMonitoringVos = new LinkedList<>();
        // Run/stop data is loaded once for all organizations. OBD and outInt data are fetched per
        // vehicle further down.
        Map<Long, RunStopData> runStopDataMap = redisCached.getRunStopMapByOidList(organizationIds);
        // Every vehicle with location data goes into locatedVehicleIds, so the loop below counts
        // the remaining ids as never online.
        for (VehicleViDto vehicleViDto : vehicleViDtos) {
            long vehicleId = vehicleViDto.getVehicleId();
            // A located id that is missing from the vehicle cache is logged and skipped without
            // entering locatedVehicleIds. If it is in vehicleIds, the second loop therefore counts
            // it as never online.
            Vehicle vehicle = VehicleCached.get(vehicleId);
            if (vehicle == null) {
                log.error("车辆数据有误：vehicleId={},organizationId={}", vehicleId, vehicleViDto.getOrganizationId());
                continue;
            }
            locatedVehicleIds.add(vehicleId);
            VehicleMonitoringVo vehicleMonitoringVo = new VehicleMonitoringVo();
            // A stale location always increments line. The row is built only for types 0, 2 and 3,
            // and listed here only for types 0 and 2.
            if (DateAndTimeUtils.getDistanceTimeMin(System.currentTimeMillis(), vehicleViDto.getLocationTime()) > OVERTIME) {
                //离线
                if ((2 == type) || (0 == type) || (3 == type)) {
                    vehicleMonitoringVo.setState(offLineType);
                    vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(System.currentTimeMillis(), vehicleViDto.getLocationTime()));

                    //obdInfo obd相关数据
                    ObdInfo obdInfo = redisCached.getObdDataByVehicle(vehicleViDto.getOrganizationId(), vehicleId);
                    if (null != vehicle) {
                        vehicleMonitoringVo.setOrganizationName(vehicle.getOrganizationName());
                    }

                    //*属性赋值*/
                    setVehicleMonitoringVo(vehicleMonitoringVo, vehicle, vehicleViDto, obdInfo);
                    if ((2 == type) || (0 == type)) {
                        vehicleMonitoringVos.add(vehicleMonitoringVo);
                    }

                }
                line++;
            } else if (DateAndTimeUtils.getDistanceTimeMin(System.currentTimeMillis(), vehicleViDto.getLocationTime()) <= OVERTIME) {
                //在线
                online++;
                if ((1 == type) || (0 == type) || (3 == type)) {
                    // Run/stop data is consulted only for types 0, 1 and 3. Without it the row
                    // gets no state and no time.
                    RunStopData runStopData = runStopDataMap.get(vehicleId);
                    if (vehicleId == 184036L) {
                        log.info("原始数据" + runStopData);
                    }

                    if (null != runStopData) {
                        Integer state = Byte.toUnsignedInt(runStopData.getRunStopState());
                        //行驶
                        if (state.equals(1)) {
                            vehicleMonitoringVo.setState(travelType);
                        } else {
                            //静止
                            vehicleMonitoringVo.setState(staticType);
                            DormantData dormantData = null;
                            // Reads this vehicle's JSON record from the per-organization "LOI"
                            // hash. A blank value leaves dormantData null, and the static state
                            // stands.
                            String value = jedisClusterBSJ.hget("LOI" + vehicleViDto.getOrganizationId(), vehicleId + "");

                            if (StringUtils.isNotBlank(value)) {
                                dormantData = JSON.parseObject(value, DormantData.class);
                            }
                            if (dormantData != null) {
                                int outInt = dormantData.getOutInt();
                                if (outInt == 2) {
                                    // A static vehicle whose record has outInt 2 is shown as
                                    // dormant instead of static.
                                    vehicleMonitoringVo.setState(dormancyType);
                                }
                            }
                        }
                        vehicleMonitoringVo.setRunStopState(runStopData.getRunStopState());
                        // The duration runs from the start of the current run/stop phase.
                        vehicleMonitoringVo.setTime(DateAndTimeUtils.getDistanceTime(System.currentTimeMillis(), runStopData.getBeginTime()));
                    }
                }
                //obdInfo obd相关数据
                ObdInfo obdInfo = redisCached.getObdDataByVehicle(vehicleViDto.getOrganizationId(), vehicleId);
                if (null != vehicle) {
                    vehicleMonitoringVo.setOrganizationName(vehicle.getOrganizationName());
                }

                //*属性赋值*/
                setVehicleMonitoringVo(vehicleMonitoringVo, vehicle, vehicleViDto, obdInfo);
                if ((1 == type) || (0 == type)) {
                    vehicleMonitoringVos.add(vehicleMonitoringVo);
                }
            }
            // Compares the raw reactor reading, so 99999 never counts here. Every located vehicle
            // with 0.0 increments outStandard whatever its type. For type 3 the row is marked and
            // listed. For type 0 it is only marked, having been listed already when its online or
            // offline state was set.
            if (0.0 == vehicleViDto.getReactor()) {
                outStandard++;
                if ((3 != type) && (0 != type)) {
                    continue;
                }
                vehicleMonitoringVo.setEType(excessiveEmission);
                if (3 == type) {
                    vehicleMonitoringVos.add(vehicleMonitoringVo);
                }
            }
        }
        // locatedVehicleIds.contains on a LinkedList scans linearly: quadratic in the number of
        // vehicles. Ids missing from the location data are counted as never online, but only type
        // 0 lists them.
        for (Long vehicleId : vehicleIds) {
            if (!locatedVehicleIds.contains(vehicleId)) {
                neverOnLine++;
                if (0 == type) {
                    // Listing never-online vehicles happens only for type 0; every other type just
                    // counts them.
                    VehicleMonitoringVo vehicleMonitoringVo = new VehicleMonitoringVo();
                    Vehicle vehicle = VehicleCached.get(vehicleId);
                    // VehicleCached.get may return null, as the check in the first loop shows;
                    // such an id is counted but not listed.
                    if (vehicle == null) {
                        continue;
                    }
                    //*属性赋值*/
                    setVehicleMonitoringVo(vehicleMonitoringVo, vehicle, null, null);
                    vehicleMonitoringVo.setState(neverOnLineType);
                    vehicleMonitoringVo.setOrganizationName(vehicle.getOrganizationName());
                    vehicleMonitoringVos.add(vehicleMonitoringVo);
                }
            }
        }
        // Every listed row received a vehicle id through setVehicleMonitoringVo, since each one
        // was filled from a non-null cached vehicle.
        vehicleMonitoringVos.sort(Comparator.comparing(VehicleMonitoringVo::getVehicleId));
        // The keys mirror the empty-result branch of getVehicleMonitoringVo: outStandard is
        // written, expireLine is not.
        map.put("tatol", tatol);
        map.put("online", online);
        map.put("line", line);
        map.put("neverOnLine", neverOnLine);
        map.put("outStandard", outStandard);
        map.put("vehicleMonitoringVos", vehicleMonitoringVos);
    }

    /**
     * 属性赋值
     */
    public void setVehicleMonitoringVo(VehicleMonitoringVo vehicleMonitoringVo, Vehicle vehicle, VehicleViDto transferData, ObdInfo obdInfo) {
        // Copies the vehicle's registration, owner and device fields. A null vehicle leaves these
        // fields unset.
        if (null != vehicle) {
            vehicleMonitoringVo.setPlateColor(vehicle.getPlateColor());
            vehicleMonitoringVo.setEquipmentNumber(vehicle.getEquipmentNumber());
            vehicleMonitoringVo.setEngineType(vehicle.getEngineType());
            vehicleMonitoringVo.setOwnerName(vehicle.getOwnerName());
            vehicleMonitoringVo.setOwnerPhone(vehicle.getOwnerPhone());
            vehicleMonitoringVo.setImei(vehicle.getImei());
            vehicleMonitoringVo.setIccId(vehicle.getIccId());
            vehicleMonitoringVo.setOwnerAddress(vehicle.getOwnerAddress());
            vehicleMonitoringVo.setSim(vehicle.getSim());
            vehicleMonitoringVo.setVehicleId(vehicle.getVehicleId());
            vehicleMonitoringVo.setEmissionStandard(vehicle.getEmissionStandard());
            vehicleMonitoringVo.setFrameNo(vehicle.getFrameNo());
            vehicleMonitoringVo.setFuelType(vehicle.getFuelType());
            vehicleMonitoringVo.setPlate(vehicle.getPlate());
            vehicleMonitoringVo.setVehicleType(vehicle.getVehicleType());
            vehicleMonitoringVo.setOrganizationId(vehicle.getOrganizationId());
            vehicleMonitoringVo.setVin(vehicle.getVin());
        }
        // Each numeric reading equal to 99999 becomes the "--" placeholder; any other value is
        // turned into text by string concatenation. For example, a speed of 99999 shows "--" and a
        // speed of 42 shows "42". Location and receive times go through
        // DateAndTimeUtils.changeTime.
        if (null != transferData) {
            vehicleMonitoringVo.setIsPos(transferData.getIsPos());
            vehicleMonitoringVo.setDirect(transferData.getDirect());
            vehicleMonitoringVo.setLat(transferData.getLat());
            vehicleMonitoringVo.setLon(transferData.getLon());
            vehicleMonitoringVo.setLocalTime(DateAndTimeUtils.changeTime(transferData.getLocationTime()));
            vehicleMonitoringVo.setSpeed(transferData.getSpeed() == 99999 ? NUll : "" + transferData.getSpeed());
            vehicleMonitoringVo.setMileage(transferData.getMileage() == 99999.0 ? NUll : "" + transferData.getMileage());
            vehicleMonitoringVo.setTankLevel(transferData.getTankLevel() == 99999.0 ? NUll : "" + transferData.getTankLevel());
            vehicleMonitoringVo.setReactor(transferData.getReactor() == 99999.0 ? NUll : "" + transferData.getReactor());
            vehicleMonitoringVo.setRpm(transferData.getRpm() == 99999.0 ? NUll : "" + transferData.getRpm());
            vehicleMonitoringVo.setScrDown(transferData.getScrDown() == 99999.0 ? NUll : "" + transferData.getScrDown());
            vehicleMonitoringVo.setUreaTemp(transferData.getUreaTemp() == 99999 ? NUll : "" + transferData.getUreaTemp());
            vehicleMonitoringVo.setTFC(transferData.getTFC() == 99999.0 ? NUll : "" + transferData.getTFC());
            vehicleMonitoringVo.setRecvTime(DateAndTimeUtils.changeTime(transferData.getRecvTime()));
            vehicleMonitoringVo.setScrUp(transferData.getScrUp() == 99999.0 ? NUll : "" + transferData.getScrUp());
            vehicleMonitoringVo.setAtmos(transferData.getAtmos() == 99999.0 ? NUll : "" + transferData.getAtmos());
            vehicleMonitoringVo.setFriction(transferData.getFriction() == 99999 ? NUll : "" + transferData.getFriction());
            vehicleMonitoringVo.setOnflow(transferData.getOnflow() == 99999.0 ? NUll : "" + transferData.getOnflow());
            vehicleMonitoringVo.setDpf(transferData.getDpf() == 99999.0 ? NUll : "" + transferData.getDpf());
            vehicleMonitoringVo.setGasPedal(transferData.getGasPedal() == 99999.0 ? NUll : "" + transferData.getGasPedal());
            vehicleMonitoringVo.setDpfEgt(transferData.getDpfEgt() == 99999.0 ? NUll : "" + transferData.getDpfEgt());
            vehicleMonitoringVo.setOutput(transferData.getOutput() == 99999 ? NUll : "" + transferData.getOutput());
            vehicleMonitoringVo.setFuelFlow(transferData.getFuelFlow() == 99999.0 ? NUll : "" + transferData.getFuelFlow());
            vehicleMonitoringVo.setScrInletTemp(transferData.getScrInletTemp() == 99999.0 ? NUll : "" + transferData.getScrInletTemp());
            vehicleMonitoringVo.setCoolantTemp(transferData.getCoolantTemp() == 99999 ? NUll : "" + transferData.getCoolantTemp());
            vehicleMonitoringVo.setTorqueMode(transferData.getTorqueMode() == 99999 ? NUll : "" + transferData.getTorqueMode());
            vehicleMonitoringVo.setUreaInjection(transferData.getUreaInjection() == 99999.0 ? NUll : "" + transferData.getUreaInjection());
            vehicleMonitoringVo.setUreaTotal(transferData.getUreaTotal() == 99999.0 ? NUll : "" + transferData.getUreaTotal());
            vehicleMonitoringVo.setScrExitTemp(transferData.getScrExitTemp() == 99999.0 ? NUll : "" + transferData.getScrExitTemp());
        }
        // Fault count and fault list are set only when OBD data exists; otherwise the row keeps
        // whatever its constructor set.
        if (null != obdInfo) {
            vehicleMonitoringVo.setFaultNum(obdInfo.getFaultNum());
            vehicleMonitoringVo.setFaultArr(obdInfo.getFaultArr());
        }
    }
}
