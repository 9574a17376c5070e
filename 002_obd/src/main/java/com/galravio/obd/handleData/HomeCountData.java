/*
 * Mutable per-vehicle tally of daily and cumulative mileage, urea, NOx and oil; todayReset clears
 * only the four daily fields, so totals keep accumulating.
 */
package com.galravio.obd.handleData;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 首页用到的今日数据数据结构
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class HomeCountData {

    /**
     * 车辆id
     */
    private Long vehicleId;

    /**
     * 车辆所属组织id
     */
    private Integer organizationId;

    /**
     * The 0d defaults apply only through the no-args constructor; the all-args constructor
     * overwrites them with whatever is passed, null included.
     */
    private Double dailyMileage = 0d;

    private Double totalMileage = 0d;

    private Double dailyUrea = 0d;

    private Double totalUrea = 0d;

    private Double dailyNox = 0d;

    private Double totalNox = 0d;

    private Double dailyOil = 0d;

    private Double totalOil = 0d;

    /**
     * 当日数据清0
     */
    public void todayReset(){
        dailyMileage = 0d;
        dailyOil = 0d;
        dailyUrea = 0d;
        dailyNox = 0d;

    }
}
