/*
 * Declares one routed remote call that takes log text and returns a String result.
 */
package errorlog;

import annotation.Route;

/**
 * 服务列表
 */
public interface ErrorLogService {

    @Route(value = "alipay.security.errorLog.collect")
    String collectErrorLog(String logInfo);

}
