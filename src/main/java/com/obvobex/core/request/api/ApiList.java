package com.obvobex.core.request.api;

import com.obvobex.core.http.HttpCallable;
import com.obvobex.core.http.annotations.method.MEncode;
import com.obvobex.core.http.annotations.method.MMethod;
import com.obvobex.core.http.annotations.method.MMock;
import com.obvobex.core.http.annotations.method.MPath;
import com.obvobex.core.http.annotations.parameter.Key;
import com.obvobex.core.http.model.Method;

/**
 * @apiNote 接口列表
 */
public interface ApiList {

    /**
     * 获取启动配置
     *
     * @return HttpCallable
     */
    @MEncode
    @MMock("assets://mock/platform-start.json")
    @MMethod(Method.GET)
    @MPath("/api/platform/start")
    HttpCallable getStartConfig();


    /**
     * 获取离线资源包
     * @return HttpCallable
     */
    @MEncode
    @MMock("assets://mock/offline-start.json")
    @MMethod(Method.GET)
    @MPath("/offline/list")
    HttpCallable getOfflineList();

    /**
     * 获取应用列表
     *
     * @return HttpCallable
     */
    @MEncode
    @MMethod(Method.GET)
    @MPath("/api/user/app-list")
    HttpCallable getAppList(@Key("page") int pageIndex, @Key("size") int pageSize);

    /**
     * 获取交易记录
     *
     * @return HttpCallable
     */
    @MEncode
    @MMethod(Method.GET)
    @MPath("/api/user/trade/list")
    HttpCallable getTradeList();

    /**
     * 获取首页数据
     *
     * @return HttpCallable
     */
    @MEncode
    @MMock("assets://mock/polydata-home.json")
    @MMethod(Method.GET)
    @MPath("/polydata/home")
    HttpCallable getHomeData();

    /**
     * 获取资源数据
     *
     * @param group 分组
     * @return HttpCallable
     */
    @MEncode
    @MMethod(Method.GET)
    @MPath("/polydata/resource")
    HttpCallable getResourceData(@Key("group") String group);

    /**
     * 获取分类列表
     *
     * @return HttpCallable
     */
    @MEncode
    @MMethod(Method.GET)
    @MPath("/polydata/category/list")
    HttpCallable getCategoryList();

    /**
     * 获取分类应用列表
     * @return HttpCallable
     */
    @MEncode
    @MMethod(Method.GET)
    @MPath("/polydata/category/apps")
    HttpCallable getCategoryApps(@Key("category") String category, @Key("page") int page, @Key("size") int size);

}
