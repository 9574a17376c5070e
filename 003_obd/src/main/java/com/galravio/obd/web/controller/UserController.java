/*
 * Serves the user-account endpoints under /user: login and logout, password and account-state
 * changes, user add, update, delete and query, organization and vehicle lookups, and a spreadsheet
 * export of users. Each handler is a thin layer that passes its request parameters to UserService,
 * usually with the bound TokenUser of the caller, and wraps the result in a JsonResult. Where a
 * list comes back, total is set to a list size or a count. Id strings such as organizationIds and
 * ids are turned into integer lists by UserCommon.getList before they reach the service. The two
 * @Clear handlers do their own checks: login rejects blank credentials, and the export looks up
 * the caller from a sessionId parameter.
 */
package com.galravio.obd.web.controller;

import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.authorization.annotation.Clear;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.config.excel.EasyExcelUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.UserDto;
import com.galravio.obd.def.dto.WirelessUserExcelDto;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.entity.User;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.UserLoginVo;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.service.UserService;
import com.galravio.obd.util.DateAndTimeUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户接口
 */
@RestController
@RequestMapping(value = "/user", produces = "application/json;charset=UTF-8")
@Authorization
public class UserController {

    private static final Logger log = LoggerFactory.getLogger(UserController.class);

    @Resource
    private UserService userService;
    @Resource
    private UserCommon userCommon;

    private static String[] userTitle = {"用户密码", "用户名", "联系方式", "使用状态", "邮箱地址"};

    /**
     * Appends the current time, formatted by DateAndTimeUtils.dateToStr, to the base name, so
     * repeated exports get different download names.
     */
    private String getFileName(String fileName) {
        return fileName + DateAndTimeUtils.dateToStr(System.currentTimeMillis());
    }

    /*
     * @Description 登录功能
     * @Param userName 用户名
     * @Param password 密码
     **/
    @Clear
    @PostMapping("/doLoginAdmin.json")
    public JsonResult loginAdmin(String userName, String password) throws Exception {
        // isAnyBlank rejects a null, empty or whitespace-only value for either credential, so the
        // service is never called without both a user name and a password.
        if (StringUtils.isAnyBlank(userName, password)) {
            throw new ApiException(JsonResultEnum.ACCOUNT_PASSWORD_NULL);
        }
        UserLoginVo userLoginVo = userService.login(userName, password);
        // Logs the cached id set keyed by the user id that login returned; it is read only after
        // login has finished.
        log.info("-------------->用户缓存信息:{}", UserCached.getAllUserId(userLoginVo.getUserId()));
        JsonResult  jsonResult = new JsonResult();
        jsonResult.setData(userLoginVo);
        return jsonResult;
    }


    /**
    *修改密码
    * @param  tokenUser
    * @param  newPassword
    * @param  oldPassword  
    **/
    @PostMapping("/doUpdate.json")
    public void updateAdmin(TokenUser tokenUser, String newPassword, String oldPassword) {
        // No checks happen here; both passwords reach the service unchanged.
        userService.updatePassword(tokenUser, newPassword, oldPassword);
    }

    /**
     * 退出登陆
     * @param  request
     **/
    @PostMapping("/doLoginOut.json")
    public void loginOut(HttpServletRequest request) {
        // The session to end comes from the sessionId request header, not from a parameter, so a
        // client must send that header to log out.
        String sessionId = request.getHeader("sessionId");
        userService.loginOut(sessionId);
    }

    /**
     * 账号的禁用和解禁
     * @Param  tokenUser  当前操作用户的模型
     * @Param  userIds  用户id
     * @Param  state  账号的状态
     **/
    @PostMapping("/doChangeState.json")
    public void changeState(TokenUser tokenUser, String userIds, Integer state) {
        // userIds goes on as the raw string, unlike deleteUser, which parses its id string first;
        // state is the account status to apply.
        userService.changeState(tokenUser, userIds, state);
    }

    /**
    *根据用户id查看组织结构
    * @param  tokenUser
    * @param  userId
    * @return
    **/
    @GetMapping("/doShowOrganization.json")
    public JsonResult showOrganization(TokenUser tokenUser, Integer userId) {
        JsonResult jsonResult = new JsonResult();
        List<Organization> organizationList = userService.showOrganization(tokenUser, userId);
        jsonResult.setData(organizationList);
        // total equals the number of organizations returned, because the whole list is sent in one
        // response.
        jsonResult.setTotal(organizationList.size());
        return jsonResult;
    }


    /**
     * 点击组织结构获取车辆信息
     * @Param  tokenUser
     * @Param  organizationId  组织结构id
     * @Param  pagger
     * @Param  total
     * @return
     **/
    @GetMapping("/doGetVehicleByOrganizationId.json")
    public JsonResult getVehicleByOrganizationId(TokenUser tokenUser, Integer organizationId, Integer pagger, Integer total) {
        List<Vehicle> vehicleDtoList = new LinkedList<>();
        // Counts the organization's vehicles first and runs the page query only when the count is
        // positive. With a count of 0 the response holds an empty list and total 0. With a count
        // of 25 it holds the page chosen by pagger and total, and total reports 25.
        Integer vehicleNum = userService.getNum(tokenUser, organizationId);
        if (0 < vehicleNum) {
            vehicleDtoList = userService.getVehicleByOrganizationId(tokenUser, organizationId, pagger, total);
        }
        JsonResult jsonResult = new JsonResult();
        jsonResult.setData(vehicleDtoList);
        jsonResult.setTotal(vehicleNum);
        return jsonResult;
    }

    /**
     * 根据用户id查看所有用户信息
     * @param  tokenUser
     * @param  userId  用户id
     * @return
     **/
    @GetMapping("/doShowUserMessage.json")
    public JsonResult showUserMessage(TokenUser tokenUser, Integer userId) {
        List<User> userList = userService.showUserMessage(tokenUser, userId);
        // If the service returns null, total stays 0 and data is null.
        int userSize = 0;
        if (userList != null) {
            userSize = userList.size();
        }
        JsonResult jsonResult = new JsonResult();
        jsonResult.setData(userList);
        jsonResult.setTotal(userSize);
        return jsonResult;
    }


    /**
    *通过userId查看用户信息
    * @param  tokenUser
    * @param  userId  
    * @return
    **/
    @GetMapping("/doGetUserId.json")
    public JsonResult getUserId(TokenUser tokenUser, Integer userId) {
        JsonResult jsonResult = new JsonResult();
        // Only data is set; total keeps the JsonResult default, because a single user is returned.
        jsonResult.setData(userService.getUserById(tokenUser, userId));
        return jsonResult;
    }

    /**
     * 用户的添加
     *
     * @Param tokenUser       当前登录的用户
     * @Param user            添加的用户
     * @Param organizationIds 组织结构的权限
     * @return 添加后的用户
     **/
    @PostMapping("/doAddUser.json")
    public JsonResult addUser(TokenUser tokenUser, User user, String organizationIds) {
        User newUser = new User();
        // A blank organizationIds string becomes an empty list, so a user can be added with no
        // organization permissions; otherwise userCommon.getList parses the string into ids.
        if (!StringUtils.isBlank(organizationIds)) {
            List<Integer> organizationIdList = userCommon.getList(organizationIds);
            newUser = userService.addUser(tokenUser, user, organizationIdList);
        } else {
            newUser = userService.addUser(tokenUser, user, new LinkedList<>());
        }
        // Logs the cached id set of the operator, not of the new user, after the add.
        log.info("-------------->用户缓存信息:{}", UserCached.getAllUserId(tokenUser.getUserId()));
        JsonResult jsonResult = new JsonResult();
        jsonResult.setData(newUser);
        return jsonResult;
    }

    /**
     * 用户信息删除
     *
     * @Param tokenUser 当前登录用户
     * @Param ids       删除用户的id
     **/
    @PostMapping("/doDeleteUser.json")
    public void deleteUser(TokenUser tokenUser, String ids) {
        // The id string is parsed into integers before deletion; the log after it shows the
        // operator's cached id set once the delete is done.
        userService.deleteUser(tokenUser, userCommon.getList(ids));
        log.info("-------------->用户缓存信息:{}", UserCached.getAllUserId(tokenUser.getUserId()));
    }

    /*
     * @Description 修改用户
     * @Param tokenUser 当前用户的信息
     * @Param user  修改的用户
     **/
    @PostMapping("/doUpdateUser.json")
    public void updateUser(TokenUser tokenUser, User user) {
        userService.updateUser(tokenUser, user);
    }

    /**
     * 根据条件获取不同的信息
     * @param  tokenUser  
     * @param  user  
     * @return
     **/
    @GetMapping("/doGetUser.json")
    public JsonResult getUser(TokenUser tokenUser, UserDto user) {

        JsonResult jsonResult = new JsonResult();
        // UserDto carries the filter fields; whatever selectUser returns goes into data, with no
        // total set.
        jsonResult.setData(userService.selectUser(tokenUser, user));
        return jsonResult;
    }

    /**停用用户
     * @param  tokenUser
     * @param  userIds
     * @param  type
     * @return
     **/
    @PostMapping("/stopUser.json")
    public JsonResult stopUser(TokenUser tokenUser, String userIds, Integer type) {
        // type is passed to stopUsers unchanged; an empty JsonResult is returned once the call
        // completes.
        userService.stopUsers(tokenUser, userIds, type);
        return new JsonResult();
    }
    /**
     * 用户的导出
     **/
    @GetMapping("/doWriteExcelUser.json")
    @Clear
    public JsonResult writeExcelUser(HttpServletResponse response, String sessionId, Integer userId) throws IOException {
        // As a @Clear handler this method takes no TokenUser; it finds the caller from the
        // sessionId parameter. The lookup runs before the try block, so a failure here propagates
        // instead of becoming the -1 export-failed result.
        TokenUser tokenUser = userCommon.checkSessionId(sessionId);
        JsonResult jsonResult = new JsonResult();
        try {
            List<WirelessUserExcelDto> wirelessUserExcelDtoList = userService.writeExcelUser(userId, tokenUser);
            // 导出内容不为空给跳转,内容为空,返回导出信息为空提示;
            if (CollectionUtils.isNotEmpty(wirelessUserExcelDtoList)) {
                // Writes the rows to the response as a workbook, with a timestamped file name, a
                // named sheet and columns taken from the DTO class.
                EasyExcelUtil.writeExcel(response, wirelessUserExcelDtoList, getFileName("用户信息"), "用户信息", WirelessUserExcelDto.class);
                jsonResult.setMsg("导出成功");
            } else {
                jsonResult.setMsg("导出信息为空");
            }
            return jsonResult;
        } catch (Exception e) {
            // Any exception from the query or the write is caught, so the handler returns code -1
            // with a failure message instead of throwing; the exception is not logged.
            jsonResult.setMsg("导出失败");
            jsonResult.setCode(-1);
            return jsonResult;
        }
    }

}
