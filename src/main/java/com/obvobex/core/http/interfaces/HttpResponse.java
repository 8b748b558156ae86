package com.obvobex.core.http.interfaces;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Read-only view of a response, whether from the network or rebuilt from cache.
 */
public interface HttpResponse {

    /**
     * 获取响应体的字节数据
     *
     * @return
     */
    byte[] getBody();

    /**
     * 获取响应体的字符串
     *
     * @return
     */
    String getBodyString();

    /**
     * 获取响应体Json对象
     *
     * @return
     */
    JSONObject getBodyJson();

    /**
     * 获取返回的目标对象
     *
     * @return
     * @throws Exception
     */
    <T> T getBodyObject(Type cls) throws Exception;

    /**
     * 获取响应时间
     *
     * @return
     */
    long getResponseTime();

    /**
     * 获取连接状态码
     *
     * @return
     */
    int getStatusCode();

    /**
     * 获取连接头数据
     *
     * @return
     */
    Map<String, String> getHeaders();

    /**
     * 获取错误列表
     *
     * @return
     */
    List<Exception> getErrors();
}
