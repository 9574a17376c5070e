/*
 * Bundles several home-page result DTOs, two lists and a preformatted string into one response
 * object; Lombok supplies accessors and a no-argument constructor, and every field starts null
 * until set.
 */
package com.galravio.obd.def.vo;

import com.galravio.obd.def.dto.HomeAlarmDto;
import com.galravio.obd.def.dto.HomeCountDto;
import com.galravio.obd.def.dto.HomeNoxRankDto;
import com.galravio.obd.def.dto.HomeOfflineDto;
import com.galravio.obd.def.dto.HomeTypeDto;
import com.galravio.obd.def.dto.HomeVehicleDto;
import lombok.Data;

import java.util.List;

@Data
public class HomeDataVo {

    private HomeCountDto homeCountDto;

    private HomeTypeDto homeTypeDto;

    private HomeVehicleDto homeVehicleDto;

    private HomeAlarmDto homeAlarmDto;

    private List<HomeNoxRankDto> homeNoxRankDtoList;

    private List<HomeOfflineDto> homeOfflineDtoList;

    /**
     * Kept as a String, so any formatting happens before it is set.
     */
    private String avgNoxTimeStr;

}
