/*
 * Runs before every request; handlers that are not controller methods pass with no check.
 */
package com.galravio.obd.authorization.interceptor;

import com.galravio.obd.authorization.annotation.Authorization;
import com.galravio.obd.authorization.annotation.Clear;
import com.galravio.obd.commonTool.UserCommon;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 登录校验：类或方法标注@Authorization且方法未标注@Clear时，按请求头sessionId取出登录用户，
 * 存入请求属性REQUEST_CURRENT_USER，供CurrentUserMethodArgumentResolver注入
 */
@Component
public class AuthorizationInterceptor implements HandlerInterceptor {

    @Resource
    private UserCommon userCommon;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod method = (HandlerMethod) handler;
        // An annotation on either the controller class or the method guards it; only a
        // method-level @Clear exempts it, and @Clear on the class is not consulted.
        boolean guarded = method.getBeanType().isAnnotationPresent(Authorization.class)
                || method.hasMethodAnnotation(Authorization.class);
        if (guarded && !method.hasMethodAnnotation(Clear.class)) {
            request.setAttribute("REQUEST_CURRENT_USER", userCommon.checkSessionId(request.getHeader("sessionId")));
        }
        // Nothing here blocks the request or writes a response, so how checkSessionId treats a
        // missing or bad header decides the outcome.
        return true;
    }
}
