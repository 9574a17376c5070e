/*
 * Holds one row of a NOx-exceedance detail report and turns it into one of two export row types.
 * Each conversion method builds a new Guava Converter and runs its forward step. That step makes
 * an empty export object and lets Spring BeanUtils copy each readable property onto a writable
 * property of the same name and compatible type. Reverse conversion is not supported: both
 * backward steps throw AssertionError.
 */
package com.galravio.obd.def.vo.report;

import com.galravio.obd.def.vo.report.export.IllegalDrivingDetailExportVo;
import com.galravio.obd.def.vo.report.export.NoxUnqualifiedDetailExportVo;
import com.google.common.base.Converter;

import lombok.Data;
import org.springframework.beans.BeanUtils;

/**
 * Lombok generates the getters and setters that BeanUtils uses to find and copy properties, so a
 * field without them would not be copied.
 */
@Data
public class NoxUnqualifiedDetailOutVo {

    private String plate;

    private String beginTimeStr;

    private String endTimeStr;

    /**
     * 行驶总里程
     */
    private Double drivingMileage;

    /**
     * 起始里程表读数
     */
    private Double beginMileage;

    /**
     * Unlike beginMileage this is a String, so BeanUtils copies it only to an export property
     * whose type accepts a String.
     */
    private String endMileage;

    /**
     * 起始经度（真实经度）
     */
    private Double beginLon;

    /**
     * 起始纬度（真实纬度）
     */
    private Double beginLat;

    /**
     * 终止经度（真实经度）
     */
    private Double endLon;

    /**
     * 终止纬度（真实纬度）
     */
    private Double endLat;

    /**
     * 起始平均NOx排放
     */
    private Double beginAverageNoxSrcDown;

    /**
     * Also a String, so the same type rule applies when it is copied to an export object.
     */
    private String endAverageNoxSrcDownStr;

    /**
     * NOx排放超标时长
     */
    private String alarmDuration;

    /**
     * 上报数据状态
     */
    private Integer rtDataState = 0;

    /**
     * 导出的需要
     */
    public IllegalDrivingDetailExportVo convertToIllegalExport() {
        // Fields of this row with no matching property on the illegal-driving export are dropped
        // during the copy.
        return new IllegalDrivingDetailExportVoConvert().convert(this);
    }

    /**
     * 导出的需要
     */
    public NoxUnqualifiedDetailExportVo convertToNoxExport() {
        return new NoxUnqualifiedDetailExportVoConvert().convert(this);
    }

    private static class IllegalDrivingDetailExportVoConvert extends Converter<NoxUnqualifiedDetailOutVo,IllegalDrivingDetailExportVo> {

        @Override
        protected IllegalDrivingDetailExportVo doForward(NoxUnqualifiedDetailOutVo noxUnqualifiedDetailOutVo) {
            IllegalDrivingDetailExportVo illegalDrivingDetailExportVo=new IllegalDrivingDetailExportVo();
            // Export properties that have no same-named, type-compatible getter here keep the
            // values the export object was created with.
            BeanUtils.copyProperties(noxUnqualifiedDetailOutVo,illegalDrivingDetailExportVo);
            return illegalDrivingDetailExportVo;
        }

        @Override
        protected NoxUnqualifiedDetailOutVo doBackward(IllegalDrivingDetailExportVo illegalDrivingDetailExportVo) {
            // This is an Error rather than an Exception, so reverse() or backward conversion fails
            // past any catch (Exception) block.
            throw new AssertionError("不支持逆向转化方法!");
        }
    }

    private static class NoxUnqualifiedDetailExportVoConvert extends Converter<NoxUnqualifiedDetailOutVo,NoxUnqualifiedDetailExportVo> {

        @Override
        protected NoxUnqualifiedDetailExportVo doForward(NoxUnqualifiedDetailOutVo noxUnqualifiedDetailOutVo) {
            NoxUnqualifiedDetailExportVo noxUnqualifiedDetailExportVo=new NoxUnqualifiedDetailExportVo();
            BeanUtils.copyProperties(noxUnqualifiedDetailOutVo,noxUnqualifiedDetailExportVo);
            return noxUnqualifiedDetailExportVo;
        }

        @Override
        protected NoxUnqualifiedDetailOutVo doBackward(NoxUnqualifiedDetailExportVo noxUnqualifiedDetailExportVo) {
            throw new AssertionError("不支持逆向转化方法!");
        }
    }

}
