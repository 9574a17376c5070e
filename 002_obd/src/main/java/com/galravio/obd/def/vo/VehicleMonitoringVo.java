/*
 * Builds one flat record for the vehicle monitoring display by merging three sources: the
 * registered vehicle, the latest decoded telemetry snapshot, and OBD fault data. The
 * three-argument constructor copies vehicle fields every time, then fills the telemetry and fault
 * fields only when their sources are non-null. Numeric readings become display strings, so callers
 * get text ready to show. Lombok supplies accessors, equals, hashCode, toString and an all-args
 * constructor whose parameters follow field order, so reordering or adding fields changes that
 * constructor's signature.
 */
package com.galravio.obd.def.vo;

import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.gateway.common.ObdInfo;
import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.tools.DateUntil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class VehicleMonitoringVo {

    private Long vehicleId;                 //车辆编号
    private String plate;                   //车牌号
    private Integer vehicleType;            //车辆类型
    private String expireDate;              //保险失效时间
    private String frameNo;                 //车架号
    private Integer fuelType;               //燃料类型
    private Integer emissionStandard;       //排放标准
    /**
     * Primitive coordinates default to 0.0 when no telemetry is given, so a missing fix cannot be
     * told apart from a real zero position.
     */
    private double lon;                     //经度
    private double lat;                     //纬度
    private String localTime;               //更新时间
    /**
     * Stays 0 when no OBD info is passed to the three-argument constructor.
     */
    private int faultNum;                   //故障码数量
    private List<String> faultArr;          //故障码
    private String speed;                   //车速
    private String mileage;                 //累计里程
    private Integer state;                  //当前状态
    private String time;                    //静止时间
    private Integer organizationId;         //组织id
    private String organizationName;        //组织名称
    private String sim;                     //Sim卡号
    private String plateColor;              //车牌颜色
    private String equipmentNumber;         //设备编号
    private String engineType;              //发动机型号
    private String vin;                     //vin号
    private String ownerName;               //车主名
    private String ownerPhone;              //车主电话
    private String imei;
    private String iccId;
    private String ownerAddress;
    private String tankLevel;
    private String reactor;
    private String rpm;
    private String scrDown;
    private String ureaTemp;
    private String tFC;
    /**
     * The three-argument constructor does not fill this field, beginTime, state, time, outInt,
     * eType or pagger, so they keep their defaults unless a setter or the all-args constructor
     * sets them.
     */
    private byte runStopState;
    private String beginTime;
    private String recvTime;
    private String scrUp;
    private String atmos;
    private String friction;
    private String onflow;
    private String dpf;
    private String gasPedal;
    private String dpfEgt;
    private String output;
    private String fuelFlow;
    private String scrInletTemp;
    private String coolantTemp;
    private String torqueMode;
    private int outInt;
    private String ureaInjection;
    private String ureaTotal;
    String scrExitTemp;
    private int eType;
    private Integer pagger;
    private double direct;
    private int isPos;
    private String lightAc;
    private String opacity;
    private String particle;
    private String ureaBox;

    /**
     * The vehicle argument is dereferenced at once, so it must not be null, while viDto and
     * obdInfo may be null and then leave their fields at defaults.
     */
    public VehicleMonitoringVo(Vehicle vehicle, VehicleViDto viDto, ObdInfo obdInfo){
        this.vehicleId = vehicle.getVehicleId();
        this.plate = vehicle.getPlate();
        this.vehicleType = vehicle.getVehicleType();
        this.frameNo = vehicle.getFrameNo();
        this.fuelType = vehicle.getFuelType();
        this.emissionStandard = vehicle.getEmissionStandard();
        this.organizationId = vehicle.getOrganizationId();
        this.organizationName = vehicle.getOrganizationName();
        this.sim = vehicle.getSim();
        this.plateColor = vehicle.getPlateColor();
        this.equipmentNumber = vehicle.getEquipmentNumber();
        this.engineType = vehicle.getEngineType();
        this.vin = vehicle.getVin();
        this.ownerName = vehicle.getOwnerName();
        this.ownerPhone = vehicle.getOwnerPhone();
        this.imei = vehicle.getImei();
        this.iccId = vehicle.getIccId();
        this.ownerAddress = vehicle.getOwnerAddress();
        this.ureaBox = vehicle.getUreaBox();
        // A missing expiry date yields an empty string rather than null, so display code can print
        // the field directly.
        this.expireDate = vehicle.getExpireDate()==null?"":DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss", vehicle.getExpireDate());
        if (viDto != null) {
            this.lon = viDto.getLon();
            this.lat = viDto.getLat();
            // The location time is passed to new Date, which reads it as epoch milliseconds, then
            // formatted as year-month-day hour:minute:second.
            this.localTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss",new Date(viDto.getLocationTime()));
            // 99999 表示无效值，显示为 "--"
            this.speed = viDto.getSpeed() == 99999 ? "--" : viDto.getSpeed() + "";
            // Every sentinel check compares against the same 99999 value. For example, a mileage
            // of 1234 becomes the text of 1234, exactly as string concatenation renders that
            // number's type.
            this.mileage = viDto.getMileage() == 99999 ? "--" : viDto.getMileage() + "";
            this.tankLevel = viDto.getTankLevel() == 99999 ? "--" : viDto.getTankLevel() + "";
            this.reactor = viDto.getReactor() == 99999 ? "--" : viDto.getReactor() + "";
            this.rpm = viDto.getRpm() == 99999 ? "--" : viDto.getRpm() + "";
            this.scrDown = viDto.getScrDown() == 99999 ? "--" : viDto.getScrDown() + "";
            this.ureaTemp = viDto.getUreaTemp() == 99999 ? "--" : viDto.getUreaTemp() + "";
            this.tFC = viDto.getTFC() == 99999 ? "--" : viDto.getTFC() + "";
            // The receive time gets no sentinel check and always goes through the same date format
            // as the location time.
            this.recvTime = DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss",new Date(viDto.getRecvTime()));
            this.scrUp = viDto.getScrUp() == 99999 ? "--" : viDto.getScrUp() + "";
            this.atmos = viDto.getAtmos() == 99999 ? "--" : viDto.getAtmos() + "";
            this.friction = viDto.getFriction() == 99999 ? "--" : viDto.getFriction() + "";
            this.onflow = viDto.getOnflow() == 99999 ? "--" : viDto.getOnflow() + "";
            this.dpf = viDto.getDpf() == 99999 ? "--" : viDto.getDpf() + "";
            this.gasPedal = viDto.getGasPedal() == 99999 ? "--" : viDto.getGasPedal() + "";
            this.dpfEgt = viDto.getDpfEgt() == 99999 ? "--" : viDto.getDpfEgt() + "";
            this.output = viDto.getOutput() == 99999 ? "--" : viDto.getOutput() + "";
            this.fuelFlow = viDto.getFuelFlow() == 99999 ? "--" : viDto.getFuelFlow() + "";
            this.scrInletTemp = viDto.getScrInletTemp() == 99999 ? "--" : viDto.getScrInletTemp() + "";
            this.coolantTemp = viDto.getCoolantTemp() == 99999 ? "--" : viDto.getCoolantTemp() + "";
            this.torqueMode = viDto.getTorqueMode() == 99999 ? "--" : viDto.getTorqueMode() + "";
            this.ureaInjection = viDto.getUreaInjection() == 99999 ? "--" : viDto.getUreaInjection() + "";
            this.ureaTotal = viDto.getUreaTotal() == 99999 ? "--" : viDto.getUreaTotal() + "";
            this.scrExitTemp = viDto.getScrExitTemp() == 99999 ? "--" : viDto.getScrExitTemp() + "";
            this.lightAc = viDto.getLightAc() == 99999 ? "--" : viDto.getLightAc() + "";
            this.opacity = viDto.getOpacity() == 99999 ? "--" : viDto.getOpacity() + "";
            this.particle = viDto.getParticle() == 99999 ? "--" : viDto.getParticle() + "";
            // Heading and the position flag are copied raw, with no sentinel replacement, unlike
            // the readings above.
            this.direct = viDto.getDirect();
            this.isPos = viDto.getIsPos();
        }
        // Without OBD info, faultNum keeps 0 and faultArr stays null, so consumers must handle a
        // null list.
        if(obdInfo != null){
            this.faultNum = obdInfo.getFaultNum();
            // The list is stored as getFaultArr returns it, and no copy is made here.
            this.faultArr = obdInfo.getFaultArr();
        }
    }

}
