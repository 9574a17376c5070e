/*
 * Checks an API secret and the caller's IP address against a stored ApiAuth record. The secret is
 * decoded, then looked up through the mapper. A missing secret or a lookup with no match ends in
 * an ApiException. A matched record that has an IP allow-list blocks callers not on it, returning
 * an error result. Otherwise the record is returned as data.
 */
package com.galravio.obd.service.impl;

import com.galravio.obd.common.storage.util.DeEnCode;
import com.galravio.obd.config.exception.ApiException;
import com.galravio.obd.def.entity.ApiAuth;
import com.galravio.obd.global.JsonResult;
import com.galravio.obd.global.JsonResultEnum;
import com.galravio.obd.mapper.ApiAuthMapper;
import com.galravio.obd.service.ApiAuthService;
import com.galravio.obd.utils.IpUtil;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class ApiAuthServiceImpl implements ApiAuthService {

    private static final Logger log = LoggerFactory.getLogger(ApiAuthServiceImpl.class);

    @Resource
    private ApiAuthMapper apiAuthMapper;

    @Override
    public JsonResult loginSecret(HttpServletRequest request, String key) throws Exception {
        JsonResult result = new JsonResult(JsonResultEnum.SUCCESS);
        // StringUtils.isEmpty treats both null and "" as missing, so neither reaches decode or the
        // mapper.
        if (StringUtils.isEmpty(key)) {
            throw new ApiException(JsonResultEnum.REQUEST_PARAM_NULL);
        }
        // The lookup uses the decoded value, not the raw key as received.
        String encode = DeEnCode.decode(key);
        ApiAuth apiAuth = apiAuthMapper.loginSecret(Map.of("apiSecret",encode));
        if (apiAuth == null) {
            throw new ApiException(JsonResultEnum.NOT_AUTH);
        }
        //校验ip
        String ipAdress = IpUtil.getIpAddr(request);
        String authIpAddress = apiAuth.getIpAddress();
        // A null or empty ipAddress on the record means no IP restriction.
        if (authIpAddress != null && !authIpAddress.isEmpty()) {
            // The allow-list is comma-separated and each entry must equal the caller IP exactly,
            // since no entry is trimmed.
            String[] ipArr = authIpAddress.split(",");
            List<String> list = List.of(ipArr);
            // A rejected IP comes back as a normal return carrying the error code and message, not
            // as an exception.
            if (!list.contains(ipAdress)) {
                result.setCode(JsonResultEnum.NOT_IP_ADDRESS_AUTH_EXPIRE.getCode());
                result.setMsg(JsonResultEnum.NOT_IP_ADDRESS_AUTH_EXPIRE.getMsg());
                return result;
            }
        }
        result.setMsg("请求成功");
        result.setData(apiAuth);
        return result;
    }
}
