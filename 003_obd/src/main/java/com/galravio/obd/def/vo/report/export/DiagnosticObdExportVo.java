/*
 * Holds one row of the OBD diagnostic report export for EasyExcel. anliseData fills the row from a
 * DiagnosticObdVo, and the annotated fields become columns 0 to 9 in index order. Because the
 * class has @ExcelIgnoreUnannotated, status, iupr and faultArr are carried on the object but never
 * written to the sheet.
 */
package com.galravio.obd.def.vo.report.export;

import com.alibaba.excel.annotation.ExcelIgnoreUnannotated;
import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.metadata.BaseRowModel;
import com.galravio.obd.gateway.common.IuprDto;
import com.galravio.obd.vo.DiagnosticObdVo;
import lombok.Data;

import java.util.List;
import java.util.Map;

/**
 * OBD诊断报表导出vo
 *
 */
@Data
@ExcelIgnoreUnannotated
public class DiagnosticObdExportVo  extends BaseRowModel {

    @ExcelProperty(value = "车牌号",index = 0)
    private String plate;
    @ExcelProperty(value = "VIN",index = 1)
    private String vin;
    @ExcelProperty(value = "设备号",index = 2)
    private String equipmentNumber;
    @ExcelProperty(value = "所属组织",index = 3)
    private String organizationName;
    @ExcelProperty(value = "软件标定识别码",index = 4)
    private String calibrate;
    @ExcelProperty(value = "标定验证码",index = 5)
    private String cvn;
    @ExcelProperty(value = "设备时间",index = 6)
    private String devTime;
    /**
     * These three columns are primitive ints, so a row that was never filled writes 0 here rather
     * than an empty cell.
     */
    @ExcelProperty(value = "诊断协议表示",index = 7)
    private int diagnostic;
    @ExcelProperty(value = "故障码总数",index = 8)
    private int faultNum;
    @ExcelProperty(value = "MIL",index = 9)
    private int mil;
    private Map<String, Object> status;
    private IuprDto iupr;
    private List<String> faultArr;


    /**
     * 解析数据并填充本vo
     */
    public void anliseData(DiagnosticObdVo diagnosticObdVo){
        // Each field is assigned straight from the source's getter. The source must not be null,
        // because the first call would then throw a NullPointerException.
        this.plate = diagnosticObdVo.getPlate();
        this.vin = diagnosticObdVo.getVin();
        this.equipmentNumber = diagnosticObdVo.getEquipmentNumber();
        this.organizationName = diagnosticObdVo.getOrganizationName();
        this.calibrate = diagnosticObdVo.getCalibrate();
        this.cvn = diagnosticObdVo.getCvn();
        this.devTime = diagnosticObdVo.getDevTime();
        this.diagnostic = diagnosticObdVo.getDiagnostic();
        this.faultNum = diagnosticObdVo.getFaultNum();
        this.mil = diagnosticObdVo.getMil();

        this.status = diagnosticObdVo.getStatus();
        this.iupr = diagnosticObdVo.getIupr();
        this.faultArr = diagnosticObdVo.getFaultArr();
    }
}
