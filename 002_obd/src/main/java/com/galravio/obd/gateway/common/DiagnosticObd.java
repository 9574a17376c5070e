/*
 * Converts one vehicle's OBD diagnostic record between object fields and a fixed-layout byte
 * buffer. Instances are filled from GWVehicleInfo and ObdInfo, or by transObj from bytes.
 * transByte writes a 108-byte header followed by 4 bytes per fault code, and transObj reads the
 * same layout back. The private helpers encode and decode the 36-byte IUPR block and the
 * fault-code list, and each pair must keep the same field order for a round trip to work.
 * ConvUntil's net-order helpers write and read all multi-byte numbers.
 */
package com.galravio.obd.gateway.common;

import com.galravio.obd.gateway.baseInfo.GWVehicleInfo;
import com.galravio.tools.ConvUntil;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lombok generates the setters, equals/hashCode, toString and both constructors, while the getters
 * are written by hand further down.
 */
@Setter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class DiagnosticObd {
    //车Id
    private long vehicleId;
    //模块做时间
    private Date devTime;
    //是否存在检测不完善项目
    private int diagnostic = -1;
    //故障灯状态
    private int MIL = -1;
    //支持的检测项目
    private int supInt;
    //已完成的检测项目
    private int reaInt;
    //VIN码
    private String VIN;
    //标定标识符
    private String calibrate;
    //校准验证码
    private String CVN;
    //iupr计数器
    private IuprDto IURR;
//    当前故障数M
    private int faultNum;
//    每4字节一个故障码
    private List<String> faultArr;

    /**
     * devTime is stamped with the current clock here, not taken from obdInfo, and faultArr keeps
     * the same list reference that obdInfo returns.
     */
    public DiagnosticObd(GWVehicleInfo vehicle, ObdInfo obdInfo) {
        this.vehicleId = vehicle.getVehicleId();
        this.devTime = new Date();
        this.diagnostic = obdInfo.getDiagnostic();
        this.MIL = obdInfo.getMIL();
        this.supInt = obdInfo.getSupInt();
        this.reaInt = obdInfo.getReaInt();
        this.VIN = obdInfo.getVIN();
        this.calibrate = obdInfo.getCalibrate();
        this.CVN = obdInfo.getCVN();
        this.IURR = obdInfo.getIURR();
        this.faultNum = obdInfo.getFaultNum();
        this.faultArr = obdInfo.getFaultArr();
    }

    public byte[] transByte() {
        // The fixed part adds up to 108 bytes and each fault code adds 4, so faultNum = 2 gives a
        // 116-byte buffer.
        int fixLen = 8 + 4 + 1 + 1 + 2 + 2 + 17 + 18 + 18 + 36 + 1 + (4 * faultNum);
        int arrIndex = 0;
        byte[] data = new byte[fixLen];
        ConvUntil.setLongNetOrder(data, arrIndex, vehicleId);
        arrIndex += 8;// 8
        int devSeconds = 0;
        // A null devTime is written as 0, and transObj treats 0 as "no time" and leaves devTime
        // unchanged.
        if (devTime != null) {
            // seconds relative to the protocol's base time
            devSeconds = (int) (devTime.getTime() / 1000 & 0x00000000FFFFFFFF) - 946656000;
        }
        ConvUntil.setIntNetOrder(data, arrIndex, devSeconds);
        arrIndex += 4;// 12
        // diagnostic and MIL are kept in one byte each, so the default -1 is written as 0xFF and
        // transObj reads it back as 255, not -1.
        data[arrIndex++] = (byte) (diagnostic); // 13
        data[arrIndex++] = (byte) (MIL);  // 14
        ConvUntil.setShortNetOrder(data, arrIndex, supInt);
        arrIndex += 2; // 16
        ConvUntil.setShortNetOrder(data, arrIndex, reaInt);
        arrIndex += 2;  // 18
        // getBytes uses the platform default charset, and VIN, calibrate and CVN must be non-null
        // here. A shorter value leaves the rest of its slot as zero bytes, and a longer value is
        // cut to the slot size.
        byte[] vinArr = VIN.getBytes();
        System.arraycopy(vinArr, 0, data, arrIndex, Math.min(vinArr.length, 17));
        arrIndex += 17;   //35
        byte[] calibrateArr = calibrate.getBytes();
        System.arraycopy(calibrateArr, 0, data, arrIndex, Math.min(calibrateArr.length, 18));
        arrIndex += 18;  // 53
        byte[] cvnArr = CVN.getBytes();
        System.arraycopy(cvnArr, 0, data, arrIndex, Math.min(cvnArr.length, 18));
        arrIndex += 18;  // 71
        // iurrToArray always returns 36 bytes, so the fault section starts at offset 108 even when
        // IURR is null.
        byte[] iurrArr = iurrToArray(IURR);
        System.arraycopy(iurrArr, 0, data, arrIndex, iurrArr.length);
        arrIndex += 36;   // 107
        // The count takes only one byte, while the fault section below is sized from the full int
        // faultNum.
        data[arrIndex++] = (byte) (faultNum); // 108
        // faultArr must be non-null. If its size differs from faultNum, the section is still 4 *
        // faultNum bytes long but filled with zeros.
        byte[] faultBytes = faultArrToArray(this.faultArr, faultNum);
        System.arraycopy(faultBytes, 0, data, arrIndex, (4 * faultNum));
        return data;
    }

    /**
     * Each field is set only when the buffer still holds all of its bytes, but offset moves
     * forward anyway. A truncated buffer therefore leaves the later fields with their previous
     * values, such as -1 for diagnostic and MIL after the no-arg constructor.
     */
    public void transObj(byte[] data) {
        int offset = 0;
        int dataLen = data.length;
        if (offset + 8 <= dataLen) {  // offset:8
            vehicleId = ConvUntil.getLongNetOrder(data, offset);
        }
        offset += 8;
        if (offset + 4 <= dataLen) {  // offset:12
            long devSeconds = ConvUntil.getIntNetOrder(data, offset);
            if (devSeconds != 0L) {
                devTime = new Date((devSeconds + 946656000L) * 1000);
            }
        }
        offset += 4;
        if (offset + 1 <= dataLen) { // offset:13
            diagnostic = Byte.toUnsignedInt(data[offset]);
        }
        offset += 1;
        if (offset + 1 <= dataLen) {  //  14
            MIL = Byte.toUnsignedInt(data[offset]);
        }
        offset += 1;
        if (offset + 2 <= dataLen) { // 16
            supInt = ConvUntil.getShortNetOrder(data, offset);
        }
        offset += 2;
        if (offset + 2 <= dataLen) { // 18
            reaInt = ConvUntil.getShortNetOrder(data, offset);
        }
        offset += 2;    // VIN 35
        // The whole 17-byte slot is turned into a string, so any zero padding written by transByte
        // stays in the decoded VIN. The same applies to calibrate and CVN.
        if (offset + 17 <= dataLen) {
            byte[] vinArr = new byte[17];
            System.arraycopy(data, offset, vinArr, 0, 17);
            VIN = new String(vinArr);
        }
        offset += 17;       // calibrate 53
        if (offset + 18 <= dataLen) {
            byte[] calibrateArr = new byte[18];
            System.arraycopy(data, offset, calibrateArr, 0, 18);
            calibrate = new String(calibrateArr);
        }
        offset += 18;    // cvn  71
        if (offset + 18 <= dataLen) {
            byte[] cvnArr = new byte[18];
            System.arraycopy(data, offset, cvnArr, 0, 18);
            CVN = new String(cvnArr);
        }
        offset += 18;  // iuprAnliseDto  107
        if (offset + 36 <= dataLen) {
            IURR = iuprAnliseDto(data, offset);
        }
        offset += 36;  // faultNum  108
        if (offset + 1 <= dataLen) {
            faultNum = Byte.toUnsignedInt(data[offset]);
        }
        offset += 1;  // faultArr 108 + (4 *faultNum)
        // If the count byte was missing, faultNum keeps its previous value, and this size check
        // uses that value.
        if (offset + (4 * faultNum) <= dataLen) {
            faultArr = faultArrToList(data, faultNum, offset);
        }
        offset += (4 * faultNum);

    }

    /**
     * Each 4-byte code becomes its signed decimal string, which faultArrToArray parses back with
     * Integer.parseInt, so the two methods round-trip.
     */
    private List<String> faultArrToList(byte[] data, int num, int off) {
        List<String> result = new ArrayList<>();
        int offset = off;
        for (int i = 0; i < num; i++) {
            int code = ConvUntil.getIntNetOrder(data, offset);
            offset += 4;
            result.add(code + "");
        }
        return result;
    }

    /**
     * Reads 18 two-byte counters (36 bytes) in the same order that iurrToArray writes them. The
     * caller has already checked that all 36 bytes are present.
     */
    private IuprDto iuprAnliseDto(byte[] data, int offset) {
        if (data == null) return null;
        int iuOffset = offset;
        IuprDto iuprDto = new IuprDto();
        iuprDto.setOmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setIcc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setNcmcc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setNcmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setNsmccc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setNscmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setNmccc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setNmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setPfmccc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setPfmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setEgsmcc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setEgsmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setEavmccc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setEavmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setBpmccc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setBpmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setFmccc(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        iuprDto.setFmcec(ConvUntil.getShortNetOrder(data, iuOffset));
        iuOffset += 2;
        return iuprDto;
    }

    /**
     * A null DTO gives 36 zero bytes, which transObj later decodes as a DTO with every counter set
     * to zero, not as null.
     */
    private byte[] iurrToArray(IuprDto iuprDto) {
        int arrLen = 36;
        byte[] data = new byte[arrLen];
        if (iuprDto == null) return data;
        int offset = 0;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getOmcec());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getIcc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getNcmcc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getNcmcec());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getNsmccc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getNscmcec());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getNmccc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getNmcec());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getPfmccc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getPfmcec());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getEgsmcc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getEgsmcec());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getEavmccc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getEavmcec());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getBpmccc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getBpmcec());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getFmccc());
        offset += 2;
        ConvUntil.setShortNetOrder(data, offset, iuprDto.getFmcec());
        offset += 2;
        return data;
    }

    /**
     * The codes are stored as decimal strings, and a string that is not a valid int makes parseInt
     * throw NumberFormatException, so transByte fails.
     */
    private byte[] faultArrToArray(List<String> list, int num) {
        int arrLen = 4 * num;
        byte[] data = new byte[arrLen];
        if (list.size() != num) {
            return data;
        }
        for (int i = 0; i < num; i++) {
            String fault = list.get(i);
            Integer faultCode = Integer.parseInt(fault);
            // Code i goes at byte i * 4 of the section, so the second code occupies bytes 4 to 7.
            ConvUntil.setIntNetOrder(data, (i * 4), faultCode);
        }
        return data;
    }


    public long getVehicleId() {
        return vehicleId;
    }

    public Date getDevTime() {
        return devTime;
    }

    public int getDiagnostic() {
        return diagnostic;
    }

    public int getMIL() {
        return MIL;
    }

    public int getSupInt() {
        return supInt;
    }

    public int getReaInt() {
        return reaInt;
    }

    public String getVIN() {
        return VIN;
    }

    public String getCalibrate() {
        return calibrate;
    }

    public String getCVN() {
        return CVN;
    }

    public IuprDto getIURR() {
        return IURR;
    }

    public int getFaultNum() {
        return faultNum;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in the next transByte.
     */
    public List<String> getFaultArr() {
        return faultArr;
    }
}
