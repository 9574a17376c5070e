/*
 * Checks vehicle model input and returns the problems as text instead of throwing: an empty string
 * means valid. checkVehicleModel joins several messages with semicolons.
 */
package com.galravio.obd.commonTool;

import com.galravio.obd.def.entity.VehicleModel;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * 功能：车型信息的公用检测方法
 */
@Component
public class VehicleModelCommon {

    /**
     * @return
     * @Description 车型验证方法
     */
    public String checkModel(String model) {
        StringBuilder error = new StringBuilder();
        // With a single argument, isAnyBlank behaves like isBlank, so null, empty and
        // whitespace-only models all fail.
        if (StringUtils.isAnyBlank(model)) {
            error.append("车型不能为空");
        }
        return error.toString();
    }

    /**
     * @return
     * @Description 车型验证方法
     */
    public String checkVehicleModel(VehicleModel vehicleModel) {
        StringBuilder error = new StringBuilder();
        if (StringUtils.isBlank(vehicleModel.getModel())) {
            error.append("车型不能为空");
        }
        if (null == vehicleModel.getFuelType()) {
            // A semicolon is added only when a message is already present. For example, a missing
            // model and a missing exhaust give "车型不能为空;排气物不能为空".
            if (StringUtils.isBlank(error)) {
                error.append("燃油类型不能为空");
            } else {
                error.append(";燃油类型不能为空");
            }
        }
        if (null == vehicleModel.getEmissionStandard()) {
            if (StringUtils.isBlank(error)) {
                error.append("排放标准不能为空");
            } else {
                error.append(";排放标准不能为空");
            }
        }
        if (null == vehicleModel.getExhaust()) {
            if (StringUtils.isBlank(error)) {
                error.append("排气物不能为空");
            } else {
                error.append(";排气物不能为空");
            }
        }
        return error.toString();
    }
}
