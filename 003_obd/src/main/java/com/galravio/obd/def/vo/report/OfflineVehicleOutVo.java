/*
 * Holds one row of the offline-vehicle report: last known position and time, how long the vehicle
 * has been offline and its last sleep type, on top of the common plate, VIN and vehicle type. The
 * constructor fills everything except offlineMinutes and dormType. convertToOfflineExport copies
 * the row into an export object with Spring BeanUtils through a one-way Guava Converter.
 */
package com.galravio.obd.def.vo.report;

import com.galravio.obd.def.vo.report.export.OfflineExportVo;
import com.google.common.base.Converter;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import org.springframework.beans.BeanUtils;

/**
 * equals and hashCode ignore the inherited plate, VIN and vehicle type, so two vehicles with
 * matching fields here compare equal.
 */
@EqualsAndHashCode(callSuper = false)
@Data
@NoArgsConstructor
public class OfflineVehicleOutVo extends ReportCommonOutVo {

    private Double lon;

    private Double lat;

    private Long lastLocationTime;

    private String lastLocationTimeStr;

    private String offlineTime;

    /**
     * 掉线分钟数
     */
    private long offlineMinutes;

    /**
     * 最后一次休眠类型
     */
    private int dormType;

    /**
     * Inherited values are set through their setters; offlineMinutes and dormType are primitives
     * and stay 0 until set.
     */
    public OfflineVehicleOutVo(String plate, String vin, Integer vehicleType, Double lon, Double lat, Long lastLocationTime, String lastLocationTimeStr, String offlineTime) {
        setPlate(plate);
        setVin(vin);
        setVehicleType(vehicleType);
        this.lon = lon;
        this.lat = lat;
        this.lastLocationTime = lastLocationTime;
        this.lastLocationTimeStr = lastLocationTimeStr;
        this.offlineTime = offlineTime;
    }

    /**
     * 导出的需要
     */
    public OfflineExportVo convertToOfflineExport() {
        // Because the argument is this, the converter never receives null.
        return new OfflineExportVoConvert().convert(this);
    }

    private static class OfflineExportVoConvert extends Converter<OfflineVehicleOutVo,OfflineExportVo> {

        @Override
        protected OfflineExportVo doForward(OfflineVehicleOutVo param) {
            OfflineExportVo result = new OfflineExportVo();
            BeanUtils.copyProperties(param,result);
            return result;
        }

        @Override
        protected OfflineVehicleOutVo doBackward(OfflineExportVo param) {
            throw new AssertionError("不支持逆向转化方法!");
        }

    }
}
