/*
 * Pairs a positioning timestamp with an untyped map of location details, with @Data supplying
 * accessors, equality and toString.
 */
package com.galravio.obd.gateway.common;

import java.util.Date;
import java.util.Map;

import lombok.Data;

@Data
public class ObdPos {
    /**
     * 定位时间
     */
    Date collectDate;
    /**
     * 定位信息
     */
    Map<String, Object> extend;

    public ObdPos(Date collectDate, Map<String, Object> extend) {
        this.collectDate = collectDate;
        this.extend = extend;
    }

    public ObdPos() {
    }
}
