/*
 * User account with parent link, credentials, contacts, state, rights, balance and subordinate
 * count. All fields are boxed, so any may be null when unset.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 用户
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class User {
    private Integer userId;
    private Integer parentId;       //上级用户id
    private String parentName;      //上级用户名
    private String userName;
    private String password;
    private String phone;
    private String emailAddress;
    private Integer stateType;      //状态(0:启用，1:停用)
    private Integer userRights;
    private Integer money;          //账户余额
    private Integer total;          //下级数
}
