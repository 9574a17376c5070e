/*
 * Holds one vehicle's fuel-consumption report row and turns it into its export form. A row is
 * filled either by the constructor, from a vehicle plus a mileage record, or by mergeData, from an
 * existing mileage row plus a separate end mileage. convertToExport then copies matching
 * properties into an export object. Neither fill path sets the oil-consumption fields.
 */
package com.galravio.obd.def.vo.report;

import com.galravio.obd.common.storage.dto.ReportMileageDto;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.report.export.OilConsExportVo;
import com.galravio.obd.util.DateAndTimeUtils;
import com.google.common.base.Converter;

import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.beans.BeanUtils;

@Data
@NoArgsConstructor
public class OilConsOutVo extends ReportCommonOutVo {

    /**
     * Redeclares the parent's vehicleType, so the Lombok accessors here override the parent's and
     * the parent's own field stays unset through this class.
     */
    private Integer vehicleType;            //车辆类型
    private String beginTimeStr;            //开始时间
    private String endTimeStr;              //结束时间
    private Double drivingMileage;          //行驶里程
    private Double beginMileage;            //开始里程
    private Double endMileage;              //结束里程
    private Integer countDays;              //天数
    private Double beginOilCons;            //开始油耗
    private Double mpg;                     //平均油耗
    private Double totalOilCons;            //消耗油量
    private Double endOilCons;              //结束油耗

    public void mergeData(MileageOutVo mileageOutVo, Double endMileage) {
        this.vehicleType = mileageOutVo.getVehicleType();
        this.beginMileage = mileageOutVo.getBeginMileage();
        this.beginTimeStr = mileageOutVo.getBeginTimeStr();
        this.endTimeStr = mileageOutVo.getEndTimeStr();
        this.drivingMileage = mileageOutVo.getDrivingMileage();
        // End mileage comes from the caller rather than from the mileage row.
        this.endMileage = endMileage;
        this.countDays = mileageOutVo.getCountDays();
    }

    public OilConsOutVo(Vehicle vehicle, ReportMileageDto reportMileageDto) {
        final long beginTime = reportMileageDto.getBeginTime();
        final long endTime = reportMileageDto.getEndTime();
        final double beginMileage = reportMileageDto.getBeginMileage();
        final double endMileage = reportMileageDto.getEndMileage();

        this.vehicleType = vehicle.getVehicleType();
        this.beginTimeStr = DateAndTimeUtils.dateToStr(beginTime);
        this.endTimeStr = DateAndTimeUtils.dateToStr(endTime);
        // Uses the record's daily mileage as given, not endMileage minus beginMileage.
        this.drivingMileage = reportMileageDto.getDailyMileage();
        this.beginMileage = beginMileage;
        this.endMileage = endMileage;
    }

    public OilConsExportVo convertToExport() {
        return new OilConsExportVoConvert().convert(this);
    }

    private static class OilConsExportVoConvert extends Converter<OilConsOutVo, OilConsExportVo> {
        @Override
        protected OilConsExportVo doForward(OilConsOutVo oilConsOutVo) {
            OilConsExportVo exportVo = new OilConsExportVo();
            // Copies by matching property name and compatible type; properties the export class
            // lacks are skipped.
            BeanUtils.copyProperties(oilConsOutVo, exportVo);
            return exportVo;
        }

        @Override
        protected OilConsOutVo doBackward(OilConsExportVo oilConsExportVo) {
            // Only forward conversion exists; calling the converter in reverse throws.
            throw new AssertionError("不支持逆向转化方法!");
        }
    }
}
