/*
 * Tree node for organization display. Each node holds its id, name, a count and children of the
 * same type, so the tree nests to any depth.
 */
package com.galravio.obd.def.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 组织树
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OrganizationDisplayVo {
    private Integer organizationId;
    private String name;
    private int sum;                                //下级组织总数
    private List<OrganizationDisplayVo> children;
}
