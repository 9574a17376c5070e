/*
 * Picks a client address from a request's forwarding header, or else from the socket peer.
 */
package com.galravio.obd.utils;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;

public class IpUtil {

    /**
     * 客户端地址：X-Forwarded-For 的第一项，否则 remoteAddr
     */
    public static String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(ip)) {
            // For a header "a, b" this returns "a".
            return ip.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }
}
