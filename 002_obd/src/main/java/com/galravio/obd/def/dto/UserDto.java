/*
 * Filter for user queries by id, name, phone or email, plus a list of permitted ids; Lombok
 * supplies accessors.
 */
package com.galravio.obd.def.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * 用户查询条件
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class UserDto {
    private Integer userId;
    private String userName;
    private String phone;
    private String emailAddress;
    /**可查看的用户id*/
    private List<Integer> list;
}
