/*
 * Holds one row of the summary mileage report for a vehicle: vehicle type, the begin and end dates
 * as strings, driving mileage, starting mileage and the number of days counted, on top of the
 * shared report fields inherited from ReportCommonOutVo. convertToExport copies the row into a
 * MileageExportVo through a one-way Guava Converter backed by Spring BeanUtils. The equals,
 * hashCode and toString methods use only the six fields declared here.
 */
package com.galravio.obd.def.vo.report;

import com.galravio.obd.def.vo.report.export.MileageExportVo;
import com.google.common.base.Converter;

import org.springframework.beans.BeanUtils;

/**
 * 里程统计出参
 */
public class MileageOutVo extends ReportCommonOutVo {

    /**
     * 车辆类型
     */
    private Integer vehicleType;
    /**
     * 开始日期
     */
    private String beginTimeStr;
    /**
     * 结束日期
     */
    private String endTimeStr;
    /**
     * 行驶里程(km)
     */
    private Double drivingMileage;
    /**
     * 开始里程(km)
     */
    private Double beginMileage;
    /**
     * 统计天数
     */
    private Integer countDays;

    /**
     * Sets only this class's six fields. The implicit super() call leaves any ReportCommonOutVo
     * state at its defaults, so the caller must fill that state through its setters.
     */
    public MileageOutVo(Integer vehicleType, String beginTimeStr, String endTimeStr, Double drivingMileage, Double beginMileage, Integer countDays) {
        this.vehicleType = vehicleType;
        this.beginTimeStr = beginTimeStr;
        this.endTimeStr = endTimeStr;
        this.drivingMileage = drivingMileage;
        this.beginMileage = beginMileage;
        this.countDays = countDays;
    }

    /**
     * A new converter is built per call, and a distinct MileageExportVo comes back each time.
     */
    public MileageExportVo convertToExport(){
        return new MileageExportVoConvert().convert(this);
    }

    /**
     * Forward-only converter. Calling reverse() or converting backward ends in an AssertionError.
     */
    private static class MileageExportVoConvert extends Converter<MileageOutVo, MileageExportVo> {

        @Override
        protected MileageExportVo doForward(MileageOutVo mileageOutVo) {
            MileageExportVo result = new MileageExportVo();
            // BeanUtils reads properties through their getters, including inherited ones, so
            // ReportCommonOutVo values are also copied wherever MileageExportVo has a writable
            // property with the same name and an assignable type.
            BeanUtils.copyProperties(mileageOutVo,result);
            return result;
        }

        /**
         * Throws AssertionError, which is an Error and passes through catch (Exception) handlers.
         */
        @Override
        protected MileageOutVo doBackward(MileageExportVo mileageExportVo) {
            throw new AssertionError("不支持逆向转化方法!");
        }
    }
    public Integer getVehicleType() {
        return this.vehicleType;
    }

    public String getBeginTimeStr() {
        return this.beginTimeStr;
    }

    public String getEndTimeStr() {
        return this.endTimeStr;
    }

    public Double getDrivingMileage() {
        return this.drivingMileage;
    }

    public Double getBeginMileage() {
        return this.beginMileage;
    }

    public Integer getCountDays() {
        return this.countDays;
    }

    public void setVehicleType(Integer vehicleType) {
        this.vehicleType = vehicleType;
    }

    public void setBeginTimeStr(String beginTimeStr) {
        this.beginTimeStr = beginTimeStr;
    }

    public void setEndTimeStr(String endTimeStr) {
        this.endTimeStr = endTimeStr;
    }

    public void setDrivingMileage(Double drivingMileage) {
        this.drivingMileage = drivingMileage;
    }

    public void setBeginMileage(Double beginMileage) {
        this.beginMileage = beginMileage;
    }

    public void setCountDays(Integer countDays) {
        this.countDays = countDays;
    }

    /**
     * Compares only the six fields declared here and does not call super.equals, so two rows that
     * differ only in inherited ReportCommonOutVo values are still equal.
     */
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MileageOutVo)) return false;
        final MileageOutVo other = (MileageOutVo) o;
        // Lets a subclass that overrides canEqual decline equality, which keeps the result
        // symmetric.
        if (!other.canEqual(this)) return false;
        final Object this$vehicleType = this.getVehicleType();
        final Object other$vehicleType = other.getVehicleType();
        if (this$vehicleType == null ? other$vehicleType != null : !this$vehicleType.equals(other$vehicleType))
            return false;
        final Object this$beginTimeStr = this.getBeginTimeStr();
        final Object other$beginTimeStr = other.getBeginTimeStr();
        if (this$beginTimeStr == null ? other$beginTimeStr != null : !this$beginTimeStr.equals(other$beginTimeStr))
            return false;
        final Object this$endTimeStr = this.getEndTimeStr();
        final Object other$endTimeStr = other.getEndTimeStr();
        if (this$endTimeStr == null ? other$endTimeStr != null : !this$endTimeStr.equals(other$endTimeStr))
            return false;
        final Object this$drivingMileage = this.getDrivingMileage();
        final Object other$drivingMileage = other.getDrivingMileage();
        // Double.equals compares bit patterns, so 0.0 and -0.0 mileages are unequal while two NaN
        // values are equal.
        if (this$drivingMileage == null ? other$drivingMileage != null : !this$drivingMileage.equals(other$drivingMileage))
            return false;
        final Object this$beginMileage = this.getBeginMileage();
        final Object other$beginMileage = other.getBeginMileage();
        if (this$beginMileage == null ? other$beginMileage != null : !this$beginMileage.equals(other$beginMileage))
            return false;
        final Object this$countDays = this.getCountDays();
        final Object other$countDays = other.getCountDays();
        if (this$countDays == null ? other$countDays != null : !this$countDays.equals(other$countDays))
            return false;
        return true;
    }

    /**
     * A subclass that extends equals needs to override this too.
     */
    protected boolean canEqual(Object other) {
        return other instanceof MileageOutVo;
    }

    /**
     * Uses the same six fields as equals, seeded with 1 and multiplied by 59 per field, with 43
     * standing in for null. With vehicleType null and beginTimeStr null, the first steps give 102
     * and then 6061. Inherited fields do not affect the hash.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $vehicleType = this.getVehicleType();
        result = result * PRIME + ($vehicleType == null ? 43 : $vehicleType.hashCode());
        final Object $beginTimeStr = this.getBeginTimeStr();
        result = result * PRIME + ($beginTimeStr == null ? 43 : $beginTimeStr.hashCode());
        final Object $endTimeStr = this.getEndTimeStr();
        result = result * PRIME + ($endTimeStr == null ? 43 : $endTimeStr.hashCode());
        final Object $drivingMileage = this.getDrivingMileage();
        result = result * PRIME + ($drivingMileage == null ? 43 : $drivingMileage.hashCode());
        final Object $beginMileage = this.getBeginMileage();
        result = result * PRIME + ($beginMileage == null ? 43 : $beginMileage.hashCode());
        final Object $countDays = this.getCountDays();
        result = result * PRIME + ($countDays == null ? 43 : $countDays.hashCode());
        return result;
    }

    public String toString() {
        return "MileageOutVo(vehicleType=" + this.getVehicleType() + ", beginTimeStr=" + this.getBeginTimeStr() + ", endTimeStr=" + this.getEndTimeStr() + ", drivingMileage=" + this.getDrivingMileage() + ", beginMileage=" + this.getBeginMileage() + ", countDays=" + this.getCountDays() + ")";
    }

    /**
     * Leaves all fields null, for setter-based or reflective population.
     */
    public MileageOutVo() {
    }
}
