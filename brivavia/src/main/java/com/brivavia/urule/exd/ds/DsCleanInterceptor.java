/*
 * Resets the data source selection in DataSourceContextHolder once Spring finishes each web
 * request, so the next request does not inherit it.
 */
package com.brivavia.urule.exd.ds;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

public class DsCleanInterceptor implements HandlerInterceptor {

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // Spring calls this even when the handler threw and ex is non-null, so failed requests are
        // also reset.
        DataSourceContextHolder.clearDataSource();
    }
}
