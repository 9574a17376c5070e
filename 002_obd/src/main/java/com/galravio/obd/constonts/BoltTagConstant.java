/*
 * Short tag strings that label threshold data by kind, such as service, home count or intermediate
 * state; RUN_STOP_SERVICE and RUN_STOP share one value.
 */
package com.galravio.obd.constonts;

/**
 * description: 阈值key
 */
public interface BoltTagConstant {
    String HOME_COUNT = "HC";
    String MID_STATE_VALUE = "MSV";
    String MILEAGE_SERVICE = "MIL";
    String RUN_STOP_SERVICE = "RS";
    String OIL_SERVICE = "OS";
    String UREA_SERVICE = "US";
    String NOX_SERVICE = "NS";
    String RUN_STOP = "RS";
    String NOX_UNQUALIFIED_SERVICE = "NUS";
    String UREA_TANK_EMPTY_SERVICE = "UTES";
}
