/*
 * Pairs one user id with a list of user ids; Lombok supplies accessors and constructors.
 */
package com.galravio.obd.def.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 删除用户的MQ消息
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserMqVo {
    private Integer userId;
    private List<Integer> userIds;
}
