/*
 * Adds up per-vehicle home page figures into one total, then rescales them for display. Call add
 * once for each HomeCountData, then call count exactly once. A second count call divides again,
 * and an add after count mixes scaled and unscaled values. Lombok generates toString, equals and
 * hashCode over every field.
 */
package com.galravio.obd.def.dto;

import com.galravio.obd.handleData.HomeCountData;
import com.galravio.obd.util.BigDecimalUtil;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class HomeCountDto {
    /**
     * Boxed mileage fields start at 0.0 rather than null, so the first add has a starting value to
     * pass to BigDecimalUtil.add.
     */
    private Double dailyMileage = 0.0;
    private Double totalMileage = 0.0;
    private double dailyUrea;
    private double totalUrea;
    private double dailyNox;
    private double totalNox;
    private double dailyOil;
    private double totalOil;

    /**
     * Mileage goes through BigDecimalUtil.add with a scale argument of 2. The other six figures
     * are summed with plain double addition. A null homeCountData throws a NullPointerException on
     * the first getter.
     */
    public void add(HomeCountData homeCountData) {
        totalMileage = BigDecimalUtil.add(totalMileage,homeCountData.getTotalMileage(),2);
        dailyMileage = BigDecimalUtil.add(dailyMileage,homeCountData.getDailyMileage(),2);
        dailyUrea += homeCountData.getDailyUrea();
        totalUrea += homeCountData.getTotalUrea();
        dailyNox += homeCountData.getDailyNox();
        totalNox += homeCountData.getTotalNox();
        dailyOil += homeCountData.getDailyOil();
        totalOil += homeCountData.getTotalOil();
    }
    /**
     * Divides the raw sums in place: urea by 1000, NOx by 100000 and oil by 1. For example, urea
     * inputs of 1500 and 2500 sum to 4000, which count turns into 4.0. Mileage is not rescaled.
     */
    public void count() {
        dailyUrea = BigDecimalUtil.div(dailyUrea,1000d);
        totalUrea = BigDecimalUtil.div(totalUrea,1000d);
        dailyNox = BigDecimalUtil.div(dailyNox,100000d);
        totalNox = BigDecimalUtil.div(totalNox,100000d);
        // Dividing oil by 1 keeps its magnitude; it only passes the value through
        // BigDecimalUtil.div like the others.
        dailyOil = BigDecimalUtil.div(dailyOil,1d);
        totalOil = BigDecimalUtil.div(totalOil,1d);
    }

    public Double getDailyMileage() {
        return dailyMileage;
    }

    public Double getTotalMileage() {
        return totalMileage;
    }

    public double getDailyUrea() {
        return dailyUrea;
    }

    public double getTotalUrea() {
        return totalUrea;
    }

    public double getDailyNox() {
        return dailyNox;
    }

    public double getTotalNox() {
        return totalNox;
    }

    public double getDailyOil() {
        return dailyOil;
    }

    public double getTotalOil() {
        return totalOil;
    }

    public void setDailyMileage(Double dailyMileage) {
        this.dailyMileage = dailyMileage;
    }

    public void setTotalMileage(Double totalMileage) {
        this.totalMileage = totalMileage;
    }

    public void setDailyUrea(double dailyUrea) {
        this.dailyUrea = dailyUrea;
    }

    public void setTotalUrea(double totalUrea) {
        this.totalUrea = totalUrea;
    }

    public void setDailyNox(double dailyNox) {
        this.dailyNox = dailyNox;
    }

    public void setTotalNox(double totalNox) {
        this.totalNox = totalNox;
    }

    public void setDailyOil(double dailyOil) {
        this.dailyOil = dailyOil;
    }

    public void setTotalOil(double totalOil) {
        this.totalOil = totalOil;
    }
}
