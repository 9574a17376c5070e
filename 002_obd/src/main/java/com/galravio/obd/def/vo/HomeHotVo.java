/*
 * Area code, name and number with a coordinate pair.
 */
package com.galravio.obd.def.vo;

import lombok.Data;

@Data
public class HomeHotVo {

    private String  areaCode;

    private String areaName;

    private Integer areaNum;

    /**
     * Primitive coordinates default to 0.0, never null.
     */
    private double lat;

    private double lon;

}
