package com.galravio.obd.def.dto.report;

import javax.validation.constraints.NotNull;
import lombok.Data;

/**
 * 里程报表查询参数
 */
@Data
public class MileageInDto extends ReportQueryInDto {
    /**
     * 开始时间
     */
    @NotNull(message = "开始时间不能为空")
    private Long beginTime;
    /**
     * 结束时间
     */
    @NotNull(message = "结束时间不能为空")
    private Long endTime;
}
