/*
 * Builds a display row from one engine reading and its vehicle record. Identity fields are copied
 * from the vehicle, the device time is formatted as text, and each engine measurement becomes a
 * string, with its "no data" value shown as "-". Lombok generates the accessors, equals, hashCode,
 * toString and the no-argument and all-argument constructors next to the hand-written one. Torque
 * mode is translated into a Chinese label by formatData.
 */
package com.galravio.obd.vo;

import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.gateway.common.Engine;
import com.galravio.tools.DateUntil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class EngineVo {

    /**
     * Taken from the engine reading rather than the vehicle, and the two ids are never compared.
     */
    private long vehicleId;
    private String organizationName;
    private String plate;
    private String vin;
    private String equipmentNumber;
    /**
     * Formatted with the pattern "yyyy-MM-dd HH:mm:ss", for example "2000-01-31 08:05:00".
     */
    private String devTime;
    private String atmos;
    private String friction;
    private String rpm;
    private String onflow;
    private String dpf ;
    private String tankLevel;
    private String gasPedal;
    private String tFC;
    private String ureaTemp;
    private String dpfEgt;
    private String output;
    private String fuelFlow;
    private String scrUp;
    private String scrDown;
    private String scrInletTemp;
    private String scrExitTemp;
    private String reactor;
    private String coolantTemp;
    private String torqueMode;
    private String ureaInjection;
    private String ureaTotal;
    private String speed;
    private String lightAc;
    private String opacity;
    private String particle;

    /**
     * Both arguments must be non-null, since getters are called on each without a check. Every
     * measurement is stored as text, so rpm 1500 becomes "1500".
     */
    public EngineVo(Engine engine, Vehicle vehicle){
        vehicleId=engine.getVehicleId();
        organizationName=vehicle.getOrganizationName();
        plate=vehicle.getPlate();
        equipmentNumber=vehicle.getEquipmentNumber();
        vin=vehicle.getVin();
        devTime= DateUntil.dateToStr("yyyy-MM-dd HH:mm:ss",engine.getDevTime());
        // A reading equal to 99999 is rendered as "-" instead of a number; the one-byte fields keep
        // 99999's low byte, so they compare against 159, or -97 for the signed friction.
        atmos=engine.getAtmos()==99999? "-":engine.getAtmos()+"";
        friction=engine.getFriction()==-97? "-":engine.getFriction()+"";
        rpm=engine.getRpm()==99999? "-":engine.getRpm()+"";
        onflow=engine.getOnflow()==99999? "-":engine.getOnflow()+"";
        dpf=engine.getDpf()==99999? "-":engine.getDpf()+"";
        tankLevel= engine.getTankLevel()==99999? "-":engine.getTankLevel()+"";
        gasPedal= engine.getGasPedal()==99999? "-":engine.getGasPedal()+"";
        tFC=engine.getTFC()==99999? "-":engine.getTFC()+"";
        ureaTemp= engine.getUreaTemp()==159? "-":engine.getUreaTemp()+"";
        // Zero is also treated as missing here, so both 0 and 99999 give "-" and any other value
        // is printed.
        if (engine.getDpfEgt() == 0) {
            dpfEgt= "-";
        } else {
            dpfEgt= engine.getDpfEgt()==99999? "-":engine.getDpfEgt()+"";
        }
        output=engine.getOutput()==159? "-":engine.getOutput()+"";
        fuelFlow=engine.getFuelFlow()==99999? "-":engine.getFuelFlow()+"";
        scrUp=engine.getScrUp()==99999? "-":engine.getScrUp()+"";
        scrDown=engine.getScrDown()==99999? "-":engine.getScrDown()+"";
        scrInletTemp=engine.getScrInletTemp()==99999?"-":engine.getScrInletTemp()+"";
        scrExitTemp=engine.getScrExitTemp()==99999? "-":engine.getScrExitTemp()+"";
        reactor= engine.getReactor()==99999? "-":engine.getReactor()+"";
        coolantTemp=engine.getCoolantTemp()==159? "-":engine.getCoolantTemp()+"";
        // Torque mode gets no sentinel check; its code is mapped straight to a label.
        torqueMode=formatData(engine.getTorqueMode());
        ureaInjection=engine.getUreaInjection()==99999? "-":engine.getUreaInjection()+"";
        ureaTotal=engine.getUreaTotal()==99999? "-":engine.getUreaTotal()+"";
        speed= engine.getSpeed()==99999? "-":engine.getSpeed()+"";
        lightAc= engine.getLightAc()==99999? "-":engine.getLightAc()+"";
        opacity= engine.getOpacity()==99999? "-":engine.getOpacity()+"";
        particle=engine.getParticle()==99999? "-":engine.getParticle()+"";
    }


    /**
     * 扭矩模式翻译
     */
    private String formatData(int torqueMode) {
        // Stays empty for any code outside 0 to 4, so 7 gives "" rather than "-".
        String data="";
        switch (torqueMode) {
            case 0:
                data="超速失效";
                break;
            case 1:
                data="转速控制";
                break;
            case 2:
                data="扭矩控制";
                break;
            case 3:
                data="转速/扭矩控制";
                break;
            case 4:
                data="控制";
                break;

            // Unknown codes fall through with data still empty.
            default:
                break;
        }
        return data;
    }
}
