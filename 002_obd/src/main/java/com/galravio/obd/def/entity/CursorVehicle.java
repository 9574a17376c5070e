/*
 * Holds one vehicle row of an Excel sheet read or written through EasyExcel: the 27 annotated
 * fields are bound to columns by index, and every cell value is kept as text. The remaining fields
 * carry organization and database values plus per-row parse results, none of which is tied to a
 * column. Lombok generates the accessors and a no-argument constructor beside the explicit full
 * constructor.
 */
package com.galravio.obd.def.entity;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CursorVehicle extends BaseRowModel {
    /**
     * Columns are matched by the index attribute, which runs 0 to 26 with no gaps; if a sheet has
     * its columns in a different order, values land in the wrong fields.
     */
    @ExcelProperty(value = "VIN号",index = 0)
    private String vin;
    @ExcelProperty(value = "设备号",index = 1)
    private String equipmentNumber;
    @ExcelProperty(value = "车牌号",index = 2)
    private String plate;
    /**
     * Volumes, masses, power and displacement are declared as String, so cells such as a urea box
     * volume keep whatever text the sheet held and nothing here checks that they are numbers.
     */
    @ExcelProperty(value = "尿素箱容积",index = 3)
    private String ureaBox;
    @ExcelProperty(value = "车辆生产企业",index = 4)
    private String vehicleCompany;
    @ExcelProperty(value = "整车质量",index = 5)
    private String weight;
    @ExcelProperty(value = "设备SIM卡号",index = 6)
    private String sim;
    @ExcelProperty(value = "车辆颜色",index = 7)
    private String plateColor;
    @ExcelProperty(value = "车辆类型",index = 8)
    private String vehType;
    @ExcelProperty(value = "排放标准",index = 9)
    private String emitType;
    @ExcelProperty(value = "发动机型号",index = 10)
    private String engineType;
    @ExcelProperty(value = "车架号",index = 11)
    private String frameNo;
    @ExcelProperty(value = "车主名称",index = 12)
    private String ownerName;
    @ExcelProperty(value = "联系号码",index = 13)
    private String ownerPhone;
    @ExcelProperty(value = "imei",index = 14)
    private String imei;
    @ExcelProperty(value = "iccId",index = 15)
    private String iccId;
    @ExcelProperty(value = "燃油类型",index = 16)
    private String oilType;
    /**
     * The first registration date is held as a String, so no date format is enforced by this
     * class.
     */
    @ExcelProperty(value = "初次登记日期",index = 17)
    private String productionTime;
    @ExcelProperty(value = "车辆年款",index = 18)
    private String annualMoney;
    @ExcelProperty(value = "车辆品牌",index = 19)
    private String brand;
    @ExcelProperty(value = "车辆型号",index = 20)
    private String model;
    @ExcelProperty(value = "行业类型",index = 21)
    private String industryType;
    @ExcelProperty(value = "排量",index = 22)
    private String displacement;
    @ExcelProperty(value = "额定功率",index = 23)
    private String ratedPower;
    /**
     * totalNoString is the column value, while the Integer totalNo further down is a separate
     * field that no annotation fills from the sheet.
     */
    @ExcelProperty(value = "总客数",index = 24)
    private String totalNoString;
    @ExcelProperty(value = "最大允许总质量",index = 25)
    private String maxQuality;
    @ExcelProperty(value = "车主地址",index = 26)
    private String ownerAddress;

    /******以下字段不对应Excel列******/
    private String addVehicleTime;  // 添加车辆时间
    private String organizationName;
    private Long vehicleId;
    private Integer organizationId;
    private String createTime;
    private String updateTime;
    private Integer fuelType;
    private Integer emissionStandard;
    private Integer faultType;
    private Integer userId;
    private Integer type;
    private Integer checkType;
    private Integer vehicleType;

    /***--上传解析需要的数据--*****/
    private Integer excelNum; //列表顺序
    private String errorTip; //错误描述
    private Integer line;   //行
    private Integer totalNo;
    private String remark;//解析备注

    public CursorVehicle(String vin, String equipmentNumber, String plate, String ureaBox, String vehicleCompany,
                         String weight, String sim, String plateColor, String vehType, String emitType,
                         String engineType, String frameNo, String ownerName, String ownerPhone,
                         String imei, String iccId, String oilType, String productionTime, String annualMoney,
                         String brand, String model, String industryType, String displacement, String ratedPower,
                         String totalNoString, String maxQuality,
                         String ownerAddress, String addVehicleTime, String organizationName, Long vehicleId,
                         Integer organizationId, String createTime, String updateTime, Integer fuelType,
                         Integer emissionStandard, Integer faultType, Integer userId, Integer type,
                         Integer checkType, Integer vehicleType, Integer excelNum, String errorTip, Integer line,Integer totalNo,
                         String remark) {
        this.vin = vin;
        this.equipmentNumber = equipmentNumber;
        this.plate = plate;
        this.ureaBox = ureaBox;
        this.vehicleCompany = vehicleCompany;
        this.weight = weight;
        this.sim = sim;
        this.plateColor = plateColor;
        this.vehType = vehType;
        this.emitType = emitType;
        this.engineType = engineType;
        this.frameNo = frameNo;
        this.ownerName = ownerName;
        this.ownerPhone = ownerPhone;
        this.imei = imei;
        this.iccId = iccId;
        this.oilType = oilType;
        this.productionTime = productionTime;
        this.annualMoney = annualMoney;
        this.brand = brand;
        this.model = model;
        this.industryType = industryType;
        this.displacement = displacement;
        this.ratedPower = ratedPower;
        this.totalNoString = totalNoString;
        this.maxQuality = maxQuality;
        this.ownerAddress = ownerAddress;
        this.addVehicleTime = addVehicleTime;
        this.organizationName = organizationName;
        this.vehicleId = vehicleId;
        this.organizationId = organizationId;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.fuelType = fuelType;
        this.emissionStandard = emissionStandard;
        this.faultType = faultType;
        this.userId = userId;
        this.type = type;
        this.checkType = checkType;
        this.vehicleType = vehicleType;
        this.excelNum = excelNum;
        this.errorTip = errorTip;
        this.line = line;
        this.totalNo = totalNo;
        this.remark =remark;
    }
}
