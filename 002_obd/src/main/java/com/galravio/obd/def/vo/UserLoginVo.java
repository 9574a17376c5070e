/*
 * User data returned at login, including session id, balance and a list of hot destinations;
 * Lombok supplies accessors.
 */
package com.galravio.obd.def.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 登录返回的用户信息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserLoginVo {
    private Integer userId;
    private Integer parentId;
    private String userName;
    private String phone;
    private String password;
    private Integer stateType;
    private Integer authType;
    private Integer money;
    private String sessionId;
    private List<String> hotArea;   //热门目的地
}
