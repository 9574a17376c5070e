/*
 * Holds a vehicle's run/stop state and begin timestamp, and packs only those two into a 9-byte
 * record and back, leaving vehicleId and organizationId out. changeBytes and changeObj must agree
 * on the layout: one state byte, then the 8-byte long handled by ConvUntil's NetOrder methods.
 */
package com.galravio.obd.handleData;

import com.galravio.tools.ConvUntil;
import com.galravio.tools.SerializeChange;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 行驶停止状态
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RunStopData {
    /**
     * 车辆id
     */
     private long vehicleId;

    /**
     * 所属组织id
     */
     private int organizationId;

    /**
     * 行驶停止状态
     */
     private byte runStopState;

    /**
     * 行驶时间戳
     */
     private long beginTime;

    /**
     * Standalone entry point that passes an empty instance and a source path to
     * SerializeChange.createMethods; neither serialization method calls it.
     */
    public static void main(String[] args) {
        RunStopData runStopData = new RunStopData();
        SerializeChange.createMethods(runStopData,"C:\\Users\\devuser\\Desktop\\product\\obdPlatform\\obd-common\\src\\main\\java\\com\\bsj\\obd\\handleData\\RunStopData.java");

    }


    public byte[] changeBytes(){
        // One byte for runStopState plus eight for beginTime, so pos finishes at 9, equal to len.
        int len = 9;
        byte[] bytes = new byte[len];
        int pos = 0;
        bytes[pos] = runStopState;
        pos++;
        ConvUntil.setLongNetOrder(bytes,pos,beginTime);
        pos+=8;
        return bytes;
    }


    /**
     * Expects the layout changeBytes writes; an empty array throws ArrayIndexOutOfBoundsException
     * at bytes[0].
     */
    public void changeObj(byte[] bytes){
        int pos = 0;
        runStopState = bytes[pos];
        pos++;
        beginTime = ConvUntil.getLongNetOrder(bytes,pos);
        pos+=8;

    }

}
