/*
 * Redis key names and prefixes used by the OBD code. RUN_STOP_SERVICE and RUN_STOP hold the same
 * string, so they name one key.
 */
package com.galravio.obd.constonts;

public interface RedisConstant {
    String HOME_COUNT = "HC";
    String MID_STATE_VALUE = "MSV";
    String RUN_STOP_SERVICE = "RS";
    String RUN_STOP = "RS";
    String LOGIN_OUT = "LOI";
    String OVI = "OVI";
    String OBD_DATA = "OBD";
    String AVG_NOX = "avgNox_";
    String AVG_NOX_TIME = "avgNoxTime";
    String RECENTLY_NOX = "recentlyNox";
}
