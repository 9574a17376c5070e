/*
 * Carries three alarm counts for the home page: urea tank empty, NOx emissions not up to standard,
 * and abnormal urea and oil consumption. Lombok generates toString, equals and hashCode over all
 * three fields.
 */
package com.galravio.obd.def.dto;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@ToString
@EqualsAndHashCode
public class HomeAlarmDto {
    /**
     * Primitive ints start at 0, so an unset count reads as zero, never null.
     */
    private int ureaTankEmptyNum;
    private int noxEmissionsNotStandNum;
    private int abnormalUreaAndOilConsumeNum;

    public int getUreaTankEmptyNum() {
        return ureaTankEmptyNum;
    }

    public int getNoxEmissionsNotStandNum() {
        return noxEmissionsNotStandNum;
    }

    public int getAbnormalUreaAndOilConsumeNum() {
        return abnormalUreaAndOilConsumeNum;
    }

    public void setUreaTankEmptyNum(int ureaTankEmptyNum) {
        this.ureaTankEmptyNum = ureaTankEmptyNum;
    }

    public void setNoxEmissionsNotStandNum(int noxEmissionsNotStandNum) {
        this.noxEmissionsNotStandNum = noxEmissionsNotStandNum;
    }

    public void setAbnormalUreaAndOilConsumeNum(int abnormalUreaAndOilConsumeNum) {
        this.abnormalUreaAndOilConsumeNum = abnormalUreaAndOilConsumeNum;
    }
}
