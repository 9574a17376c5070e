/*
 * Organization node linked to its parent by parentId and carrying a vehicle count; Lombok supplies
 * accessors.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 组织机构
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class Organization {
    private Integer organizationId;
    private String organizationName;
    private Integer parentId;       //上级组织id
    private Integer total;          //车辆总数
}
