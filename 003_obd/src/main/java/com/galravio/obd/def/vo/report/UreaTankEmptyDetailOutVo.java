package com.galravio.obd.def.vo.report;

import com.galravio.obd.def.vo.report.export.UreaTankEmptyDetailExportVo;
import com.google.common.base.Converter;

import lombok.Data;
import org.springframework.beans.BeanUtils;

/**
 * @描述 尿素箱空驶 出参Vo
 */
@Data
public class UreaTankEmptyDetailOutVo {
    /**
     * @定义 车牌号
     */
    private String plate;
    /**
     * @定义 开始时间
     */
    private String beginTimeStr;
    /**
     * @定义 结束时间
     */
    private String endTimeStr;
    /**
     * @定义 告警前行驶里程
     */
    private Double drivingMileage;
    /**
     * @定义 开始里程
     */
    private Double beginMileage;
    /**
     * @定义 结束里程
     */
    private String endMileage;
    /**
     * @定义 开始经度
     */
    private Double beginLon;
    /**
     * @定义 开始纬度
     */
    private Double beginLat;
    /**
     * @定义 结束经度
     */
    private Double endLon;

    /**
     * @定义 结束纬度
     */
    private Double endLat;
    /**
     * @定义 开始尿素箱余量
     */
    private Double beginUreaTankLevel;
    /**
     * @定义 结束尿素箱余量
     */
    private String endUreaTankLevel;
    /**
     * @定义 告警时长
     */
    private String alarmDuration;
    /**
     * @说明 实时数据状态 0正常 其它 车已添加监控 实时数据找不到
     */
    private Integer rtDataState = 0;

    /**
     * @说明 本地Vo转换成导出Vo的方式
     * @return 转换好的对象
     * @改变参数 不改变参数
     */
    public UreaTankEmptyDetailExportVo convertToNoxExport() {
        // A new converter is built on every call; it holds no state, so a fresh one per conversion
        // is just as correct as a shared one.
        return new UreaTankEmptyDetailExportVoConvert().convert(this);
    }

    private static class UreaTankEmptyDetailExportVoConvert extends Converter<UreaTankEmptyDetailOutVo, UreaTankEmptyDetailExportVo> {

        @Override
        protected UreaTankEmptyDetailExportVo doForward(UreaTankEmptyDetailOutVo param) {
            UreaTankEmptyDetailExportVo result = new UreaTankEmptyDetailExportVo();
            // Spring copies by property name and only when getter and setter types match, so a
            // field that differs in type on the export class, or is missing there, stays at its
            // default.
            BeanUtils.copyProperties(param, result);
            return result;
        }

        @Override
        protected UreaTankEmptyDetailOutVo doBackward(UreaTankEmptyDetailExportVo param) {
            // Only forward conversion exists; calling reverse() and then using the result throws,
            // so export objects can never be turned back into this Vo.
            throw new AssertionError("不支持逆向转化方法!");
        }
    }
}
