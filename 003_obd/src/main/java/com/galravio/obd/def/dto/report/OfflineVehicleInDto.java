/*
 * Holds offline-vehicle report parameters: begin and end minutes that @NotNull rejects when absent
 * during validation, an optional sort type, and the inherited paging fields.
 */
package com.galravio.obd.def.dto.report;

import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * 离线车辆查询参数
 */
@Data
public class OfflineVehicleInDto extends ReportQueryInDto {
    /**
     * 开始时间（分） （精确到分）
     */
    @NotNull(message = "开始时间不能为空")
    private Integer beginTimeMin;
    /**
     * 结束时间（分）（精确到分）
     */
    @NotNull(message = "结束时间不能为空")
    private Integer endTimeMin;
    /**
     * 排序类型
     */
    private Integer sortType;
    /**
     * As a primitive, dormType is never null and reads 0 when unset.
     */
    private int dormType;
}
