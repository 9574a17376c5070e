/*
 * Hooks the login check into Spring MVC. It registers the injected interceptor bean and adds a
 * resolver, so handler parameters can receive the user the interceptor stored on the request.
 */
package com.galravio.obd.config;

import com.galravio.obd.authorization.interceptor.AuthorizationInterceptor;
import com.galravio.obd.authorization.resolvers.CurrentUserMethodArgumentResolver;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 注册登录校验拦截器与当前用户参数解析器
 */
@Configuration
public class WebMvcConfig implements WebMvcConfigurer {

    @Resource
    private AuthorizationInterceptor authorizationInterceptor;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so every request passes through preHandle.
        registry.addInterceptor(authorizationInterceptor);
    }

    @Override
    public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
        // Created with new, not injected, so the resolver receives no Spring wiring.
        resolvers.add(new CurrentUserMethodArgumentResolver<>());
    }
}
