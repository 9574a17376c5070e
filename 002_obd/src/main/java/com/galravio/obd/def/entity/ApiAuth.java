/*
 * Authorization record holding a secret, a type, an expiry and an allowed IP list; Lombok supplies
 * accessors.
 */
package com.galravio.obd.def.entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Date;

/**
 * 接口授权
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ApiAuth {
    private String apiSecret;       //授权密钥
    private Integer authType;       //授权类型
    private Date expireTime;        //过期时间
    private String ipAddress;       //允许的ip,逗号分隔
}
