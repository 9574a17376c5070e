package com.galravio.obd.constonts;

/**
 * description: 阈值服务
 */
public interface BoltServiceConstant{
   //Nox不合格服务key
   String NOX_UNQUALIFIED_SERVICE = "noxUnqualifiedService";
   //尿素箱空服务key
   String UREA_TANK_EMPTY_SERVICE = "ureaTankEmptyService";
    //告警服务key
    String ALARM_SERVICE = "alarmService";
    //启停服务key
    String RUN_STOP_SERVICE = "runStopService";
    //里程服务key
    String MILEAGE_SERVICE = "mileageService";
    //尿素服务key
    String UREA_SERVICE = "ureaService";
    //油耗服务key
    String OIL_SERVICE = "oilService";
    //nox服务key
    String NOX_SERVICE = "noxService";
}
