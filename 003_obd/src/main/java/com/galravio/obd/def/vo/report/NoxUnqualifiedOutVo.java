/*
 * Holds one per-vehicle summary row of the NOx-exceedance report (time range, mileage and
 * alarmNum) on top of the common report fields. It converts into either an illegal-driving or a
 * NOx export row. Both paths build a new Guava Converter whose forward step copies matching
 * properties with Spring BeanUtils, and whose backward step throws.
 */
package com.galravio.obd.def.vo.report;

import com.galravio.obd.def.vo.report.export.IllegalDrivingExportVo;
import com.galravio.obd.def.vo.report.export.NoxUnqualifiedExportVo;
import com.google.common.base.Converter;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.beans.BeanUtils;

/**
 * With callSuper = false, equals and hashCode compare only the fields declared here, so rows for
 * different vehicles with the same times, mileage and alarmNum are equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class NoxUnqualifiedOutVo extends ReportCommonOutVo {

    private String beginTimeStr;

    private String endTimeStr;

    /**
     * 行驶总里程
     */
    private Double drivingMileage;

    /**
     * Boxed Integer, so it stays null until set and is copied as null.
     */
    private Integer alarmNum;

    /**
     * 导出的需要
     */
    public IllegalDrivingExportVo convertToIllegalExport() {
        return new IllegalDrivingExportVoConvert().convert(this);
    }

    /**
     * 导出的需要
     */
    public NoxUnqualifiedExportVo convertToNoxExport() {
        return new NoxUnqualifiedExportVoConvert().convert(this);
    }

    private static class IllegalDrivingExportVoConvert extends Converter<NoxUnqualifiedOutVo,IllegalDrivingExportVo> {

        @Override
        protected IllegalDrivingExportVo doForward(NoxUnqualifiedOutVo param) {
            IllegalDrivingExportVo result = new IllegalDrivingExportVo();
            // Getters inherited from ReportCommonOutVo are included, so common fields also reach
            // the export when it declares them.
            BeanUtils.copyProperties(param,result);
            return result;
        }

        @Override
        protected NoxUnqualifiedOutVo doBackward(IllegalDrivingExportVo param) {
            throw new AssertionError("不支持逆向转化方法!");
        }

    }

    private static class NoxUnqualifiedExportVoConvert extends Converter<NoxUnqualifiedOutVo,NoxUnqualifiedExportVo> {

        @Override
        protected NoxUnqualifiedExportVo doForward(NoxUnqualifiedOutVo param) {
            NoxUnqualifiedExportVo result = new NoxUnqualifiedExportVo();
            BeanUtils.copyProperties(param,result);
            return result;
        }

        @Override
        protected NoxUnqualifiedOutVo doBackward(NoxUnqualifiedExportVo param) {
            throw new AssertionError("不支持逆向转化方法!");
        }

    }
}
