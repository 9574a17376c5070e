/*
 * Spring service that maintains links between users and organizations by passing the caller's map
 * or id list unchanged to UserOrganizationMapper. The insert methods let mapper exceptions
 * propagate as they are, while the delete and lookup methods catch any exception, log its message
 * and rethrow ApiException with JsonResultEnum.FAIL.
 */
package com.galravio.obd.service.impl;

import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.mapper.UserOrganizationMapper;
import com.galravio.obd.service.UserOrganizationService;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class UserOrganizationImpl  implements UserOrganizationService {
    private final static Logger log =LoggerFactory.getLogger(UserOrganizationImpl.class);


    @Resource
    private UserOrganizationMapper userOrganizationMapper;
    /**
     * The map keys are read by the mapper's SQL and nothing is checked here, so missing or wrong
     * keys show up only as mapper errors.
     */
    @Override
    public void insertUO(Map<String,Object> map){
        userOrganizationMapper.insertUO(map);
    }
    @Override
    public void insertUOInto(Map<String,Object> map){
        userOrganizationMapper.insertUOInto(map);
    }

    @Override
        public  void deleteByOrganizationId(List<Integer> organizationIds){
        // Catching Exception also wraps runtime data-access errors, so callers always get
        // ApiException FAIL; only the message is logged, not the stack trace.
        try {
            userOrganizationMapper.deleteByOrganizationId(organizationIds);
        } catch (Exception e) {
            log.error("根据组织id删除用户和组织的关系有误:{}",e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
        }

    @Override
    public void deleteById(List<Integer> userIds){
        try {
            userOrganizationMapper.deleteByUserId(userIds);
        } catch (Exception e) {
            log.error("根据用户id删除用户和组织的关系有误:{}",e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }
    /**
     * Returns the mapper's list directly, so whether it is empty or holds duplicates depends on
     * the mapper query.
     */
    @Override
    public List<Integer> selectUserIdByOrganizationId(List<Integer> organizationIds){
       try {
            return userOrganizationMapper.selectUserIdByOrganizationId(organizationIds);
        } catch (Exception e) {
            log.error("根据组织id获取用户id有误:{}",e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

    /**
     * 删除用户和组织的关系
     * @param map
     */
    @Override
  public  void delUserIdAndOrganizationId(Map<String,Object> map){
        try {
            userOrganizationMapper.delUserIdAndOId(map);
        } catch (Exception e) {
            log.error("删除用户和组织的关系{}",e.getMessage());
            throw new ApiException(JsonResultEnum.FAIL);
        }
    }

}
