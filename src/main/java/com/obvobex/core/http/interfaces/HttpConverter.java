package com.obvobex.core.http.interfaces;

import java.lang.reflect.Type;

/**
 * 请求数据转换接口
 */
public interface HttpConverter {

    <T> T converterData(Type cls, HttpData data) throws Exception;

}
