/*
 * Holds one engine and after-treatment telemetry sample for a vehicle and converts it to and from
 * a fixed 97-byte record. An Engine is filled either from a VehicleViDto through the constructor
 * or through the Lombok setters. transByte writes every field in a fixed order, and transObj reads
 * the same order back into an existing instance, such as one made by the no-argument constructor.
 * The two methods must keep field order, widths and scale factors in step, because the record
 * carries no tags or lengths. A round trip can lose precision: scaled doubles are truncated, and
 * tFC keeps one decimal.
 */
package com.galravio.obd.gateway.common;

import com.galravio.obd.handleData.VehicleViDto;
import com.galravio.tools.ConvUntil;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 发动机状态
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Engine {
	// vehicleId 车辆id
    private long vehicleId;      // V1
    // devTime 发送遥信时间（时间戳，秒/1000）
    private Date devTime;        // V1
    // atmos 环境大气 0~25
    private double atmos;        // V2
    // friction 摩擦扭矩百分比 -125~120
    private int friction;        // V3
    // rpm 发动机转速 0~8031
    private double rpm;          // V4
    // onflow 瞬时流量 0~100；64255
    private double onflow;       // V5
    // dpf DPF压差 0~10
    private double dpf;          // V6
    // tankLevel 油箱液位 0~100
    private double tankLevel;    // V7
    // gasPedal 加速踏板 0~100
    private double gasPedal;     // V8
    // tFC 计算瞬时油耗 0~3212
    private double tFC;          // V9
    // ureaTemp 尿素罐温度 -40~210
    private int ureaTemp;        // V10
    // dpfEgt DPF排气温度 0~1200
    private double dpfEgt;       // V11
    // output 指示灯输出状态 0~255 二进制，对低字节与或
    private int output;          // V12
    // fuelFlow 总流量 0~6425
    private double fuelFlow;     // V13
    // scrUp SCR 上游废气 0~100
    private double scrUp;        // V14
    // scrDown SCR 下游废气 0~100
    private double scrDown;      // V15
    // scrInletTemp SCR 入口废气温度 0~1200
    private double scrInletTemp; // V16
    // scrExitTemp SCR 出口废气温度 0~1200
    private double scrExitTemp;  // V17
    // reactor SCR 反应器1台侧上重量 0~100
    private double reactor;      //18
    // coolantTemp 冷却液温度 -40~210
    private int coolantTemp;     // V19
    // torqueMode 扭矩模式 0-暂无，1-最小值，2-加速踏板，3-惰速，4-百分比，5-消气活塞，6-巡航控制，7-PTO控制，8-测速控制，9-载荷保护，10-ASR控制，11-发动机保护，12-倾斜保护，13-筛选保护，14-超速保护，15-最大值，16-安全保护，17-待机模式
    private int torqueMode;      // V20
    // ureaInjection 尿素喷射量 0~100
    private double ureaInjection;// V21
    // ureaTotal 累计尿素使用量 0~6425
    private double ureaTotal;    // V22
    // speed 车速 0~250
    private int speed;          // V23
    // lightAc 光吸收率系数 0~100系数：当前SPN3625/当前SPN30805*100
    private double lightAc;      // V24
    // opacity 不透光度 0-10
    private double opacity;      // V25
    // particle 颗粒物 0-10
    private double particle;     // V26

   
    // 对象转换成字节流
    public byte[] transByte() {
    	// 97 is the sum of the widths written below: 8 for vehicleId, 4 for devTime, twenty 4-byte
    	// fields and five 1-byte fields (friction, ureaTemp, output, coolantTemp, torqueMode).
    	// Adding or resizing a field means changing this, the writes below and transObj together.
    	int len = 97;
    	
        byte[] res = new byte[len];
        // start is the write offset, advanced by each field's width; after particle it reaches
        // exactly 97.
        int start = 0;      

        ConvUntil.setLongNetOrder(res, start, this.vehicleId); start += 8;
        int value = 0;
        // Stores seconds since the Java epoch minus an offset of 946656000. For example, getTime()
        // of 1,000,000,000,000 ms gives 1,000,000,000 s and stores 53,344,000. A null devTime
        // stores 0, which transObj treats as no time.
        if(this.devTime != null) value = (int) (this.devTime.getTime()/1000 & 0xFFFFFFFF) - 946656000;
       	ConvUntil.setIntNetOrder(res, start, value); start += 4;	                
        // Fractional fields are multiplied by 10,000 and cast to int, which truncates toward zero:
        // atmos 12.34567 stores 123456 and reads back as 12.3456.
        value = (int) (this.atmos * 10_000);
    	ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = this.friction;
        // Only the low 8 bits are kept. transObj reads this byte back signed, -128–127.
        res[start++] = (byte) value;
        value = (int) (this.rpm * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.onflow * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.dpf * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.tankLevel * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.gasPedal * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        // tFC uses a factor of 10 instead of 10,000. For example, 12.34 stores 123, and transObj
        // turns that into 12.3.
        ConvUntil.setIntNetOrder(res, start, (long) (this.tFC * 10)); start += 4;
        value = this.ureaTemp;
        // Only the low 8 bits are kept: -40–-1 become 216–255, and transObj reads a byte above 210
        // back as negative.
        res[start++] = (byte) value;
        value = (int) (this.dpfEgt * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = this.output;
        // output is a bit mask of 0–255 in one byte; transObj reads it unsigned, so 200 comes back
        // as 200, not -56.
        res[start++] = (byte) value;
        value = (int) (this.fuelFlow * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.scrUp * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.scrDown * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.scrInletTemp * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.scrExitTemp * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.reactor * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = this.coolantTemp;
        // coolantTemp and torqueMode each take one byte, in this order. coolantTemp is read back
        // like ureaTemp; torqueMode is read back unsigned.
        res[start++] = (byte) value;
        value = this.torqueMode;
        res[start++] = (byte) value;
        value = (int) (this.ureaInjection * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.ureaTotal * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        // speed is a whole number and goes into four bytes without scaling.
        value = this.speed;
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.lightAc * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.opacity * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        value = (int) (this.particle * 10_000);
        ConvUntil.setIntNetOrder(res, start, value); start += 4;
        
        // A new array is built on each call, so callers may keep or change it freely.
        return res;
    }

    // 字节流转换成对象
    public void transObj(byte[] buf) {
        // Fields are read in the same order and widths as transByte wrote them. start moves past
        // every field whether or not it was read, so later offsets stay aligned.
        int start = 0;
        // A null buf throws here; an empty one changes no field, and bytes past 97 are ignored.
        int len = buf.length;
        long devSeconds;
        
        // Each field is read only if its full width lies inside buf; a shorter buffer leaves the
        // remaining fields as they were. For example, a 17-byte buffer sets only vehicleId,
        // devTime, atmos and friction.
        if( (start+8) <= len) this.vehicleId = ConvUntil.getLongNetOrder(buf,  start);       start += 8; // 1   长度8	
        if( (start+4) <= len) {
        	// devSeconds is a long here, so adding the offset and multiplying by 1000 cannot overflow
        	// int. A stored 0 leaves devTime unchanged rather than setting it to the offset
        	// moment.
        	devSeconds = ConvUntil.getIntNetOrder(buf,  start);	if(devSeconds != 0) this.devTime = new Date( ( devSeconds + 946656000) * 1000);
        }
        start += 4; // 2 长度4
        // Dividing by 10,000.0 undoes transByte's scaling and yields a double, not an int
        // quotient.
        if( (start+4) <= len) this.atmos       = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start +=4; // 3
        // friction (-125–120) is read back signed.
        if( (start+1) <= len) this.friction    = buf[start];           start ++;  // 4
        if( (start+4) <= len) this.rpm         = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 5
        if( (start+4) <= len) this.onflow      = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 6
        if( (start+4) <= len) this.dpf         = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 7
        if( (start+4) <= len) this.tankLevel   = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 8
        if( (start+4) <= len) this.gasPedal    = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 9
        if( (start+4) <= len) this.tFC         = ConvUntil.getIntNetOrder(buf,  start) / 10.0;           start += 4; // 10
        if( (start+1) <= len) this.ureaTemp    = temperature( buf[start] );           start ++; // 11
        if( (start+4) <= len) this.dpfEgt      = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 12
        if( (start+1) <= len) this.output      = Byte.toUnsignedInt( buf[start] );           start ++; // 13
        if( (start+4) <= len) this.fuelFlow    = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 14
        if( (start+4) <= len) this.scrUp       = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 15
        if( (start+4) <= len) this.scrDown     = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 16
        if( (start+4) <= len) this.scrInletTemp= ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 17
        if( (start+4) <= len) this.scrExitTemp = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 18
        if( (start+4) <= len) this.reactor     = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;       start += 4; // 19
        if( (start+1) <= len) this.coolantTemp = temperature( buf[start] );           start ++; // 20
        // torqueMode codes 0–17 fit in one byte and are read unsigned.
        if( (start+1) <= len) this.torqueMode  = Byte.toUnsignedInt( buf[start] );           start ++; // 21
        if( (start+4) <= len) this.ureaInjection=ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;      start += 4; // 21
        if( (start+4) <= len) this.ureaTotal   = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;      start += 4; // 22
        // speed is read unscaled, matching transByte.
        if( (start+4) <= len) this.speed       = ConvUntil.getIntNetOrder(buf,  start);                 start += 4; // 23
        if( (start+4) <= len) this.lightAc     = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;      start += 4; // 24
        if( (start+4) <= len) this.opacity     = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;      start += 4; // 25
        if( (start+4) <= len) this.particle    = ConvUntil.getIntNetOrder(buf,  start) / 10_000.0;      start += 4; // 26
    }

    // Temperatures (-40–210) are written as their low byte, so a byte above 210 is -40–-1.
    private static int temperature(byte b) {
        // For example, -40 is written as 216, which is above 210, so the signed byte -40 is
        // returned; 210 stays 210, and 25 stays 25.
        return Byte.toUnsignedInt(b) > 210 ? b : Byte.toUnsignedInt(b);
    }
	
	/**
	 * Copies each DTO value one for one with no range check or scaling; scaling happens only in
	 * transByte. A null viv throws at the first getter.
	 */
	public Engine(VehicleViDto viv) {
		this.vehicleId = viv.getVehicleId();
		// devTime comes from the DTO's location time, taken as milliseconds by Date, so it is
		// never null after this constructor.
		this.devTime   = new Date(viv.getLocationTime());
		this.atmos     = viv.getAtmos();
		this.friction  = viv.getFriction();
		this.rpm       = viv.getRpm();
		this.onflow    = viv.getOnflow();
		this.dpf       = viv.getDpf();
		this.tankLevel = viv.getTankLevel();
		this.gasPedal  = viv.getGasPedal();
		this.tFC       = viv.getTFC();
		this.ureaTemp  = viv.getUreaTemp();
		this.dpfEgt    = viv.getDpfEgt();
		this.output    = viv.getOutput();
		this.fuelFlow  = viv.getFuelFlow();
		this.scrUp     = viv.getScrUp();
		this.scrDown   = viv.getScrDown();
		this.scrInletTemp = viv.getScrInletTemp();
		this.scrExitTemp  = viv.getScrExitTemp();
		this.reactor   = viv.getReactor();
		this.coolantTemp  = viv.getCoolantTemp();
		this.torqueMode   = viv.getTorqueMode();
		this.ureaInjection = viv.getUreaInjection();
		this.ureaTotal  = viv.getUreaTotal();
		this.speed      = viv.getSpeed();
		this.lightAc    = viv.getLightAc();
		this.opacity    = viv.getOpacity();
		this.particle    = viv.getParticle();
	}
}
