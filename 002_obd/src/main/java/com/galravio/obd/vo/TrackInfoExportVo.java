/*
 * Row model for a spreadsheet export of track points. Each ExcelProperty gives a column's header
 * text and its zero-based position, and anliseDate fills one row from a TrackInfoVo.
 */
package com.galravio.obd.vo;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;

@Data
public class TrackInfoExportVo extends BaseRowModel {
    @ExcelProperty(value = "所属组织",index = 0)
    private String groupName;
    @ExcelProperty(value = "车牌号",index = 1)
    private String plate;
    @ExcelProperty(value = "定位时间",index = 2)
    private String devTime;
    @ExcelProperty(value = "速度",index = 3)
    private String speed;
    @ExcelProperty(value = "里程",index = 4)
    private double mileage;
    @ExcelProperty(value = "经度",index = 5)
    private double lon;
    @ExcelProperty(value = "纬度",index = 6)
    private double lat;
    /**
     * Only the seven exported fields are copied, so vehicle id, heading and the position and stop
     * flags are dropped. Speed stays a string, so the "-" that TrackInfoVo uses for a speed of
     * 99999 reaches the sheet unchanged.
     */
    public void anliseDate(TrackInfoVo trackInfoVo){
        this.groupName = trackInfoVo.getGroupName();
        this.plate = trackInfoVo.getPlate();
        this.devTime = trackInfoVo.getDevTime();
        this.speed = trackInfoVo.getSpeed();
        this.mileage = trackInfoVo.getMileage();
        this.lon = trackInfoVo.getLon();
        this.lat = trackInfoVo.getLat();
    }
}
