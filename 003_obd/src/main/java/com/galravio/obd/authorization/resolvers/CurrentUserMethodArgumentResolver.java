/*
 * Fills controller method arguments with the TokenUser stored on the current request. A parameter
 * is resolved when it is annotated @CurrentUser or when its declared type can hold a TokenUser.
 * The value comes from the request-scoped attribute REQUEST_CURRENT_USER, which something earlier
 * in the same request must have set.
 */
package com.galravio.obd.authorization.resolvers;

import com.galravio.obd.authorization.annotation.CurrentUser;
import com.galravio.obd.def.dto.TokenUser;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class CurrentUserMethodArgumentResolver<T> implements HandlerMethodArgumentResolver {
    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // The check runs from the parameter type toward TokenUser, so a parameter declared as
        // TokenUser or as any supertype of it, including Object, is matched even without the
        // annotation.
        return parameter.getParameterType().isAssignableFrom(TokenUser.class) || parameter.hasParameterAnnotation(CurrentUser.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
                                  NativeWebRequest webRequest, WebDataBinderFactory binderFactory) throws Exception {
        // If the attribute was never set, the argument is null. If an object of another type was
        // stored under this name, the cast throws ClassCastException.
        TokenUser userModel = (TokenUser) webRequest.getAttribute("REQUEST_CURRENT_USER", RequestAttributes.SCOPE_REQUEST);
        return userModel;
    }
}
