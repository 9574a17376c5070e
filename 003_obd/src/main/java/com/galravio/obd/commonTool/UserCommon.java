/*
 * Checks and converts user data for the service layer. It rejects a user whose required fields are
 * missing or malformed, or whose phone, email or name is already held per the mapper, and parses
 * comma-separated id strings. Access checks compare request ids with per-user organization lists
 * in Redis and with per-user descendant lists in UserCached. insertRedis and delRedis change
 * user-organization links in the database and Redis together. sortUserForMap fills UserCached from
 * a parent-linked user map, and getAllNextUserId walks the same hierarchy through userService.
 */
package com.galravio.obd.commonTool;

import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.common.storage.util.ExceptionUtil;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.dto.WirelessUserExcelDto;
import com.galravio.obd.def.entity.User;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.global.SalaryConsts;
import com.galravio.obd.mapper.UserMapper;
import com.galravio.obd.service.UserOrganizationService;
import com.galravio.obd.service.UserService;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 功能：用户信息的检查
 */
@Component
public class UserCommon {

    /**
     * Used only by getAllNextUserId to log failed lookups.
     */
    private static final Logger log = LoggerFactory.getLogger(UserCommon.class);

    @Resource
    private UserMapper userMapper;
    /**
     * Holds each user's organization id list and the TokenUser stored for each session id.
     */
    @Autowired
    private RedisCached redisCached;
    @Resource
    private UserService userService;
    @Resource
    private UserOrganizationService userOrganizationService;

    /**
     * @Description：检查字段的唯一性
     */
    public void onlyOneByByte(User user) {
        // Blank covers null, empty and whitespace. This check must run first, because the later
        // lines call getPhone().length() without a null check.
        if (StringUtils.isAnyBlank(user.getUserName(), user.getPassword(), user.getEmailAddress(), user.getPhone())) {
            throw new ApiException(JsonResultEnum.MUST_FILL_NULL);
        }
        // The phone must have exactly SalaryConsts.PHONE characters; the characters themselves are
        // not checked to be digits.
        if (!SalaryConsts.PHONE.equals(user.getPhone().length())) {
            throw new ApiException(JsonResultEnum.PHONE_LONG_ERROR);
        }
        //验证邮箱格式
        if (!isEmail(user.getEmailAddress())) {
            throw new ApiException(JsonResultEnum.EMAILADDRESS_ERROR);
        }
        // Each lookup sets one criterion and also passes the user's id; any non-null result is a
        // conflict. Phone is checked first, then email, then name, so only the first clash is
        // reported.
        if (null != userMapper.getUser(user.getPhone(), null, null, user.getUserId())) {
            throw new ApiException(JsonResultEnum.PHONE_HAVING);
        }
        if (null != userMapper.getUser(null, user.getEmailAddress(), null, user.getUserId())) {
            throw new ApiException(JsonResultEnum.EMAILADDRESS_HAVING);
        }
        if (null != userMapper.getUser(null, null, user.getUserName(), user.getUserId())) {
            throw new ApiException(JsonResultEnum.USERNAME_HAVING);
        }
    }

    /**
     * 检验邮箱格式,用正则表达式机型简单检验
     *
     * @param email
     * @return
     */
    public boolean isEmail(String email) {
        // Null or empty input returns false before any pattern work.
        if (null == email || "".equals(email))
            return false;
        String regEx1 = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        // The pattern is compiled again on every call.
        Pattern p = Pattern.compile(regEx1);
        Matcher m = p.matcher(email);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * @Description：成id转换,传入的id为数字类型
     */
    public List<Integer> getList(String ids) {
        if (StringUtils.isBlank(ids)) {
            throw new ApiException(JsonResultEnum.PARAMETER_ERROR);
        }
        // Pieces are not trimmed. "1,2," gives [1, 2] because split drops trailing empty strings,
        // but "1, 2" and ",1" throw KEEP_NUM because " 2" and "" do not parse.
        String[] idStrings = ids.split(",");
        List<Integer> idList = new LinkedList<>();
        try {
            for (String s : idStrings) {
                idList.add(Integer.parseInt(s));
            }
        } catch (Exception e) {
            // Any parse failure, including a value outside the int range such as "3000000000",
            // becomes KEEP_NUM.
            throw new ApiException(JsonResultEnum.KEEP_NUM);
        }
        return idList;
    }

    /**
     * @Description：成id转换,传入的id为数字类型
     */
    public List<Long> getListForLong(String ids) {
        if (StringUtils.isBlank(ids)) {
            throw new ApiException(JsonResultEnum.PARAMETER_ERROR);
        }
        // Same rules as getList, but the values may go up to the long range.
        String[] idStrings = ids.split(",");
        List<Long> idList = new LinkedList<>();
        try {
            for (String s : idStrings) {
                idList.add(Long.parseLong(s));
            }
        } catch (Exception e) {
            throw new ApiException(JsonResultEnum.KEEP_NUM);
        }
        return idList;
    }

    /**
     * 删除集合里的空值
     *
     * @param oldList
     * @return
     */
    @SuppressWarnings("all")
    public static <T> List<T> removeNull(List<? extends T> oldList) {
        // The list passed in is changed in place, losing every null, and the same instance is
        // returned under an unchecked cast.
        oldList.removeAll(Collections.singleton(null));
        return (List<T>) oldList;
    }

    /**
     * 获取用户的所有上级
     *
     * @param user
     * @return
     */
    public List<Integer> getSuperiorUserId(User user) {
        List<Integer> userIds = new LinkedList<>();
        // userService appends the superiors to userIds. The user's own id is added after them, so
        // the list always ends with the user itself.
        userService.getSuperiorUserId(user, userIds, 0);
        userIds.add(user.getUserId());
        return userIds;
    }

    /**
     * @return void
     * @Description 检查用户下有没有  机构
     */
    public void checkOrganization(Integer userId, Integer organizationId) {
        List<Integer> organizationIds = redisCached.getKeys(userId);
        // An empty or missing Redis list rejects every organization id.
        if (CollectionUtils.isEmpty(organizationIds) || !organizationIds.contains(organizationId)) {
            throw new ApiException(JsonResultEnum.NO_ORGANIZATION_ALLOW);
        }
    }

    /**
     * @return void
     * @Description 检查用户下有没有  机构
     * 检测该用户下是否拥有参数中所有的机构组
     */
    public void checkOrganization(Integer userId, List<Integer> organizationIds) {
        List<Integer> organizationIdList = redisCached.getKeys(userId);
        // An empty organizationIds argument passes, as long as the user has at least one cached
        // organization.
        if (CollectionUtils.isEmpty(organizationIdList) || !organizationIdList.containsAll(organizationIds)) {
            throw new ApiException(JsonResultEnum.NO_ORGANIZATION_ALLOW);
        }
    }

    /**
     * @return void
     * @Description 检查用户是否属于当前用户下的
     */
    public void checkUser(TokenUser tokenUser, Integer userId) {
        // sortUserForMap stores each user's own id with its descendants, so a token user always
        // passes for its own id once the cache is built.
        List<Integer> userIds = UserCached.getAllUserId(tokenUser.getUserId());
        if (CollectionUtils.isEmpty(userIds) || !userIds.contains(userId)) {
            throw new ApiException(JsonResultEnum.USER_NO_BELONG);
        }
    }

    /**
     * @return void
     * @Description 检查用户是否属于当前用户下的
     */
    public void checkUser(TokenUser tokenUser, List<Integer> userId) {
        List<Integer> userIds = UserCached.getAllUserId(tokenUser.getUserId());
        // Every id in the argument must be in the token user's cached list; one missing id rejects
        // the whole call.
        if (CollectionUtils.isEmpty(userIds) || !userIds.containsAll(userId)) {
            throw new ApiException(JsonResultEnum.USER_NO_BELONG);
        }
    }

    /**
     * @return void
     * @Description 向redis中放入数据
     */
    public void insertRedis(List<Integer> upUserIds, List<Integer> organizationIds) {
        // One map is reused for every superior and cleared at the end of each pass.
        Map<String, Object> map = new HashMap<>();
        for (Integer upUserId : upUserIds) {
            List<Integer> userOrganizationIds = new LinkedList<>();
            userOrganizationIds.addAll(organizationIds);
            List<Integer> redisOrganizationIdList = redisCached.getKeys(upUserId);
            List<Integer> userOrganizationIdList = new LinkedList<>();
            if (!CollectionUtils.isEmpty(redisOrganizationIdList)) {
                // Only organization ids not yet cached for this superior are kept. With cached [1,
                // 2] and input [2, 3], the list sent to insertUO is [3].
                userOrganizationIdList = userOrganizationIds.stream().filter(w -> !redisOrganizationIdList.contains(w)).collect(Collectors.toList());
            } else {
                userOrganizationIdList.addAll(userOrganizationIds);
            }
            if (!CollectionUtils.isEmpty(userOrganizationIdList)) {
                map.put("userId", upUserId);
                map.put("list", userOrganizationIdList);
            }
            // The map is non-empty only when something new was found, so insertUO is skipped when
            // the superior already has every id. Redis is then given the whole organizationIds
            // list, not only the new ids.
            if (!map.isEmpty()) {
                userOrganizationService.insertUO(map);
                for (Integer organizationId : organizationIds) {
                    redisCached.add(upUserId, organizationId);
                }
            }
            map.clear();
        }
    }

    /**
     * @return
     * @Description 删除redis中的指定值
     */
    public void delRedis(Integer userId, List<Integer> organizationIds) {
        // A null or empty list changes nothing. Otherwise the database rows are deleted before the
        // Redis entries.
        if (CollectionUtils.isNotEmpty(organizationIds)) {
            Map<String, Object> map = new HashMap<>();
            map.put("userId", userId);
            map.put("list", organizationIds);
            userOrganizationService.delUserIdAndOrganizationId(map);
            redisCached.delete(userId, organizationIds);
        }
    }

    /**
     * @return
     * @Description 将用户按层级放到集合中，从上至下
     */
    public void sortUser(Map<Integer, User> userMap, Integer userId, List<User> userSet) {
        // Depth-first and top-down: a user is added before its subtree. For 1 with children 2 and
        // 3, and 2 with child 4, the result is 1, 2, 4, 3 when the map yields 2 before 3. An id
        // missing from the map adds null.
        userSet.add(userMap.get(userId));
        for (User value : userMap.values()) {
            // Skipping the user itself stops endless recursion for a root whose parentId is its
            // own id. Every parentId must be non-null, or equals throws.
            if (!value.getUserId().equals(userId)) {
                if (value.getParentId().equals(userId)) {
                    sortUser(userMap, value.getUserId(), userSet);
                }
            }
        }
    }

    /**
     * @return
     * @Description 将每个用户的所有下级id放入缓存
     */
    public void sortUserForMap(Map<Integer, User> userMap, List<Integer> userIds) {
        // For each id, only direct children are collected here; deeper levels come from sortUser.
        // For the chain 1→2→3, the cache for 1 receives 2, then 3, then 1 itself.
        for (Integer userId : userIds) {
            List<Integer> userSet = new LinkedList<>();
            for (User value : userMap.values()) {
                if (!value.getUserId().equals(userId)) {
                    if (value.getParentId().equals(userId)) {
                        userSet.add(value.getUserId());
                    }
                }
            }
            if (CollectionUtils.isEmpty(userSet)) {
                // A user with no children still gets its own id cached, which checkUser relies on.
                UserCached.put(userId, userId);
            } else {
                UserCached.putAll(userId, userSet);
                sortUser(userMap, userSet, userId);
                UserCached.put(userId, userId);
            }
        }

    }

    /**
     * 逐层查找userIds的下级用户，并放入uId的缓存中
     *
     * @param userMap
     * @param userIds
     * @param uId
     */
    public void sortUser(Map<Integer, User> userMap, List<Integer> userIds, Integer uId) {
        // Breadth-first: all children of the current level are gathered, added to uId's cache, and
        // used as the next level. Recursion ends at the first level with no children.
        List<Integer> userSet = new LinkedList<>();
        for (Integer userId : userIds) {
            for (User value : userMap.values()) {
                if (!value.getUserId().equals(userId)) {
                    if (value.getParentId().equals(userId)) {
                        userSet.add(value.getUserId());
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(userSet)) {
            UserCached.putAll(uId, userSet);
            sortUser(userMap, userSet, uId);
        }
    }

    /**
     * @return
     * @Description 检查sessionId
     */
    public TokenUser checkSessionId(String sessionId) {
        // A blank id and an unknown session both give LOGIN_EXIT.
        if (StringUtils.isBlank(sessionId)) {
            throw new ApiException(JsonResultEnum.LOGIN_EXIT);
        }
        TokenUser tokenUser = redisCached.getUserInfo(sessionId);
        if (null == tokenUser) {
            throw new ApiException(JsonResultEnum.LOGIN_EXIT);
        }
        return tokenUser;
    }

    /**
     * Excel
     * 将用户数据逐行写入工作表
     *
     * @param wirelessUserExcelDtoList 传入的数据
     * @param sheet                    传入的工作表对象
     */
    public void sxssfWorkInOutStockRecord(List<WirelessUserExcelDto> wirelessUserExcelDtoList, Sheet sheet) {
        // A null or empty list writes nothing and leaves the sheet untouched.
        if (wirelessUserExcelDtoList == null || wirelessUserExcelDtoList.isEmpty()) {
            return;
        }
        try {
            int size = wirelessUserExcelDtoList.size();
            WirelessUserExcelDto wirelessUserExcelDto;
            Row row = null;
            for (int j = 0; j < size; j++) {
                wirelessUserExcelDto = wirelessUserExcelDtoList.get(j);
                // Data starts at row index 1, so row 0 is never written here.
                row = sheet.createRow(j + 1);

                row.createCell(0).setCellValue(wirelessUserExcelDto.getPassword());
                row.createCell(1).setCellValue(wirelessUserExcelDto.getUserName());
                row.createCell(2).setCellValue(wirelessUserExcelDto.getPhone());
                row.createCell(3).setCellValue(wirelessUserExcelDto.getStateType());
                row.createCell(4).setCellValue(wirelessUserExcelDto.getEmailAddress());
            }

        } catch (Exception e) {
            // Any failure while writing a cell becomes FAIL, and the cause is not kept.
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * 获取userId的所以下级userId Set
     *
     * @param userId
     * @return
     */
    public Set<Integer> getAllNextUserId(int userId) {
        // The result always contains userId itself, followed by the ids found level by level.
        Set<Integer> retSet = new HashSet<Integer>();
        List<Integer> paramList = new LinkedList<Integer>() {
            {
                add(userId);
            }
        };
        int loopCount = 0;
        while (true) {
            // At most 30 passes run. Each pass adds one level to retSet and then fetches the next,
            // so a 40-level chain returns userId plus the 29 levels below it.
            if (loopCount == 30) {
                break;
            }
            retSet.addAll(paramList);
            try {
                List<User> subList = userService.getAllNextUserInfo(paramList);
                paramList = new LinkedList<>();
                if (subList != null && !subList.isEmpty()) {
                    for (User user : subList) {
                        paramList.add(user.getUserId());
                    }
                }
            } catch (Exception e) {
                // After a failed query, paramList still holds the same level, so that level is
                // queried again on the next pass until the 30-pass limit.
                log.error("查询用户信息失败：" + ExceptionUtil.getStackStr(e));
            }
            loopCount++;
            // An empty next level ends the walk early.
            if (paramList.isEmpty()) {
                break;
            }
        }
        return retSet;
    }
}
