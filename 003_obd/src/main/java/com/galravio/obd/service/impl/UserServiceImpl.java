/*
 * Implements the user service: password login checked first against a remote key-authorization
 * endpoint, session creation in Redis, logout, password change, and management of a user hierarchy
 * in which a caller may act only on ids in its cached subtree from UserCached. Creating and
 * deleting users also updates the per-user organization id sets in Redis, deletes vehicles of
 * removed organizations, and publishes RocketMQ messages to the ancestors of the affected users.
 * Subtree caches are built by setAllUser through recursive child lookups, and ancestor chains by
 * getSuperiorUserId with a depth limit. Queries delegate to mappers, and failures surface as
 * ApiException with a JsonResultEnum code.
 */
package com.galravio.obd.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.common.storage.util.DeEnCode;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.config.rocketmq.producer.BaseMqPushUtil;
import com.galravio.obd.constants.RocketMqConstant;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.UserDto;
import com.galravio.obd.def.dto.WirelessUserExcelDto;
import com.galravio.obd.def.entity.ApiAuth;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.entity.User;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.CountVehicleByOIdVo;
import com.galravio.obd.def.vo.UserLoginVo;
import com.galravio.obd.def.vo.UserMqVo;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.SalaryConsts;
import com.galravio.obd.mapper.UserExpandMapper;
import com.galravio.obd.mapper.UserMapper;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.service.OrganizationService;
import com.galravio.obd.service.UserOrganizationService;
import com.galravio.obd.service.UserService;

import java.io.FileNotFoundException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 用户服务类
 */
@Service
public class UserServiceImpl implements UserService {

    private final static Logger log = LoggerFactory.getLogger(UserServiceImpl.class);

    @Resource
    private UserMapper userMapper;

    @Resource
    private UserCommon userCommon;

    /**
     * Holds session entries keyed by session id, plus the organization ids granted to each user,
     * which are read with getKeys(userId) and extended with add(userId, organizationId).
     */
    @Autowired
    private RedisCached redisCached;

    @Resource
    private UserOrganizationService userOrganizationService;

    @Resource
    private UserExpandMapper userExpandMapper;

    @Resource
    private VehicleMapper vehicleMapper;

    @Resource
    private OrganizationService organizationService;

    @Resource
    private BaseMqPushUtil baseMqPushUtil;

    @Resource
    private RocketMqConstant rocketMqConstant;

    /**
     * Secret read from amateur.apiSecret. login encodes it with DeEnCode and sends it as the key
     * query parameter, and it refuses every login while this is null.
     */
    @Value("${amateur.apiSecret}")
    private String apiKey;

    /**
     * Base address of the authorization service; doGetApiUrl appends the endpoint path and query
     * to it.
     */
    @Value("${amateur.apiUrl}")
    private String apiUrl;

    /**
     * 密码登录验证
     * @param userName 用户名
     * @param password 密码
     * @return 返回对象
     */
    @Override
    public UserLoginVo login(String userName, String password) throws Exception {
        //从配置获取验证KEY,验证KEY为空则直接抛出异常
        if(apiKey == null){
            throw new ApiException(JsonResultEnum.NOT_API_AUTH_ERROR);
        }
        // The remote endpoint checks the encoded secret, not the raw one.
        String key = DeEnCode.encode(apiKey);
        ApiAuth apiAuth = null;
        //远程验证KEY是否存在并获取授权类型
        JsonResult result = doGetApiUrl(key);
        // Only a result code of 0 leads on to the user checks; any other code ends in
        // NOT_IP_ADDRESS_AUTH_EXPIRE in the else branch.
        if(result.getCode() == 0){
            Object o = result.getData();
            if(o != null) {
                // The data is serialized back to JSON and parsed again, so whatever object
                // fastjson produced for the data field is converted into an ApiAuth.
                apiAuth = JSONObject.parseObject(JSON.toJSONString(o),ApiAuth.class);
            }
            if(apiAuth == null){
                throw new ApiException(JsonResultEnum.NOT_API_AUTH_ERROR);
            }
            // The remote authorization is checked before the user is looked up, so a failed
            // authorization gives the same error whether or not the user name exists.
            UserLoginVo user = userMapper.login(userName);
            if (user == null){
                throw new ApiException(JsonResultEnum.USER_NOEXITS);
            }
            // password must not be null; it is compared with equals against the value the mapper
            // returned.
            if (!password.equals(user.getPassword())) {
                throw new ApiException(JsonResultEnum.PASSWORD_ERROR);
            }
            // 授权类型为0且为顶级账户时，检查授权是否在有效期
            if(apiAuth.getAuthType() == 0 && user.getParentId().intValue() == -1) {
                // 未设置过期时间视为未授权
                Date expireDate = apiAuth.getExpireTime();
                // Expiry is enforced only when the authorization type is 0 and the account is
                // top-level (parentId -1). Sub-accounts and other authorization types skip this
                // block.
                if (expireDate == null) {
                    throw new ApiException(JsonResultEnum.NOT_API_AUTH_ERROR);
                }
                // 检查过期时间
                if(expireDate.getTime() <= System.currentTimeMillis()){
                    // An expiry time equal to the current millisecond already counts as expired,
                    // because the test is <=.
                    throw new ApiException(JsonResultEnum.NOT_API_AUTH_KEY_EXPIRE);
                }
            }
            // Set before the TokenUser is built, so the authorization type is carried into the
            // session.
            user.setAuthType(apiAuth.getAuthType());
            // 停用账户不允许登录
            if (SalaryConsts.STOPTYPE.equals(user.getStateType())){
                throw new ApiException(JsonResultEnum.USER_EXIT);
            }
            TokenUser tokenUser = new TokenUser(user.getStateType(), user.getParentId(), user.getUserId(), user.getPhone(), null,user.getAuthType(),user.getMoney());
            // 查询热门目的地并封装
            List<String> hotArea = userExpandMapper.getHotAreaByUId(tokenUser.getUserId());
            user.setHotArea(hotArea);
            // 设置redis并返回sessionId
            String id = user.getUserId() + "-";
            // The session id is always 36 characters. For userId 42 the prefix is "42-" (3
            // characters), and the UUID string is cut from index 3, so 33 of its characters follow
            // the prefix.
            String sessionId = id + UUID.randomUUID().toString().substring(id.length());
            redisCached.setUserInfo(sessionId, tokenUser);
            user.setSessionId(sessionId);
            // The password is blanked on the returned object only after the session is stored, so
            // it does not reach the caller.
            user.setPassword("");
            return user;
        }else{
            throw new ApiException(JsonResultEnum.NOT_IP_ADDRESS_AUTH_EXPIRE);
        }
    }

    /**
     * 请求远程鉴权url并解析返回结果
     */
    private JsonResult doGetApiUrl(String key) throws Exception {
        // When the property is missing, a fallback host is written into the field itself, so later
        // calls reuse it.
        if(apiUrl == null)
            apiUrl = "obd.platform.example";
        // The key goes into a query string, so it is URL-encoded as UTF-8.
        key = URLEncoder.encode(key,"UTF-8");
        String intf = "/api/auth/loginSecret.json?key="+key;
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(apiUrl + intf)) // 设置URL
                .GET() // 设置请求方法
                .build();
        // The logged address leaves out the query string, so the key value does not appear in the
        // log.
        log.info("鉴权调用URL:"+JSON.toJSONString(apiUrl+"/api/auth/loginSecret.json"));
        HttpResponse.BodyHandler<String> bodyHandler= HttpResponse.BodyHandlers.ofString();
        // A new HttpClient is created for each call, and send blocks until the whole body has
        // arrived as a String.
        HttpClient client = HttpClient.newHttpClient();
        HttpResponse<String> response =client.send(request, bodyHandler);
        String inputLine = response.body();
        // The body must be JSON shaped like JsonResult; login reads its code and data.
        JsonResult result = JSON.parseObject(inputLine,JsonResult.class) ;
        return result;
    }

    /**
     * 根据 Token 修改密码
     *
     * @param tokenUser 用户 Token
     * @param newPassword  新密码
     * @param oldPassword 旧密码
     */
    @Override
    public void updatePassword(TokenUser tokenUser, String newPassword, String oldPassword) {
        // 判断新旧密码
        if (StringUtils.isBlank(newPassword)) {
            // Blank covers null, empty and whitespace-only new passwords.
            throw new ApiException(JsonResultEnum.NEW_PASSWORD_NO_NULL);
        }
        // 会话中不存密码,旧密码与库中密码比对
        if (!StringUtils.equals(userMapper.getPasswordById(tokenUser.getUserId()), oldPassword)) {
            // The session holds no password, so the old password is checked against the stored
            // one, which is read by user id.
            throw new ApiException(JsonResultEnum.PASSWORD_ERROR);
        }
        // A positive update count means the row changed; zero rows falls through to FAIL.
        if (userMapper.updatePassword(newPassword, tokenUser.getUserId()) >0) {
            return;
        }
        throw new ApiException(JsonResultEnum.FAIL);
    }

    /**
     * 退出登录
     */
    @Override
    public void loginOut(String sessionId) {
        // 移除redis缓存
        if (!redisCached.del("PC-USER:" + sessionId)) {
            // When del returns false, for example because the session key is already gone, the
            // result is a logout error instead of a silent success.
            throw new ApiException(JsonResultEnum.LOGIN_OUT_ERROR);
        }
    }

    /**
     * 添加用户
     *
     * @param tokenUser     用户 Token
     * @param user 用户信息
     * @param organizationIds 机构id
     */
    @Override
    public User addUser(TokenUser tokenUser, User user,List<Integer> organizationIds) {
        userCommon.onlyOneByByte(user);
        // 未指定父级时以当前用户为父级
        if (null == user.getParentId()) {
            // A user created without a parentId becomes a direct child of the caller.
            user.setParentId(tokenUser.getUserId());
        }
        // 再addUser之前获得增加用户的上级用户
        User user1 = userMapper.getUserMessage(user.getParentId());
        // 获得当前用户的所有上级用户
        List<Integer> upUserIds = userCommon.getSuperiorUserId(user1);
        // 获取当前用户的所有下级用户 ID
        List<Integer> userIdList = UserCached.getAllUserId(tokenUser.getUserId());
        // 检查当前用户的下级中是否存在 user.getParentId()
        if(!CollectionUtils.isEmpty(userIdList)&&userIdList.contains(user.getParentId())){
            // 新增用户
            Map<String, Object> map = new HashMap<>();
            // The parent must lie in the caller's cached subtree. Organization grants are then
            // checked against the caller's own set before anything is inserted, so a rejected
            // grant leaves no new user row.
            if(!CollectionUtils.isEmpty(organizationIds)) {
                // 验证机构
                // 登录者拥有的权限
                List<Integer> organizationIdList = redisCached.getKeys(tokenUser.getUserId());
                // 如果给予的为空或者机构id不在登录用户的机构id必拥有的id的范围。
                if (CollectionUtils.isEmpty(organizationIdList) ||
                        !organizationIdList.containsAll(organizationIds))
                    throw new ApiException(JsonResultEnum.HAVING_NO_ORGANIZATION);
                // 生成用户
                userMapper.addUser(user);
                // 增加用户拥有的权限
                // 增加用户id所对应的机构id
                // 添加新权限增加新权限，这里分两种情况讨论
                // 第一种：当前用户的父级用户，拥有该权限，那么直接进行关系数据的添加
                // 第二种，当前用户的父级用户，没有权限，我需要寻找第一个有这些权限的父级用户，然后依次插入，如2346权限。3级有2346，4级只有23
                // 如果父级用户有权限，不需要循环遍历。
                List<Integer> organizationIdsList = redisCached.getKeys(user.getParentId());
                // When the parent already holds every requested organization, the mapping rows and
                // Redis entries are written for the new user directly. Otherwise
                // userCommon.insertRedis receives the new user's ancestor chain together with the
                // ids.
                if(!CollectionUtils.isEmpty(organizationIdsList) && organizationIdsList.containsAll(organizationIds)) {
                    map.put("list",organizationIds);
                    map.put("userId",user.getUserId());
                    userOrganizationService.insertUO(map);
                    for(Integer organizationId : organizationIds){
                        // Each organization id is also added to the new user's Redis set, so later
                        // getKeys calls for this user include it.
                        redisCached.add(user.getUserId(), organizationId);
                    }
                }else{
                    // 当前用户的父级用户，没有权限。获取当前用户的所有上级用户，逐级寻找拥有机构的用户。
                    User user2 = userMapper.getUserMessage(user.getUserId());
                    List<Integer> myUserId = userCommon.getSuperiorUserId(user2);
                    userCommon.insertRedis(myUserId, organizationIds);
                }
            }else{
                // Without organization ids the user is inserted with no grants.
                userMapper.addUser(user);
            }
            // The new user's own id is appended, so it also receives a message.
            upUserIds.add(user.getUserId());
            List<Integer> userIds = new LinkedList<>();
            if (!CollectionUtils.isEmpty(upUserIds)) {
                for (Integer integer : upUserIds) {
                    userIds.add(integer);
                    userIds.add(user.getUserId());
                    // One message is sent per entry, each a two-element list [ancestorId,
                    // newUserId]. With ancestors [7, 3] and new user 15 the messages are [7,15],
                    // [3,15] and [15,15]. The list is serialized before clear, so each message
                    // carries only its own pair.
                    baseMqPushUtil.sendBytes(JSON.toJSONBytes(userIds),rocketMqConstant.tagAddUserId);
                    userIds.clear();
                }
            }
        } else {
            // Raised when the caller's subtree is empty or does not contain the chosen parent.
            throw new ApiException(JsonResultEnum.HAVING_NO_USER);
        }
        return user;
    }

    /**
     * 批量删除用户
     *
     * @param tokenUser 用户 Token
     * @param ids  用户 ID 列表
     */
    @Override
    public void deleteUser(TokenUser tokenUser, List<Integer> ids) {
        // 获取基础资料
        List<Integer> userIdList = UserCached.getAllUserId(tokenUser.getUserId());
        // 如果当前用户包含在删除列表中
        if (ids.contains(tokenUser.getUserId()))
            throw new ApiException(JsonResultEnum.NO_ALLOW_DEL_YOUSELF);
        // setAllUser stores a user's own id in its subtree list, so only the self check above
        // stops a caller from deleting itself. Every id must also lie in the caller's subtree.
        if(!CollectionUtils.isEmpty(userIdList)&&userIdList.containsAll(ids)) {
            // 保存将要删除的所有用户以及所有用户的父级
            List<Integer> newIds = new LinkedList<>();
            List<Integer> upIds = new LinkedList<>();
            // 构建将要删除的所有用户 id
            for (Integer id : ids) {
                // Each selected id expands to its whole cached subtree, or to just itself when
                // nothing is cached, so descendants are deleted with it. Overlapping selections
                // can put one id into newIds more than once.
                List<Integer> userIds = UserCached.getAllUserId(id);
                // 获得当前删除用户的父级
                User user = userMapper.getUserMessage(id);
                // The ancestors of each selected user are collected for notification after the
                // delete; an ancestor shared by several selected users appears once per user.
                List<Integer> upUserIds = userCommon.getSuperiorUserId(user);
                if (!CollectionUtils.isEmpty(userIds)) {
                    newIds.addAll(userIds);
                } else {
                    newIds.add(id);
                }
                if (!CollectionUtils.isEmpty(upUserIds)) {
                    upIds.addAll(upUserIds);
                }
            }
            // 将要删除车辆所属的机构id
            List<Integer> organizationIdList = new LinkedList<>();
            // 遍历所有要删除的用户,id
            for (Integer id : newIds) {
                // 获得每个用户所有的分组
                List<Integer> organizationIds = redisCached.getKeys(id);
                // 构建将要删除的车辆
                if (!CollectionUtils.isEmpty(organizationIds))
                    organizationIdList.addAll(organizationIds);
                // 删除用户所有机构id
                userOrganizationService.deleteById(newIds);
                // The user's organization key is removed only after its ids have been added to
                // organizationIdList. On each pass the mapping rows for all of newIds are deleted.
                redisCached.del("OS/" + id);
            }
            // 根据用户拥有的所有权限删除车辆
            if (!CollectionUtils.isEmpty(organizationIdList)) {
                // Duplicates are dropped, so each organization appears once in the vehicle delete
                // list.
                Set<Integer> setting = new HashSet<>(organizationIdList);
                // 删除车辆
                vehicleMapper.deleteVehicleByOrganizationId(new LinkedList<>(setting));
            }
            // Users are deleted after the vehicles of their organizations.
            userMapper.deleteUser(newIds);
            for(Integer upId : upIds){
                UserMqVo userMqVo = new UserMqVo();
                userMqVo.setUserId(upId);
                userMqVo.setUserIds(newIds);
                // Each ancestor entry gets a message carrying the full deleted id list. Deleting
                // 15, whose subtree is [15, 16], under ancestors [7, 3] sends {7, [15,16]} and {3,
                // [15,16]}.
                baseMqPushUtil.sendBytes(JSON.toJSONBytes(userMqVo),rocketMqConstant.tagDelUser);
            }
        }else{
            throw new ApiException(JsonResultEnum.USER_NO_BELONG);
        }
    }

    /**
     * 修改用户
     *
     * @param tokenUser 用户 Token
     * @param user 用户信息
     */
    @Override
    public void updateUser(TokenUser tokenUser, User user) {
        userCommon.onlyOneByByte(user);
        // 判断下拉列表中是否包含修改用户
        List<Integer> userIdList = UserCached.getAllUserId(tokenUser.getUserId());
        // Only users in the caller's cached subtree, which includes the caller, may be updated.
        if(!CollectionUtils.isEmpty(userIdList)&&userIdList.contains(user.getUserId())){
            // 更新，没有条目受到影响说明不成功
            if (userMapper.updateUser(user)<1){
                // Zero affected rows, for example an unknown id, is reported as UPDATE_ERROR.
                throw new ApiException(JsonResultEnum.UPDATE_ERROR);
            }
        }else{
            throw new ApiException(JsonResultEnum.USER_NO_BELONG);
        }
    }

    /**
     * 查看用户
     *
     * @param tokenUser 用户 Token
     * @param user 用户信息
     * @return 返回请求结果
     */
    @Override
    public User selectUser(TokenUser tokenUser, UserDto user) {
        if (user == null){
            throw new ApiException(JsonResultEnum.MUST_FILL_NULL);
        }
        // Limits the mapper query to the caller's subtree by putting the cached id list into the
        // DTO.
        user.setList(UserCached.getAllUserId(tokenUser.getUserId()));
        return userMapper.selectUserBy(user);
    }

    /**
     * 启用或者停用
     *
     * @param tokenUser 用户 Token
     * @param userIds 用户id
     * @param type 类型
     */
    @Override
    public void stopUsers(TokenUser tokenUser, String userIds, Integer type) {
        List<Integer> updateUserIds = userCommon.getList(userIds);
        // 获取当前用户的所有下级用户 ID
        List<Integer> userIdList = UserCached.getAllUserId(tokenUser.getUserId());
        // 判断要修改的用户是否都是当前用户的下级，type为1的时候，是停用操作。否则是启用操作
        if(CollectionUtils.isEmpty(userIdList)||!userIdList.containsAll(updateUserIds)) {
            // Every id must lie in the caller's subtree. Unlike changeState, this method has no
            // separate check for the caller's own id.
            throw new ApiException(JsonResultEnum.NO_ALLOW_CHECK);
        }
        // type must not be null; 1 selects updateUserState, and any other value selects
        // updateUserState1.
        if (1 == type) {
            // 修改为停止状态
            userMapper.updateUserState(updateUserIds);
        }else{
            // 修改为启动状态
            userMapper.updateUserState1(updateUserIds);
        }
    }

    /**
     * 获取用户信息
     *
     * @param tokenUser 用户 Token
     * @param userId 用户 userId
     * @return 返回请求结果
     */
    @Override
    public User getUserById(TokenUser tokenUser, Integer userId) {
        // 首先要验证当前用户下面是否包含 userId
        List<Integer> userIdList = UserCached.getAllUserId(tokenUser.getUserId());
        // An empty cache or an id outside the subtree gives NO_ALLOW_CHECK rather than an empty
        // result.
        if(CollectionUtils.isEmpty(userIdList)||!userIdList.contains(userId)){
            throw new ApiException(JsonResultEnum.NO_ALLOW_CHECK);
        }
        return userMapper.getUserMessage(userId);
    }

    /**
     * 获取用户信息
     *
     * @param userId 用户 userId
     * @return 返回请求结果
     */
    @Override
    public User getUserByUserId(Integer userId) {
        try {
            return userMapper.selectUserByUserId(userId);
        } catch (Exception e) {
            log.error("根据用户id查找用户信息有误：", e.getMessage());
            // Any mapper failure is logged and replaced by a generic FAIL, so callers never see
            // the underlying exception.
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * 根据用户id查询下级用户id级
     * @param userId 用户id
     * @return 用户集合
     */
    @Override
    public List<Integer> selectUserId(Integer userId) {
        try {
            return userMapper.getUserId(userId);
        } catch (Exception e) {
            log.error("持续查找下级的用户ID有误", e.getMessage());
            // Same wrapping as getUserByUserId: a mapper failure becomes FAIL.
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * 根据上级id查询下级用户信息
     * @param userId 用户id
     * @return 用户对象集合
     */
    @Override
    public List<User> getUserDisplay(Integer userId) {
        try {
            return userMapper.selectUserDtoById(userId);
        } catch (Exception e) {
            log.error("持续查找下级的用户信息有误：", e.getMessage());
            // Same wrapping: a mapper failure becomes FAIL.
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * 递归后设置下级用户
     * @param userList 用户
     * @param resultUsers 用户
     */
    @Override
    public void selectUserDisplay(List<User> userList, List<User> resultUsers) {
        // Walks the tree depth-first, adding each user before its children. For A with children B
        // and C, where B has child D, resultUsers becomes [A, B, D, C], A.total is 2 and B.total
        // is 1.
        if (!userList.isEmpty()) {
            for (User user:userList) {
                List<User> userList1 = getUserDisplay(user.getUserId());
                // total is reset first, so a leaf keeps 0. Otherwise it becomes the number of
                // direct children, not of all descendants.
                user.setTotal(0);
                resultUsers.add(user);
                // 下级
                if(!CollectionUtils.isEmpty(userList1)){
                    user.setTotal(userList1.size());
                    selectUserDisplay(userList1, resultUsers);
                }
            }
        }
    }

    /**
     * 根据用户id缓存所有下级用户id
     * @param userId 用户id
     */
    @Override
    public void setAllUser(Integer userId) {
        // 直接下级用户id
        List<Integer> userList = selectUserId(userId);
        // A user without children is cached with only its own id.
        if (CollectionUtils.isEmpty(userList)) {
            UserCached.put(userId, userId);
            return;
        }
        List<Integer> list = new LinkedList<>();
        selectUser(userList, list);
        list.add(userId);
        list.addAll(userList);
        // Descendants below the first level come first, then the user, then its direct children.
        // If 1 has children [2, 3] and 2 has [4], the cached list is [4, 1, 2, 3].
        UserCached.putAll(userId, list);
    }

    /**
     * Collects every descendant below the given ids depth-first, appending each user's children
     * before descending into them. The starting ids themselves are not added.
     */
    @Override
    public void selectUser(List<Integer> userList, List<Integer> users) {
        if (!userList.isEmpty()) {
            for (Integer userId:userList) {
                List<Integer> userList1 = selectUserId(userId);
                if (!userList1.isEmpty()) {
                    users.addAll(userList1);
                    selectUser(userList1, users);
                }
            }
        }
    }

    /**
     * Appends every user returned for the parent id, then recurses from each one up its own chain.
     * It returns the list that was passed in, unchanged when user is null.
     */
    @Override
    public List<Integer> getSuperiorUserId(User user, List<Integer> userIds, Integer depth) {
        if (user == null){
            return userIds;
        }
        // depth counts recursion levels; reaching SalaryConsts.MAX_SIZE aborts with FAIL instead
        // of following a parent chain without end.
        if (depth >= SalaryConsts.MAX_SIZE){
            log.error("查询上级用户失败：因为查询次数大于50层");
            throw new ApiException(JsonResultEnum.FAIL);
        }
        List<User> superiorUser = userMapper.getSuperiorUser(user.getParentId());
        // The increment is local, so each branch of the recursion carries its own depth.
        depth++;
        if (!CollectionUtils.isEmpty(superiorUser)){
            for (User user1:superiorUser) {
                userIds.add(user1.getUserId());
                getSuperiorUserId(user1, userIds, depth);
            }
        }
        return userIds;
    }

    /**
     * 根据用户 ID 查询用户
     *
     * @param tokenUser 用户 Token
     * @param userId    ID
     * @return 请求结果
     */
    @Override
    public List<User> showUserMessage(TokenUser tokenUser, Integer userId) {
        // 查看当前数据按权限
        if(null == userId){
            userId = tokenUser.getUserId();
        }
        // 根据用户id 查询在线缓存
        // 当前操作用户的所有下级
        List<Integer> allUserId = UserCached.getAllUserId(userId);
        // A missing cache entry yields null, not an empty list; writeExcelUser treats that as
        // nothing to export.
        if (allUserId == null) {
            return null;
        }
        List<User> userList = userMapper.getUserById(allUserId);
        // 设置每个用户的下级用户数
        Map<Integer, User> userMap = new HashMap<>();
        for (User user : userList) {
            userMap.put(user.getUserId(), user);
            // total is the size of each user's cached subtree list, which setAllUser builds to
            // include the user itself.
            user.setTotal(UserCached.getAllUserId(user.getUserId()).size());
        }
        // 存放排序后的用户
        List<User> userList1 = new LinkedList<>();
        // sortUser receives the id map and the root id and fills userList1 in its own order.
        userCommon.sortUser(userMap, userId, userList1);
        return userList1;
    }

    /**
     * 根据机构查询所有车辆
     *
     * @param tokenUser 用户 Token
     * @param organizationId 机构组 ID
     * @param pagger    分页
     * @param total   分页
     * @return 返回请求结果
     */
    @Override
    public List<Vehicle> getVehicleByOrganizationId(TokenUser tokenUser, Integer organizationId, Integer pagger, Integer total) {
        long time = System.currentTimeMillis();
        // Pages start at 1. pagger 3 with total 20 gives offset 40, so rows 41 to 60 are fetched.
        Integer offset = (pagger - 1) * total;
        // 首先获取分页的车辆id
        List<Long> vehicleList = vehicleMapper.getVehicleIdByOrganizationIdPagger(organizationId, offset, total);
        List<Vehicle> vehicleList1 = new LinkedList<>();
        if (CollectionUtils.isEmpty(vehicleList)) {
            return vehicleList1;
        }
        for (Long vehicleId : vehicleList) {
            // Only the ids come from the database; the Vehicle objects are taken from
            // VehicleCached, in the page's order.
            vehicleList1.add(VehicleCached.get(vehicleId));
        }
        long time2 = System.currentTimeMillis() - time;
        log.info("查询车辆花费时间" + time2);
        return vehicleList1;
    }

    /**
     * 查询机构信息
     *
     * @param tokenUser 用户 Token
     * @param userId    用户 ID
     * @return 返回请求结果
     */
    @Override
    public List<Organization> showOrganization(TokenUser tokenUser, Integer userId) {
        // 查看当前数据按权限
        if(null == userId){
            userId = tokenUser.getUserId();
        }
        // 检查当前用户是否有权查看该用户
        userCommon.checkUser(tokenUser, userId);
        // 根据Key 查询自己拥有的分组 role:机构
        List<Integer> organizationIds = redisCached.getKeys(userId);
        // A user with no organization ids gets an empty list, not null.
        if (CollectionUtils.isEmpty(organizationIds)) {
            return new LinkedList<>();
        }
        // 根据redis查询的机构id来查询机构信息
        List<Organization> organizationList = organizationService.getOrganizationById(organizationIds);
        // 查询每个机构的车辆总数，然后封装
        List<CountVehicleByOIdVo> countVehicle = vehicleMapper.countByOrganization(organizationIds);
        // Counts are keyed by organization id, so each organization is matched with a single
        // lookup.
        Map<Integer, Integer> map = new HashMap<>();
        for (CountVehicleByOIdVo countVehicleByOIdVo : countVehicle) {
            map.put(countVehicleByOIdVo.getOrganizationId(), countVehicleByOIdVo.getSum());
        }
        for (Organization organizations : organizationList) {
            Integer organizationId = organizations.getOrganizationId();
            // An organization with no count row has no vehicles and is given 0.
            if (null == map.get(organizationId)) {
                organizations.setTotal(0);
                continue;
            }
            organizations.setTotal(map.get(organizationId));
        }
        return organizationList;
    }

    /**
     * 用户状态改变
     *
     * @param tokenUser 用户 Token
     * @param userIds   用户 Ids字符串
     * @param state     状态
     */
    @Override
    public void changeState(TokenUser tokenUser, String userIds, Integer state) {
        List<Integer> userIdList = userCommon.getList(userIds);
        // 首先验证select 中是否存在此用户
        userCommon.checkUser(tokenUser, userIdList);
        // 不允许停用自己
        if (userIdList.contains(tokenUser.getUserId())){
            // The caller may not change its own state, even though its id is in its own subtree.
            throw new ApiException(JsonResultEnum.NO_ALLOW_DO_SELF);
        }
        // state is compared with SalaryConsts.STOPTYPE; every other value re-enables the users.
        if (state.equals(SalaryConsts.STOPTYPE)) {
            userMapper.updateUserState(userIdList);
        } else {
            userMapper.updateUserState1(userIdList);
        }
    }

    /**
     * 导出用户
     *
     * @param tokenUser 用户 Token
     * @param userId    用户 ID
     * @return 返回请求结果
     */
    @Override
    public List<WirelessUserExcelDto> writeExcelUser(Integer userId, TokenUser tokenUser) throws FileNotFoundException {
        // 获取所有用户信息
        List<User> userList = showUserMessage(tokenUser, userId);
        // 判断客户集合
        if (CollectionUtils.isEmpty(userList)) {
            // Also raised when showUserMessage returns null for an uncached user.
            throw new ApiException(JsonResultEnum.NO_MESSAGE_WRITE);
        }
        // 返回结果的集合
        List<WirelessUserExcelDto> wirelessUserExcelDtos = new LinkedList<>();
        for (User user : userList) {
            WirelessUserExcelDto wirelessUserExcelDto = new WirelessUserExcelDto();
            wirelessUserExcelDto.setEmailAddress(user.getEmailAddress());
            wirelessUserExcelDto.setPhone(user.getPhone());
            wirelessUserExcelDto.setUserName(user.getUserName());
            // 判断类型
            if (user.getStateType().equals(SalaryConsts.STARTTYPE)) {
                wirelessUserExcelDto.setStateType("启用");
            } else {
                wirelessUserExcelDto.setStateType("禁用");
            }
            wirelessUserExcelDtos.add(wirelessUserExcelDto);
        }
        return wirelessUserExcelDtos;
    }
    /**
     * Same password and state checks as login, but without the remote authorization, the expiry
     * check, the hot areas or the authorization type in the session.
     */
    @Override
    public UserLoginVo selectInfoByUserName(String userName, String password) throws Exception {

        UserLoginVo user = userMapper.selectInfoByUserName(userName);
        // 用户不存在
        if (user == null){
            throw new ApiException(JsonResultEnum.USER_NOEXITS);
        }
        if (!password.equals(user.getPassword())) {
            throw new ApiException(JsonResultEnum.PASSWORD_ERROR);
        }
        // 停用账户不允许登录
        if (SalaryConsts.STOPTYPE.equals(user.getStateType())){
            throw new ApiException(JsonResultEnum.USER_EXIT);
        }
        TokenUser tokenUser = new TokenUser(user.getStateType(), user.getParentId(), user.getUserId(), user.getPhone(), null);
        // 设置redis并返回sessionId
        String id = user.getUserId() + "-";
        // Same 36-character session id scheme as login.
        String sessionId = id + UUID.randomUUID().toString().substring(id.length());
        redisCached.setUserInfo(sessionId, tokenUser);
        user.setSessionId(sessionId);
        user.setPassword("");
        return user;
    }

    @Override
    public Integer getNum(TokenUser tokenUser, Integer organizationId) {
        // The caller's access to the organization is checked before the count is read.
        userCommon.checkOrganization(tokenUser.getUserId(), organizationId);
        return vehicleMapper.getVehicleNum(organizationId);
    }

    /**
     * 根据userId，获取所有的下级信息
     */
    @Override
    public List<User> getAllNextUserInfo(List<Integer> list) throws Exception {
        // Delegates directly to the mapper with the given id list.
        return userMapper.getAllNextUserInfo(list);
    }

    /**
     * 根据userId，逐级获取下级用户信息
     */
    @Override
    public List<User> getSubUserInfo(int userId) throws Exception {
        List<User> userList = new LinkedList<>();
        User user = userMapper.getUserMessage(userId);
        User thisParentUser = userMapper.getUserMessage(user.getParentId());
        // When the parent lookup returns nothing, as for a top-level user, an empty list is
        // returned and the user itself is not included.
        if (thisParentUser == null) {
            return userList;
        }
        userList.add(user);
        List<User> list = new LinkedList<>();
        list.add(user);
        int MAX_LOOP_USER = 10;
        int loopCount = 0;
        // Breadth-first: each pass queries the children of the whole current level at once,
        // appends them to the result, and makes them the next level.
        while (!list.isEmpty()) {
            Map<Integer, User> parentMap = new HashMap<>();
            // The current level is indexed by id, so each child can find its parent's name.
            list.stream().forEach(b -> parentMap.put(b.getUserId(), b));
            list = userMapper.getSubUserInfo(list);
            userList.addAll(list);
            list.stream().forEach(b -> {
                User parentUser = parentMap.get(b.getParentId());
                // A child whose parent is not in the previous level keeps parentName unset; the
                // starting user's parentName is never set.
                if (parentUser == null) {
                    return;
                }
                b.setParentName(parentUser.getUserName());
            });
            loopCount++;
            // The check follows the increment, so at most 11 levels are fetched before the loop
            // stops with an error log. The partial list is still returned.
            if (loopCount > MAX_LOOP_USER) {
                log.error("getSubUserInfo MAX_LOOP_USER error:" + userId);
                break;
            }
        }
        return userList;
    }

    /**
     * 通过用户Id获取用户信息
     */
    @Override
    public List<User> getUserInfoByIds(List<Integer> list) throws Exception {
        // Delegates directly to the mapper with the given id list.
        return userMapper.getUserInfoByIds(list);
    }




    /**
     * 批量查询客户记录
     */
    @Override
    public void chargeCustomCode(Map<String,Object> map) throws Exception {
        // Passes the parameter map straight to the mapper.
        userMapper.chargeCustomCode(map);
    }

    /**
     * 允许充值的账户数量（未充值）
     */
    @Override
    public Integer unchargeUser(Map<String,Object> map) throws Exception {
        // Returns the mapper's count for the given parameter map.
        return userMapper.unchargeUser(map);
    }


    /**
     * 允许充值的账户数量
     */
    @Override
    public Integer chargeUser(Map<String,Object> map) throws Exception {
        // Returns the mapper's count for the given parameter map.
        return userMapper.chargeUser(map);
    }
}
