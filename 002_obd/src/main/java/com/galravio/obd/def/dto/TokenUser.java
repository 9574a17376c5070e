/*
 * Login session data for a user. Lombok supplies accessors, equals and hashCode, plus empty and
 * all-field constructors beside the explicit one.
 */
package com.galravio.obd.def.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 登录会话,以JSON存于redis
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TokenUser {
    private Integer stateType;
    private Integer parentId;
    private Integer userId;
    private String phone;
    private String password;
    private Integer authType;
    private Integer money;

    /**
     * Five-field form for callers without authType or money; both stay null.
     */
    public TokenUser(Integer stateType, Integer parentId, Integer userId, String phone, String password) {
        this.stateType = stateType;
        this.parentId = parentId;
        this.userId = userId;
        this.phone = phone;
        this.password = password;
    }
}
