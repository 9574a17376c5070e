/*
 * Manages the organization tree and who may see it: it creates, renames, deletes and reassigns
 * organizations, builds nested display trees, and walks parent-child links to gather descendant
 * ids. Access is checked against per-user organization id lists held in RedisCached, keyed by user
 * id, or through UserCommon.checkOrganization. Additions write both the database link table and
 * those Redis lists, and reassignments update the Redis lists through UserCommon, so later checks
 * see the change. Renames also patch the organization name held on cached Vehicle objects. Tree
 * walks either recurse per node through the mapper or, in getGroupIdsByParentId, query one level
 * at a time with an iteration cap.
 */
package com.galravio.obd.service.impl;

import com.alibaba.fastjson.JSON;
import com.galravio.consumerQ.Until.ExceptionUntil;
import com.galravio.obd.cached.RedisCached;
import com.galravio.obd.cached.local.UserCached;
import com.galravio.obd.cached.local.VehicleCached;
import com.galravio.obd.commonTool.UserCommon;
import com.galravio.obd.commonTool.VehicleCommon;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.dto.TokenUser;
import com.galravio.obd.def.entity.Organization;
import com.galravio.obd.def.entity.User;
import com.galravio.obd.def.entity.Vehicle;
import com.galravio.obd.def.vo.OrganizationDisplayVo;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.mapper.OrganizationMapper;
import com.galravio.obd.mapper.UserMapper;
import com.galravio.obd.mapper.VehicleMapper;
import com.galravio.obd.service.OrganizationService;
import com.galravio.obd.service.UserOrganizationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class OrganizationServiceImpl implements OrganizationService {

    private final static Logger log = LoggerFactory.getLogger(OrganizationServiceImpl.class);

    @Resource
    private OrganizationMapper organizationMapper;
    @Resource
    private UserCommon userCommon;
    @Resource
    private VehicleCommon vehicleCommon;
    @Resource
    private RedisCached redisCached;
    @Resource
    private UserOrganizationService userOrganizationService;
    @Resource
    private UserMapper userMapper;
    @Resource
    private VehicleMapper vehicleMapper;


    @Override
    public void deleteOrganization(TokenUser tokenUser, List<Integer> ids) {
        // Vehicles are detached from the organizations for any authorized caller. The organization
        // rows themselves are deleted only when the caller's parent id is 0.
        userCommon.checkOrganization(tokenUser.getUserId(), ids);
        vehicleCommon.deleteOrganizationId(ids, tokenUser);
        if (tokenUser.getParentId() == 0) {
            organizationMapper.deleteOrganization(ids);
        }
    }

    @Override
    public Organization addOrganization(TokenUser tokenUser, Organization organization) {

        List<Integer> organizationIds = redisCached.getKeys(tokenUser.getUserId());
        // A parent id of 0 skips this check, so a root-level organization can be created. Any
        // other parent must be in the caller's Redis list.
        if (organization.getParentId() != 0) {
            if (CollectionUtils.isEmpty(organizationIds) || !organizationIds.contains(organization.getParentId())) {
                throw new ApiException(JsonResultEnum.NO_ORGANIZATION_ALLOW);
            }
        }

        // Name uniqueness is checked only among organizations the caller can already see; with an
        // empty list the check is skipped.
        if (!CollectionUtils.isEmpty(organizationIds) && organizationMapper.selectOrganizationByNameList(organization.getOrganizationName(), organizationIds) > 0) {
            throw new ApiException(JsonResultEnum.USERNAME_HAVING);
        }

        User user = userMapper.getUserMessage(tokenUser.getUserId());

        int addSum = organizationMapper.addOrganization(organization);
        // A non-positive insert count falls through to ADD_ORGANIZATION_ERROR.
        if (addSum > 0) {
            List<Integer> userIds = userCommon.getSuperiorUserId(user);
            // The set removes duplicate superior ids, so each user gets one link row and one Redis
            // entry for the organization id read back from the organization object.
            Set<Integer> setting = new HashSet<>(userIds);

            if (!CollectionUtils.isEmpty(setting)) {
                Map<String, Object> map = new HashMap<>();
                map.put("list", new LinkedList<>(setting));
                map.put("organizationId", organization.getOrganizationId());

                userOrganizationService.insertUOInto(map);
                for (Integer userId : setting) {
                    redisCached.add(userId, organization.getOrganizationId());
                }

            }
            return organization;
        }
        throw new ApiException(JsonResultEnum.ADD_ORGANIZATION_ERROR);
    }

    @Override
    public void updateOrganization(TokenUser tokenUser, Organization organization) {
        // Renaming needs access to the organization and a name not used by another organization
        // id; both are checked before any write.
        userCommon.checkOrganization(tokenUser.getUserId(), organization.getOrganizationId());
        if (organizationMapper.selectOrganizationByName(organization.getOrganizationName(), organization.getOrganizationId()) > 0) {
            throw new ApiException(JsonResultEnum.USERNAME_HAVING);
        }
        try {
            organizationMapper.updateOrganization(organization);
            List<Long> vehicleIds = vehicleMapper.getVehicleIdByOrganizationId(organization.getOrganizationId());
            // Cached Vehicle objects carry the organization name, so each vehicle under this
            // organization is read from VehicleCached, updated and put back to match the database.
            if (CollectionUtils.isNotEmpty(vehicleIds)) {
                for (Long vehicleId : vehicleIds) {
                    Vehicle vehicle = VehicleCached.get(vehicleId);
                    vehicle.setOrganizationName(organization.getOrganizationName());
                    VehicleCached.put(vehicle);
                }
            }
        } catch (Exception e) {
            log.error("修改组织用户信息有误：", organization, ExceptionUntil.getErrorStr(e));
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * Mapper failures here and in the other plain lookups below are logged and turned into a FAIL
     * ApiException.
     */
    @Override
    public List<OrganizationDisplayVo> getOrganizationDisplay(Integer organizationId) {
        try {
            return organizationMapper.selectAllOrganizationDisplay(organizationId);
        } catch (Exception e) {
            log.error("根据组织id获取下级的组织信息有误：", organizationId, e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    @Override
    public Organization getOrganizationById(TokenUser tokenUser, Integer organizationId) {

        List<Integer> organizationIds = redisCached.getKeys(tokenUser.getUserId());
        // Reading is allowed only for ids in the caller's Redis list; any other id gets
        // NO_ALLOW_CHECK_ORGANIZATION.
        if (!CollectionUtils.isEmpty(organizationIds) && organizationIds.contains(organizationId)) {
            return organizationMapper.selectOrganizationById(organizationId);
        }
        throw new ApiException(JsonResultEnum.NO_ALLOW_CHECK_ORGANIZATION);
    }

    @Override
    public List<Integer> selectOrganizationId(Integer organizationId) {

        try {
            return organizationMapper.selectOrganizationId(organizationId);
        } catch (Exception e) {
            log.error("根据组织id获取下级的id有误：", organizationId, e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * Expands each node recursively. It fetches the direct children, attaches a copy as children
     * and expands those, then sets the node's sum to the children's sums plus the child count.
     * With leaf sums of 0, a node whose children are B (with one child) and C (with none) gets 1 +
     * 0 + 2 = 3. Nodes without children keep their sum unchanged, and every node's name is set to
     * the fixed label.
     */
    @Override
    public void selectOrganizationDisplay(List<OrganizationDisplayVo> organizationDisplayList) {

        if (!organizationDisplayList.isEmpty()) {

            for (OrganizationDisplayVo organizationDisplay : organizationDisplayList) {

                List<OrganizationDisplayVo> organizationDisplayList1 = this.getOrganizationDisplay(organizationDisplay.getOrganizationId());
                organizationDisplay.setName("组织");
                if (!organizationDisplayList1.isEmpty()) {
                    List<OrganizationDisplayVo> newOrganizationDisplayList = new LinkedList<>();
                    newOrganizationDisplayList.addAll(organizationDisplayList1);
                    organizationDisplay.setChildren(newOrganizationDisplayList);
                    selectOrganizationDisplay(newOrganizationDisplayList);
                    int sum = 0;
                    for (OrganizationDisplayVo child : organizationDisplay.getChildren()) {
                        sum += child.getSum();
                    }
                    organizationDisplay.setSum(sum + organizationDisplay.getChildren().size());
                }
            }
        }
    }

    /**
     * Collects every descendant id of the given ids into organizations, depth first. Each level is
     * appended before the method recurses into it, and the recursion ends on a level with no
     * children.
     */
    @Override
    public void getOrganizationId(List<Integer> organizationList, List<Integer> organizations) {
        if (!organizationList.isEmpty()) {
            for (Integer organizationId : organizationList) {
                List<Integer> organizationList1 = selectOrganizationId(organizationId);
                if (!organizationList1.isEmpty()) {
                    organizations.addAll(organizationList1);
                    getOrganizationId(organizationList1, organizations);
                }
            }
        }

    }

    @Override
    public List<Organization> getOrganizationById(List<Integer> organizationIds) {
        try {
            return organizationMapper.selectAllOrganizationById(organizationIds);
        } catch (Exception e) {
            log.error("根据组织id获取组织信息有误：", organizationIds, e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * The caller must own every requested organization. The target user's Redis list then decides
     * the branch. A non-empty list sharing none of the ids is rejected. A list holding all of them
     * has its other ids passed to delRedis. Otherwise, if the target is among the caller's
     * subordinate users, each superior of the target is checked: the requested ids missing from
     * that superior's list are passed to insertRedis along with the superior id list. Example:
     * requested ids 1 and 2, with the target holding 2 and 3, fail the first two tests and reach
     * the subordinate branch.
     */
    @Override
    public void moveOrganization(TokenUser tokenUser, String organizationIds, Integer userId) {
        List<Integer> organizationIdList = userCommon.getList(organizationIds);
        List<Integer> subUserIds = UserCached.getAllUserId(tokenUser.getUserId());
        List<Integer> myOrganizationIds = redisCached.getKeys(tokenUser.getUserId());
        if (!CollectionUtils.isEmpty(myOrganizationIds) && myOrganizationIds.containsAll(organizationIdList)) {
            List<Integer> userOrganizationIds = redisCached.getKeys(userId);
            if (!CollectionUtils.isEmpty(userOrganizationIds) && Collections.disjoint(userOrganizationIds, organizationIdList)) {
                throw new ApiException(JsonResultEnum.USER_HAVA_ORGANIZATION);
            } else if (CollectionUtils.isNotEmpty(userOrganizationIds) && userOrganizationIds.containsAll(organizationIdList)) {

                List<Integer> removeOIds = userOrganizationIds.stream().filter(o -> !organizationIdList.contains(o)).collect(Collectors.toList());
                userCommon.delRedis(userId, removeOIds);

            } else if (!CollectionUtils.isEmpty(subUserIds) && subUserIds.contains(userId)) {
                User user = userMapper.getUserMessage(userId);
                List<Integer> userIds = userCommon.getSuperiorUserId(user);
                for (Integer id : userIds) {
                    List<Integer> organizationId = redisCached.getKeys(id);
                    List<Integer> organizationIdsList = new LinkedList<>();
                    if (CollectionUtils.isNotEmpty(organizationId)) {
                        organizationIdsList = organizationIdList.stream().filter(w -> !organizationId.contains(w)).collect(Collectors.toList());
                    } else {
                        organizationIdsList.addAll(organizationIdList);
                    }
                    userCommon.insertRedis(userIds, organizationIdsList);
                }
            } else {
                // A target that neither holds the ids nor sits under the caller is refused with
                // NO_BELONG.
                throw new ApiException(JsonResultEnum.NO_BELONG);
            }
        } else {
            throw new ApiException(JsonResultEnum.NO_ORGANIZATION_ALLOW);
        }
    }

    @Override
    public Map<Integer, String> getOrganizationNameMap(List<Integer> oidList) {
        // Returns an empty map when nothing is found; if an id appears twice, the later name wins.
        Map<Integer, String> nameMap = new HashMap<>();
        List<Organization> organizationList = organizationMapper.selectOrganizationNameById(oidList);
        if (organizationList != null && !organizationList.isEmpty()) {
            nameMap = organizationList.stream().collect(Collectors.toMap(Organization::getOrganizationId, Organization::getOrganizationName,
                    (a, b) -> b));
        }
        return nameMap;
    }

    /**
     * Returns groupId together with all its descendants, without null or 0. The ids are
     * deduplicated through a set, so their order is not kept. Example: group 5 with children 7 and
     * 8 yields 5, 7 and 8 in any order.
     */
    @Override
    public List<Integer> getAllSubGroupId(int groupId) throws Exception {
        Set<Integer> retSet = new HashSet<>();
        List<Integer> paramList = new LinkedList<>();
        paramList.add(groupId);
        List<Integer> retList = getGroupIdsByParentId(paramList);
        if (retList != null) {
            for (Integer gId : retList) {
                if (gId != null && !gId.equals(0)) {
                    retSet.add(gId);
                }
            }
        }
        return new LinkedList<>(retSet);
    }

    /**
     * Walks the tree breadth first. The result starts with the input ids; each pass replaces list
     * with the next level's child ids and appends them, and the walk stops when a level comes back
     * empty.
     */
    public List<Integer> getGroupIdsByParentId(List<Integer> list) throws Exception {
        List<Integer> returnList = new ArrayList<>();
        returnList.addAll(list);

        int MAX_LOOP_GROUP = 10;
        int loopCount = 0;
        while (!list.isEmpty()) {
            list = organizationMapper.getSubGroupByGroupList(list);
            returnList.addAll(list);

            // 避免组织关系异常,出现死循环
            loopCount++;
            // The counter caps the walk at 11 level queries, so a cycle in parent links cannot
            // loop forever. The partial result is still returned after logging.
            if (loopCount > MAX_LOOP_GROUP) {
                log.error("getGroupIdsByParentId MAX_LOOP_USER error:" + JSON.toJSONString(list));
                break;
            }

        }
        return returnList;
    }
}
