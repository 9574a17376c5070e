/*
 * Turns one VehicleIssueVo into a spreadsheet row for the problem-vehicle export. The constructor
 * copies the text fields across unchanged and passes the state, vehicle-type and emission-standard
 * codes through three lookup switches that return Chinese labels. EasyExcel writes the annotated
 * fields as columns ordered by their index values, 0 to 8, under the given header text. Lombok
 * also generates a no-argument constructor and setters, so a row can be built empty and filled
 * field by field.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import com.galravio.obd.def.vo.VehicleIssueVo;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @description: 问题车辆导出
 **/
@Data
@NoArgsConstructor
public class IssueExportVo extends BaseRowModel {


    @ExcelProperty(value = "车辆状态", index = 0)
    private String state;

    @ExcelProperty(value = "车牌号", index = 1)
    private String plate;

    @ExcelProperty(value = "VIN", index = 2)
    private String vin;

    @ExcelProperty(value = "设备号", index = 3)
    private String equipmentNumber;

    @ExcelProperty(value = "所属组织", index = 4)
    private String organizationName;

    @ExcelProperty(value = "初次添加时间", index = 5)
    private String addVehicleTime;

    @ExcelProperty(value = "车辆类型", index = 6)
    private String vehicleType;

    @ExcelProperty(value = "排放标准", index = 7)
    private String emissionStandard;

    @ExcelProperty(value = "最后采集时间", index = 8)
    private String localTime;


    /**
     * Each numeric code is unboxed by a switch, so a null state, vehicle type or emission standard
     * throws NullPointerException before the row is finished. The two time strings are copied
     * without reformatting.
     */
    public IssueExportVo(VehicleIssueVo vehicle) {
        this.state = cState(vehicle.getState());
        this.organizationName = vehicle.getOrganizationName();
        this.equipmentNumber = vehicle.getEquipmentNumber();
        this.plate = vehicle.getPlate();
        this.vehicleType = cVType(vehicle.getVehicleType());
        this.emissionStandard = cStandard(vehicle.getEmissionStandard());
        this.vin = vehicle.getVin();
        this.addVehicleTime = vehicle.getAddVehicleTime();
        this.localTime = vehicle.getLocalTime();
    }

    /**
     * Maps state codes 0, 1, 2, 3 and 5 to labels. Any other value falls to default and keeps the
     * empty string, so code 4 gives a blank cell rather than an error.
     */
    private static String cState(Integer stateCode) {
        String cstate = "";
        switch (stateCode) {
            case 0:
                cstate = "行驶";
                break;
            case 1:
                cstate = "离线";
                break;
            case 2:
                cstate = "从未上线";
                break;
            case 3:
                cstate = "静止";
                break;
            case 5:
                cstate = "已过期";
                break;
            default:
                break;
        }
        return cstate;
    }

    /**
     * Codes 0 to 4 have labels, with 0 as the generic 其他 (other) category. Out-of-range codes
     * leave the cell empty.
     */
    private static String cVType(Integer typeCode) {
        String typeName = "";
        switch (typeCode) {
            case 0:
                typeName = "其他";
                break;
            case 1:
                typeName = "货车";
                break;
            case 2:
                typeName = "客车";
                break;
            case 3:
                typeName = "公交车";
                break;
            case 4:
                typeName = "旅游大巴";
                break;
            default:
                break;
        }
        return typeName;
    }

    /**
     * Codes 0 to 3 map in order to the China III to China VI standards; for example, 2 becomes 国五.
     * Anything else yields empty text.
     */
    private static String cStandard(Integer standardCode) {
        String standardName = "";
        switch (standardCode) {
            case 0:
                standardName = "国三";
                break;
            case 1:
                standardName = "国四";
                break;
            case 2:
                standardName = "国五";
                break;
            case 3:
                standardName = "国六";
                break;
            default:
                break;
        }
        return standardName;
    }

}
