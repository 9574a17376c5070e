/*
 * Chinese validation messages for empty begin time, end time, mileage, vehicle or query type
 * fields.
 */
package com.galravio.obd.constonts;

public interface WebValidConstant {
    String BEGIN_TIME_NOT_NULL = "开始时间不能为空";
    String END_TIME_NOT_NULL = "结束时间不能为空";
    String ILLEGAL_DRIVING_MILEAGE_NOT_NULL = "行驶里程不能为空";
    String VEHICLE_ID_NOT_NULL = "车辆不能为空";
    String FIND_TYPE_NOT_NULL = "查询类型不能为空";
}
