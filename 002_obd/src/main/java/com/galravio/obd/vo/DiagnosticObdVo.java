/*
 * A view object that joins a DiagnosticObd record with the owning Vehicle for display. It copies
 * the identifying and diagnostic fields and formats devTime as text. It then decodes two 16-bit
 * status words into Support flag objects stored in the status map. Lombok generates the accessors
 * and the no-arg and all-arg constructors; only the two-argument constructor fills status through
 * decoding.
 */
package com.galravio.obd.vo;

import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.gateway.common.DiagnosticObd;
import com.galravio.obd.gateway.common.IuprDto;
import com.galravio.obd.gateway.common.Support;
import com.galravio.tools.DateUntil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class DiagnosticObdVo {
    private long vehicleId;

    private String organizationName;
    //车牌号码
    private String plate;
    //设备号
    private String equipmentNumber;
    //车辆时间 yyyy-mm-dd hh:mm:ss
    private String devTime;
    //0001 1111 1111 1111
    private int diagnostic;

    private int mil;
    //诊断数据转义
    private Map<String, Object> status;
    //车架号 VIN
    private String vin;
    //标定ID
    private String calibrate;
    //标定验证码
    private String cvn;
    //IUPR
    private IuprDto iupr;

    //故障代码数量
    private int faultNum;

    //故障代码
    private List<String> faultArr;

    /**
     * Both arguments must be non-null: vehicle supplies the organization, plate and equipment
     * number, and every other field comes from diag.
     */
    public DiagnosticObdVo(DiagnosticObd diag, Vehicle vehicle) {
        this.organizationName = vehicle.getOrganizationName();
        this.plate = vehicle.getPlate();
        this.equipmentNumber = vehicle.getEquipmentNumber();

        this.vehicleId = diag.getVehicleId();
        this.devTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", diag.getDevTime());
        this.diagnostic = diag.getDiagnostic();
        this.mil = diag.getMIL();
        this.vin = diag.getVIN();
        this.calibrate = diag.getCalibrate();
        this.cvn = diag.getCVN();
        this.iupr = diag.getIURR();
        this.faultNum = diag.getFaultNum();
        this.faultArr = diag.getFaultArr();

        // After this constructor runs, status always holds exactly two entries, "SUP" and "REA".
        Map<String, Object> map = new HashMap<>();
        decode(diag, map);
        this.status = map;
    }

    /**
     * 解析数据
     *
     * @param obd
     * @param map
     */
    private void decode(DiagnosticObd obd, Map<String, Object> map) {
        int reaInt = obd.getReaInt();
        int diagnostic = obd.getDiagnostic();
        // The "SUP" entry is decoded from reaInt, and the "REA" entry from the diagnostic word.
        doSupStatus(map, reaInt, "SUP");
        doSupStatus(map, diagnostic, "REA");
    }

    /**
     * 按位解析状态字，结果存入 map 的 key 下
     *
     * @param map
     * @param status
     * @param key
     */
    private static void doSupStatus(Map<String, Object> map, int status, String key) {
        // Each of the low 16 bits sets one flag to 1 or 0, with bit 0 as CMS up to bit 15 as CCMS.
        // Higher bits are ignored. For example, status 0x0005 gives CMS=1 and ESMS=1 and all other
        // flags 0.
        Support support = new Support();
        support.setCMS((status & 0x0001) != 0 ? 1 : 0);
        support.setHCMS((status & 0x0002) != 0 ? 1 : 0);
        support.setESMS((status & 0x0004) != 0 ? 1 : 0);
        support.setSASMS((status & 0x0008) != 0 ? 1 : 0);
        support.setACS((status & 0x0010) != 0 ? 1 : 0);
        support.setEGSMS((status & 0x0020) != 0 ? 1 : 0);
        support.setEGSHMS((status & 0x0040) != 0 ? 1 : 0);
        support.setEGRV((status & 0x0080) != 0 ? 1 : 0);
        support.setCSAS((status & 0x0100) != 0 ? 1 : 0);
        support.setBPCS((status & 0x0200) != 0 ? 1 : 0);
        support.setDPF((status & 0x0400) != 0 ? 1 : 0);
        support.setSCR((status & 0x0800) != 0 ? 1 : 0);
        support.setNMHC((status & 0x1000) != 0 ? 1 : 0);
        support.setMMS((status & 0x2000) != 0 ? 1 : 0);
        support.setFSMS((status & 0x4000) != 0 ? 1 : 0);
        support.setCCMS((status & 0x8000) != 0 ? 1 : 0);
        // put replaces any earlier value under the same key.
        map.put(key, support);
    }
}
