/*
 * Turns a urea-tank-empty report row, including fields inherited from ReportCommonOutVo, into one
 * of two export row types. Each convert method builds a fresh private Guava Converter and runs its
 * forward direction. That direction creates an empty export object and fills it with Spring's
 * BeanUtils.copyProperties. Export fields with no same-named, type-compatible getter here keep
 * their defaults.
 */
package com.galravio.obd.def.vo.report;

import com.galravio.obd.def.vo.report.export.IllegalDrivingExportVo;
import com.galravio.obd.def.vo.report.export.UreaTankEmptyExportVo;
import com.google.common.base.Converter;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.springframework.beans.BeanUtils;

/**
 * @描述 尿素箱空驶 出参Vo
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class UreaTankEmptyOutVo extends ReportCommonOutVo {

    /**
     * @定义 开始时间
     */
    private String beginTimeStr;
    /**
     * @定义 结束时间
     */
    private String endTimeStr;
    /**
     * @定义 累计行驶
     */
    private Double drivingMileage;
    /**
     * @定义 报警次数
     */
    private Integer alarmNum;

    /**
     * @说明 本地Vo转换成导出Vo的方式
     * @return 转换好的对象
     * @改变参数 不改变参数
     */
    public IllegalDrivingExportVo convertToIllegalExport() {
        // The converter holds no state, so a new instance per call leaves calls independent.
        return new IllegalDrivingExportVoConvert().convert(this);
    }

    /**
     * @说明 本地Vo转换成导出Vo的方式
     * @return 转换好的对象
     * @改变参数 不改变参数
     */
    public UreaTankEmptyExportVo convertToNoxExport() {
        return new UreaTankEmptyExportVoConvert().convert(this);
    }

    private static class IllegalDrivingExportVoConvert extends Converter<UreaTankEmptyOutVo, IllegalDrivingExportVo> {

        @Override
        protected IllegalDrivingExportVo doForward(UreaTankEmptyOutVo param) {
            IllegalDrivingExportVo result = new IllegalDrivingExportVo();
            // Only properties whose names match and whose types are assignable are copied; the
            // rest are skipped without error.
            BeanUtils.copyProperties(param, result);
            return result;
        }

        @Override
        protected UreaTankEmptyOutVo doBackward(IllegalDrivingExportVo param) {
            // Only reached through this converter's reverse direction, which always fails.
            throw new AssertionError("不支持逆向转化方法!");
        }
    }

    private static class UreaTankEmptyExportVoConvert extends Converter<UreaTankEmptyOutVo, UreaTankEmptyExportVo> {

        @Override
        protected UreaTankEmptyExportVo doForward(UreaTankEmptyOutVo param) {
            UreaTankEmptyExportVo result = new UreaTankEmptyExportVo();
            // Same name-and-type matching as the illegal-driving copy, but against
            // UreaTankEmptyExportVo's properties.
            BeanUtils.copyProperties(param, result);
            return result;
        }

        @Override
        protected UreaTankEmptyOutVo doBackward(UreaTankEmptyExportVo param) {
            // Only reached through this converter's reverse direction, which always fails.
            throw new AssertionError("不支持逆向转化方法!");
        }
    }

}
