package com.galravio.obd.def.dto;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * excel读取写入类
 */

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WirelessVehicleExcelDto extends BaseRowModel {

    //车牌
    @ExcelProperty(value = "车牌号", index = 0)
    private String plate;

    //车牌颜色
    @ExcelProperty(value = "车牌颜色", index = 1)
    private String plateColor;

    //vin
    @ExcelProperty(value = "vin号", index = 2)
    private String vin;

    //生产时间
    @ExcelProperty(value = "生产时间", index = 3)
    private String productionTime = new String();

    //车辆类型
    @ExcelProperty(value = "车辆类型", index = 4)
    private String vehicleType;

    //车辆型号
    @ExcelProperty(value = "车辆型号", index = 5)
    private String model;

    //车辆初次添加时间
    @ExcelProperty(value = "车辆初次添加时间", index = 6)
    private String addVehicleTime;

    //组织名称
    @ExcelProperty(value = "组织名", index = 7)
    private String organizationName;
}
