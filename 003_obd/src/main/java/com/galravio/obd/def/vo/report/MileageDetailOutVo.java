/*
 * Builds one row of a per-vehicle mileage detail report from a Vehicle and a ReportMileageDto: the
 * long begin and end times become strings through DateAndTimeUtils, while mileage readings and
 * start and end coordinates are copied as they come. convertToExport then passes the finished row
 * to a private Guava Converter, which copies matching bean properties into a
 * MileageDetailExportVo; the reverse direction throws. The other members are plain accessors plus
 * value-based equals, hashCode and toString over all eleven fields.
 */
package com.galravio.obd.def.vo.report;

import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.report.export.MileageDetailExportVo;
import com.galravio.obd.util.DateAndTimeUtils;
import com.google.common.base.Converter;

import org.springframework.beans.BeanUtils;

/**
 * @Description: 里程统计 - 出参
 */
public class MileageDetailOutVo {

    /**
     * Reads the DTO first into locals, then fills every field. The time and odometer values go
     * through primitive long and double locals, so if those DTO getters return wrapper types, a
     * null value throws NullPointerException here. The coordinate values are assigned directly and
     * keep any null.
     */
    public MileageDetailOutVo(Vehicle vehicle, ReportMileageDto reportMileageDto) {
        //开始时间
        long mileageBeginTime = reportMileageDto.getBeginTime();
        //结束时间
        long mileageDtoEndTime = reportMileageDto.getEndTime();
        //开始里程
        double beginMileage = reportMileageDto.getBeginMileage();
        //结束里程
        double endMileage = reportMileageDto.getEndMileage();

        // Plate and organization come from the Vehicle and not from the DTO, so the caller must
        // pair each DTO with the vehicle it belongs to.
        this.plate = vehicle.getPlate();
        this.organizationName = vehicle.getOrganizationName();
        // The conversion to text happens once, at construction; later setters store strings and
        // never re-format a time.
        this.beginTimeStr = DateAndTimeUtils.dateToStr(mileageBeginTime);
        this.endTimeStr = DateAndTimeUtils.dateToStr(mileageDtoEndTime);
        // Driving mileage is taken from the DTO's daily figure and is not computed as endMileage
        // minus beginMileage, so the three values can disagree if the DTO's do.
        this.drivingMileage = reportMileageDto.getDailyMileage();
        // The primitive local is auto-boxed back into the Double field.
        this.beginMileage = beginMileage;
        this.endMileage = endMileage;
        // Coordinates are copied unchanged, with no rounding or range check on longitude or
        // latitude.
        this.beginLon = reportMileageDto.getBeginLon();
        this. beginLat = reportMileageDto.getBeginLat();
        this. endLon = reportMileageDto.getEndLon();
        this. endLat = reportMileageDto.getEndLat();
    }

    /**
     * A new stateless converter is created on each call. Guava's convert runs doForward for this
     * non-null object, so the result is always a fresh export object and never this instance.
     */
    public MileageDetailExportVo convertToExport() {
        return new MileageDetailExportVoConvert().convert(this);
    }

    /**
     * 车牌
     */
    private String plate;
    /**
     * 所属企业
     */
    private String organizationName;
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
     * 结束里程(km)
     */
    private Double endMileage;
    /**
     * 开始经度
     */
    private Double beginLon;
    /**
     * 开始纬度
     */
    private Double beginLat;
    /**
     * 结束经度
     */
    private Double endLon;
    /**
     * 结束纬度
     */
    private Double endLat;

    /**
     * One-way Guava Converter. Only doForward does work, so the forward convert is the only usable
     * path, and reverse() or any backward conversion fails.
     */
    private static class MileageDetailExportVoConvert extends Converter<MileageDetailOutVo, MileageDetailExportVo> {

        @Override
        protected MileageDetailExportVo doForward(MileageDetailOutVo mileageDetailOutVo) {
            MileageDetailExportVo result = new MileageDetailExportVo();
            // Spring copies each readable property of the source to the writable property of the
            // same name on the target when the types are assignable. Export properties with no
            // matching name or type stay at their defaults without any error.
            BeanUtils.copyProperties(mileageDetailOutVo, result);
            return result;
        }

        /**
         * Backward conversion is deliberately unsupported. It throws AssertionError, an Error
         * rather than an exception, so ordinary catch (Exception) blocks will not catch it.
         */
        @Override
        protected MileageDetailOutVo doBackward(MileageDetailExportVo mileageDetailExportVo) {
            throw new AssertionError("不支持逆向转化方法!");
        }

    }

    public String getPlate() {
        return this.plate;
    }

    public String getOrganizationName() {
        return this.organizationName;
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

    public Double getEndMileage() {
        return this.endMileage;
    }

    public Double getBeginLon() {
        return this.beginLon;
    }

    public Double getBeginLat() {
        return this.beginLat;
    }

    public Double getEndLon() {
        return this.endLon;
    }

    public Double getEndLat() {
        return this.endLat;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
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

    public void setEndMileage(Double endMileage) {
        this.endMileage = endMileage;
    }

    public void setBeginLon(Double beginLon) {
        this.beginLon = beginLon;
    }

    public void setBeginLat(Double beginLat) {
        this.beginLat = beginLat;
    }

    public void setEndLon(Double endLon) {
        this.endLon = endLon;
    }

    public void setEndLat(Double endLat) {
        this.endLat = endLat;
    }

    /**
     * Compares all eleven fields in declaration order and returns false at the first mismatch,
     * with two nulls counting as equal. Double fields use Double.equals, which treats NaN as equal
     * to NaN but 0.0 as different from -0.0.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MileageDetailOutVo)) return false;
        final MileageDetailOutVo other = (MileageDetailOutVo) o;
        // The canEqual callback lets a subclass that overrides it refuse equality with a plain
        // instance, so equality stays symmetric across the hierarchy.
        if (!other.canEqual(this)) return false;
        final Object this$plate = this.getPlate();
        final Object other$plate = other.getPlate();
        if (this$plate == null ? other$plate != null : !this$plate.equals(other$plate)) return false;
        final Object this$organizationName = this.getOrganizationName();
        final Object other$organizationName = other.getOrganizationName();
        if (this$organizationName == null ? other$organizationName != null : !this$organizationName.equals(other$organizationName))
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
        if (this$drivingMileage == null ? other$drivingMileage != null : !this$drivingMileage.equals(other$drivingMileage))
            return false;
        final Object this$beginMileage = this.getBeginMileage();
        final Object other$beginMileage = other.getBeginMileage();
        if (this$beginMileage == null ? other$beginMileage != null : !this$beginMileage.equals(other$beginMileage))
            return false;
        final Object this$endMileage = this.getEndMileage();
        final Object other$endMileage = other.getEndMileage();
        if (this$endMileage == null ? other$endMileage != null : !this$endMileage.equals(other$endMileage))
            return false;
        final Object this$beginLon = this.getBeginLon();
        final Object other$beginLon = other.getBeginLon();
        if (this$beginLon == null ? other$beginLon != null : !this$beginLon.equals(other$beginLon)) return false;
        final Object this$beginLat = this.getBeginLat();
        final Object other$beginLat = other.getBeginLat();
        if (this$beginLat == null ? other$beginLat != null : !this$beginLat.equals(other$beginLat)) return false;
        final Object this$endLon = this.getEndLon();
        final Object other$endLon = other.getEndLon();
        if (this$endLon == null ? other$endLon != null : !this$endLon.equals(other$endLon)) return false;
        final Object this$endLat = this.getEndLat();
        final Object other$endLat = other.getEndLat();
        if (this$endLat == null ? other$endLat != null : !this$endLat.equals(other$endLat)) return false;
        return true;
    }

    /**
     * Any subclass that adds fields to equals must override this as well, or a base instance and a
     * subclass instance could compare equal one way only.
     */
    protected boolean canEqual(Object other) {
        return other instanceof MileageDetailOutVo;
    }

    /**
     * Folds the same eleven fields as equals in the same order, so equal objects get equal hashes.
     * Each step is result*59 plus the field hash, or 43 for null. For example, with plate and
     * organizationName both null, the first two steps give 1*59+43=102 and then 102*59+43=6061.
     * Int overflow in later steps wraps silently.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $plate = this.getPlate();
        result = result * PRIME + ($plate == null ? 43 : $plate.hashCode());
        final Object $organizationName = this.getOrganizationName();
        result = result * PRIME + ($organizationName == null ? 43 : $organizationName.hashCode());
        final Object $beginTimeStr = this.getBeginTimeStr();
        result = result * PRIME + ($beginTimeStr == null ? 43 : $beginTimeStr.hashCode());
        final Object $endTimeStr = this.getEndTimeStr();
        result = result * PRIME + ($endTimeStr == null ? 43 : $endTimeStr.hashCode());
        final Object $drivingMileage = this.getDrivingMileage();
        result = result * PRIME + ($drivingMileage == null ? 43 : $drivingMileage.hashCode());
        final Object $beginMileage = this.getBeginMileage();
        result = result * PRIME + ($beginMileage == null ? 43 : $beginMileage.hashCode());
        final Object $endMileage = this.getEndMileage();
        result = result * PRIME + ($endMileage == null ? 43 : $endMileage.hashCode());
        final Object $beginLon = this.getBeginLon();
        result = result * PRIME + ($beginLon == null ? 43 : $beginLon.hashCode());
        final Object $beginLat = this.getBeginLat();
        result = result * PRIME + ($beginLat == null ? 43 : $beginLat.hashCode());
        final Object $endLon = this.getEndLon();
        result = result * PRIME + ($endLon == null ? 43 : $endLon.hashCode());
        final Object $endLat = this.getEndLat();
        result = result * PRIME + ($endLat == null ? 43 : $endLat.hashCode());
        return result;
    }

    /**
     * Prints every field through its getter, so nulls appear as the text "null".
     */
    public String toString() {
        return "MileageDetailOutVo(plate=" + this.getPlate() + ", organizationName=" + this.getOrganizationName() + ", beginTimeStr=" + this.getBeginTimeStr() + ", endTimeStr=" + this.getEndTimeStr() + ", drivingMileage=" + this.getDrivingMileage() + ", beginMileage=" + this.getBeginMileage() + ", endMileage=" + this.getEndMileage() + ", beginLon=" + this.getBeginLon() + ", beginLat=" + this.getBeginLat() + ", endLon=" + this.getEndLon() + ", endLat=" + this.getEndLat() + ")";
    }

    /**
     * The no-argument constructor leaves every field null, for code that fills the object through
     * setters or bean copying.
     */
    public MileageDetailOutVo() {
    }
}
