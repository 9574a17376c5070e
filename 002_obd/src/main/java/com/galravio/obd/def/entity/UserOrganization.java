/*
 * Links one user id to one organization id; Lombok supplies accessors and constructors.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户与组织的关系
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserOrganization {
    private Integer userId;
    private Integer organizationId;
}
