/*
 * Handles login, logout and password changes, and user create, update, delete and state changes
 * for a TokenUser. It also walks the user hierarchy up and down, builds Excel export rows and
 * updates counters through maps. Many operations take the calling TokenUser first, while the
 * hierarchy and map helpers take raw ids, users or maps instead.
 */
package com.galravio.obd.service;

import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.UserDto;
import com.galravio.obd.def.dto.WirelessUserExcelDto;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.entity.User;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.UserLoginVo;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

public interface UserService {
    /**
     * Both login and selectInfoByUserName take a user name and a password and declare throws
     * Exception.
     */
    UserLoginVo login(String username, String password) throws Exception;
    void updatePassword(TokenUser tokenUser, String newPassword, String oldPassword);

    /**
     * 登出
     * @param authToken token
     */
    void loginOut(String authToken);

 	User addUser(TokenUser tokenUser, User user, List<Integer> organizationIds);

	void deleteUser(TokenUser tokenUser, List<Integer> ids);

	void updateUser(TokenUser tokenUser, User user);

	User selectUser(TokenUser tokenUser, UserDto userDto);

	/**
	 * User ids arrive here as one String, as in changeState, whereas deleteUser takes them as a
	 * List.
	 */
	void stopUsers(TokenUser tokenUser,String userIds,Integer type);

	User getUserById(TokenUser tokenUser, Integer userId);

	User getUserByUserId(Integer userId);

	List<Integer> selectUserId(Integer userId);

	List<User> getUserDisplay(Integer userId);

	/**
	 * Returns void, so its output reaches the caller only through the resultUsers list it is
	 * given.
	 */
	void selectUserDisplay(List<User> users,List<User> resultUsers);

	void setAllUser(Integer userId);

	/**
	 * Fills subUserIds with every user id below the user ids in userIds.
	 */
	void selectUser(List<Integer> userIds, List<Integer> subUserIds);

	/**
	 * The result is built into the passed userIds list as well as returned.
	 */
	List<Integer> getSuperiorUserId(User user,List<Integer> userIds,Integer depth);

	List<User> showUserMessage(TokenUser tokenUser,Integer userId);

	List<Vehicle> getVehicleByOrganizationId(TokenUser tokenUser, Integer organizationId, Integer pageNum, Integer pageSize);

	List<Organization> showOrganization(TokenUser tokenUser, Integer userId);

	void changeState(TokenUser tokenUser,String userIds, Integer state);

	List<WirelessUserExcelDto> writeExcelUser(Integer userId, TokenUser tokenUser) throws FileNotFoundException;

	UserLoginVo selectInfoByUserName(String userName, String password) throws Exception;

	Integer getNum(TokenUser tokenUser, Integer organizationId);

    List<User> getAllNextUserInfo(List<Integer> userIds) throws Exception;

	/**
	 * Takes a primitive int, so a null user id fails on unboxing; getAllNextUserInfo and
	 * getUserInfoByIds take id lists instead.
	 */
	List<User> getSubUserInfo(int userId) throws Exception;

	List<User> getUserInfoByIds(List<Integer> userIds) throws Exception;

	void chargeCustomCode(Map<String,Object> map) throws Exception;

	Integer unchargeUser(Map<String,Object> map) throws Exception;

	Integer chargeUser(Map<String,Object> map) throws Exception;
}
