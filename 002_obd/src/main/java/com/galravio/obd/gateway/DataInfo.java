/*
 * Serializable Lombok record of one received item: sequence, vehicle ID, object type, the parsed
 * object, its data string and receive time.
 */
package com.galravio.obd.gateway;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DataInfo implements Serializable {
    /**
     * Fixed so serialized instances stay readable after compatible class changes.
     */
    private static final long serialVersionUID = -6479002093415965165L;
    //序列ID
    long sequenceId;
    //车载ID
    String id;
    //数据对象类型
    String objType;
    //实际对象
    Object obj;
    //对象数据
    String sd;
    //收到时间
    long revTime;
}
