package com.galravio.stubs.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.common.storage.dto.ReportNoxUnqualifiedDto;
import com.galravio.obd.common.storage.dto.ReportUreaTankEmptyDto;
import com.galravio.obd.common.storage.fileDB.HcdTrackFS;
import com.galravio.obd.common.storage.util.FileContent;
import com.galravio.obd.common.storage.util.FileUtil;
import com.galravio.obd.common.storage.util.FileUtils;
import com.galravio.obd.common.storage.util.JedisNewClusterHelper;
import com.galravio.obd.common.storage.util.NodeUtil;
import com.galravio.obd.common.storage.util.StorageUtil;
import com.galravio.obd.gateway.baseInfo.GWVehicleInfo;
import com.galravio.obd.gateway.common.DiagnosticObd;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.obd.gateway.common.ObdInfo;
import com.galravio.obd.gateway.common.TrackInfo;
import com.galravio.obd.handleData.DormantData;
import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.handleData.RunStopData;
import com.galravio.obd.handleData.VehicleViDto;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

import redis.clients.bsj.HKeyValue;
import redis.clients.bsj.JKeyValue;
import redis.clients.bsj.JedisClusterBSJ;
import redis.clients.bsj.JedisClusterHelper;
import redis.clients.jedis.HostAndPort;

/**
 * STAND-IN FOR THE DEVICE GATEWAY, not part of the product. The real gateway (another program,
 * not available here) writes the live data the web service reads; this writes the same keys,
 * fields and files, through the project's own serializers and writers, for the readings it is
 * given in a JSON file:
 * <pre>
 * {"redis": "127.0.0.1:7001", "trackTo": "file",
 *  "readings": [{"vehicleId": 101, "organizationId": 7, "time": "2024-05-01 10:00:00",
 *                "lat": 22.5, "lon": 113.9, "speed": 40, "mileage": 1234.5, "scrDown": 120.5, "isPos": 1,
 *                "runStop": 1, "login": 1, "homeCount": {"dailyMileage": 12.5, "totalMileage": 1234.5},
 *                "obd": {"diagnostic": 1, "MIL": 0, "VIN": "LVSHCAMB1CE012345", "calibrate": "C1", "CVN": "N1",
 *                        "faultNum": 1, "faultArr": ["1056"]}}]}
 * </pre>
 * Every reading (any VehicleViDto field, time as yyyy-MM-dd HH:mm:ss) goes to OVI+org (JSON, the
 * last reading wins) and as TrackInfo/Engine records to the OBDTRACK/OBDREPORT track files, or with
 * "trackTo": "redis" to the day's TRO_/TROOBD_ sets that MergeTrackFile merges. Optional parts:
 * runStop (1 driving, 0 stopped; RS+org, begin time kept while the state holds), login (1 login,
 * 2 sleep; LOI+org), homeCount (HomeCountData; HC+org), obd (ObdInfo with VIN, calibrate and CVN;
 * OBD+org, and as DiagnosticObd to the OBDDIAG file or the TRDG_ set).
 * Report records: mileageReport, noxUnqualified, ureaTankEmpty (Report*Dto fields, times as above) to
 * their month files under /mnt/obdData, or with "open": true to storageMR+yyyyMMdd_/storageNUR_/storageUTER_.
 */
public class GatewayStandIn {

    private final JedisClusterBSJ jc;
    private final boolean toRedis;
    private final Map<Long, RunStopData> runStops = new HashMap<>();

    public GatewayStandIn(JedisClusterBSJ jc, boolean toRedis) {
        this.jc = jc;
        this.toRedis = toRedis;
    }

    public static void main(String[] args) throws Exception {
        run(args[0]);
        // The Redis helper's worker pool (bsj ParallelTask) is not daemon, so end the process here.
        System.exit(0);
    }

    /** Writes every reading of the input file; what main does, without ending the process. */
    public static void run(String inputFile) throws Exception {
        JSONObject input = JSON.parseObject(Files.readString(Path.of(inputFile)));
        JedisClusterBSJ jc = new JedisClusterBSJ(Set.of(HostAndPort.parseString(input.getString("redis"))),
                5000, 5000, 3, null, new GenericObjectPoolConfig(), 4);
        try {
            GatewayStandIn gateway = new GatewayStandIn(jc, "redis".equals(input.getString("trackTo")));
            List<JSONObject> readings = input.getJSONArray("readings").toJavaList(JSONObject.class);
            for (JSONObject reading : readings) {
                gateway.write(reading);
            }
            System.out.println("gateway stand-in: wrote " + readings.size() + " readings");
        } finally {
            jc.close();
        }
    }

    public void write(JSONObject reading) throws Exception {
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(reading.getString("time")).getTime();
        VehicleViDto vi = reading.toJavaObject(VehicleViDto.class);
        vi.setLocationTime(time);
        vi.setRecvTime(time);
        long vid = vi.getVehicleId();
        int oid = vi.getOrganizationId();
        hset("OVI" + oid, vid, JSON.toJSONString(vi));
        record("OBDTRACK", "TRO", vid, time, new TrackInfo(vi).transByte());
        record("OBDREPORT", "TROOBD", vid, time, new Engine(vi).transByte());

        if (reading.containsKey("runStop")) {
            byte state = reading.getByteValue("runStop");
            RunStopData last = runStops.get(vid);
            RunStopData rs = new RunStopData(vid, oid, state, last != null && last.getRunStopState() == state ? last.getBeginTime() : time);
            runStops.put(vid, rs);
            JedisClusterHelper.hsetByteMulti(jc, Map.of("RS" + oid, List.of(new JKeyValue<>("" + vid, rs.changeBytes()))));
        }
        if (reading.containsKey("login")) {
            hset("LOI" + oid, vid, JSON.toJSONString(new DormantData(vid, oid, time, reading.getIntValue("login"))));
        }
        if (reading.containsKey("homeCount")) {
            // Stored without the ids, which the hash key and field carry (as msetHomeCount does).
            hset("HC" + oid, vid, JSON.toJSONString(reading.getJSONObject("homeCount").toJavaObject(HomeCountData.class)));
        }
        if (reading.containsKey("obd")) {
            ObdInfo obd = reading.getJSONObject("obd").toJavaObject(ObdInfo.class);
            hset("OBD" + oid, vid, JSON.toJSONString(obd));
            GWVehicleInfo vehicle = new GWVehicleInfo();
            vehicle.setVehicleId(vid);
            DiagnosticObd diag = new DiagnosticObd(vehicle, obd);
            diag.setDevTime(new Date(time));
            record("OBDDIAG", "TRDG", vid, time, diag.transByte());
        }
        String day = FileUtils.getDateString("yyyyMMdd", new Date(time));
        report(reading.getJSONObject("mileageReport"), vid, "mileage", "storageMR" + day + "_", r -> r.toJavaObject(ReportMileageDto.class).changeBytes());
        report(reading.getJSONObject("noxUnqualified"), vid, "noxUnqualified", "storageNUR_", r -> r.toJavaObject(ReportNoxUnqualifiedDto.class).changeBytes());
        report(reading.getJSONObject("ureaTankEmpty"), vid, "ureaTankEmpty", "storageUTER_", r -> r.toJavaObject(ReportUreaTankEmptyDto.class).changeBytes());
    }

    /** A report record into its running hash ("open") or, framed, into its month file. */
    private void report(JSONObject r, long vid, String filePrefix, String hashPrefix, Function<JSONObject, byte[]> bytes) throws Exception {
        if (r == null) {
            return;
        }
        for (String t : List.of("beginTime", "endTime")) {
            if (r.containsKey(t)) {
                r.put(t, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(r.getString(t)).getTime());
            }
        }
        r.put("vehicleId", vid);
        r.putIfAbsent("uuid", UUID.randomUUID().toString());
        byte[] rec = bytes.apply(r);
        if (r.getBooleanValue("open")) {
            JedisClusterHelper.hsetByteMulti(jc, Map.of(hashPrefix + NodeUtil.getHashKeySuffix(vid), List.of(new JKeyValue<>("" + vid, rec))));
        } else {
            FileUtil.syncWriteFile(vid, StorageUtil.doVersionPackage(rec), FileUtils.getDateString("yyyyMM", new Date(r.getLongValue("beginTime"))),
                    filePrefix, NodeUtil.getCurNodePath(vid));
        }
    }

    private void hset(String key, long vid, String value) {
        JedisClusterHelper.hsetMulti(jc, Map.of(key, List.of(new HKeyValue("" + vid, value))));
    }

    /** One framed record into the vehicle's month file, or into the day's Redis set. */
    private void record(String filePrefix, String redisPrefix, long vid, long time, byte[] rec) throws Exception {
        byte[] framed = FileContent.doVersionPackage(rec);
        Date date = new Date(time);
        if (toRedis) {
            String key = redisPrefix + "_" + vid + "_" + FileUtils.getDateString("yyyyMMdd", date);
            JedisNewClusterHelper.miltiRPUSHOne(jc, Map.of(key, List.of(framed)));
        } else {
            HcdTrackFS.getInstance().syncWrite(vid, framed, FileUtils.getDateString("yyyyMM", date), filePrefix);
        }
    }
}
