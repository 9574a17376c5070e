/*
 * Covers user lookup by login name, by id and by id list, password reads and updates, state
 * changes, walks up to superior users and down to sub users, and counter changes driven by map
 * arguments. Methods that take a List without @Param see it as list in the SQL. getUser and
 * updatePassword bind each argument by its annotated name.
 */
package com.galravio.obd.mapper;

import com.galravio.obd.def.dto.UserDto;
import com.galravio.obd.def.entity.User;
import com.galravio.obd.def.vo.UserLoginVo;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

public interface UserMapper {
    /**
     * 根据登录名获取用户信息
     * @param username 登录用户名
     * @return 用户信息
     */
    UserLoginVo login(String username);

    String getPasswordById(Integer userId);

    /**
     * The new password is bound as password, so the SQL must use that name rather than
     * newPassword.
     */
    Integer updatePassword(@Param("password") String newPassword, @Param("userId") Integer userId);

    Integer addUser(User user);

	Integer deleteUser(List<Integer> userIds);

    List<Integer> getUserId(Integer userId);

    /**
     * Takes a primitive int, so a null user id fails on unboxing before the query runs.
     */
    User getUserMessage(int userId);

    Integer updateUser(User user);

    Integer updateUserState(List<Integer> userIds);

    Integer updateUserState1(List<Integer> userIds);

	Integer getUser(@Param("phone") String phone, @Param("emailAddress") String email, @Param("userName") String name ,@Param("userId") Integer userId);

	User selectUserBy(UserDto userDto);

	User selectUserByUserId(Integer userId);

	List<User> selectUserDtoById(Integer userId);

	List<User> getSuperiorUser(Integer userId);

	List<User> getAllUserId();

	List<User> getUserById(List<Integer> userIds);
	UserLoginVo selectInfoByUserName(String userName);

	List<User> getAllNextUserInfo(List<Integer> userIds);
    /**
     * 通过userID 获取所有的子节点信息
     * @param parentUsers
     * @return
     */
	List<User> getSubUserInfo(List<User> parentUsers);
	List<User> getUserInfoByIds(List<Integer> userIds);

	/**
	 * 给予收费车辆赠送（充值）时收费车辆数字段+1
	 * @param map
	 */
	void chargeCustomCode(Map<String,Object> map);
	/**
	 * 停用账户时收费车辆数字段-1
	 * @param map
	 */
	Integer unchargeUser(Map<String,Object> map);
	/**
	 * 启用账户时收费车辆数字段+1
	 * @param map
	 */
	Integer chargeUser(Map<String,Object> map);

}
