/*
 * Turns calls on an annotated interface into HttpCallable objects through a JDK dynamic proxy.
 * asInterface binds a handler to one HttpServer; each proxied call enters invoke, which checks the
 * return type and asks createBuilder for a builder. createBuilder starts from the server's build
 * with the MPath value, applies method annotations, then the key=value entries of MParams,
 * MHeaders and MTags, and last the maps getMethodParameters collects from annotated arguments.
 */
package com.obvobex.core.http.handler;

import com.obvobex.core.http.HttpBuilder;
import com.obvobex.core.http.HttpCallable;
import com.obvobex.core.http.HttpServer;
import com.obvobex.core.http.annotations.method.MDebug;
import com.obvobex.core.http.annotations.method.MEncode;
import com.obvobex.core.http.annotations.method.MHeaders;
import com.obvobex.core.http.annotations.method.MJson;
import com.obvobex.core.http.annotations.method.MMethod;
import com.obvobex.core.http.annotations.method.MMock;
import com.obvobex.core.http.annotations.method.MParams;
import com.obvobex.core.http.annotations.method.MPath;
import com.obvobex.core.http.annotations.method.MTags;
import com.obvobex.core.http.annotations.method.MTimeout;
import com.obvobex.core.http.annotations.parameter.Key;
import com.obvobex.core.http.annotations.parameter.KeyFile;
import com.obvobex.core.http.annotations.parameter.KeyHeader;
import com.obvobex.core.http.annotations.parameter.KeyMap;
import com.obvobex.core.http.annotations.parameter.KeyTag;
import com.obvobex.core.http.model.FileBody;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * 类说明：将注解描述的接口代理为HttpCallable请求
 */
public class HttpProxyHandler implements InvocationHandler {

    /**
     * Returns null rather than throwing when proxy creation fails, for example when clazz is not
     * an interface, so callers must check the result.
     */
    public static <T> T asInterface(HttpServer server, Class<T> clazz) {
        try {
            return (T) Proxy.newProxyInstance(clazz.getClassLoader(), new Class[]{clazz}, new HttpProxyHandler(server));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Source of every builder; the proxy keeps this one server for its lifetime.
     */
    private final HttpServer protocolServer;

    private HttpProxyHandler(HttpServer server) {
        this.protocolServer = server;
    }

    /**
     * Proxy also routes hashCode, equals and toString here, and their return types fail this
     * check. Each call wraps a fresh builder, so no request state carries between calls.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getReturnType() != HttpCallable.class) {
            throw new IllegalArgumentException("HttpServer asInterface method return type must HttpCallable");
        }
        HttpBuilder builder = createBuilder(method, args);
        return new HttpCallable(builder);
    }

    /**
     * The path must come first because the server creates the builder from it; argument values are
     * applied after the static annotation values.
     */
    private HttpBuilder createBuilder(Method method, Object[] args) {

        // 0.初始化数据
        MPath mPath = method.getAnnotation(MPath.class);
        String path = "";
        if (mPath != null) {
            path = mPath.value();
        }
        HttpBuilder builder = protocolServer.build(path);

        // 1.处理方法上的注解
        MMock mMock = method.getAnnotation(MMock.class);
        // Each method annotation is optional; when absent the builder keeps whatever the server
        // gave it.
        if (mMock != null) {
            builder.mock(mMock.value());
        }
        MMethod mMethod = method.getAnnotation(MMethod.class);
        if (mMethod != null) {
            builder.method(mMethod.value());
        }
        MTimeout mTimeout = method.getAnnotation(MTimeout.class);
        if (mTimeout != null) {
            builder.timeout(mTimeout.value());
        }
        MJson mJson = method.getAnnotation(MJson.class);
        if (mJson != null) {
            builder.json(mJson.value());
        }
        MDebug mDebug = method.getAnnotation(MDebug.class);
        if (mDebug != null) {
            builder.debug(mDebug.value());
        }
        MEncode mEncode = method.getAnnotation(MEncode.class);
        if (mEncode != null) {
            builder.encode(mEncode.value());
        }


        // 2.处理静态参数
        String[] paramsArray = new String[0];
        MParams mParams = method.getAnnotation(MParams.class);
        if (mParams != null) {
            paramsArray = mParams.value();
        }
        // Each entry is split on '=': "page=1" gives param page with value 1, "a=b=c" keeps only a
        // and b, and "flag" or "k=" yields one part and is skipped.
        int size = paramsArray.length;
        for (int i = 0; i < size; i++) {
            String[] kv = paramsArray[i].split("=");
            if (kv.length < 2) continue;
            builder.param(kv[0], kv[1]);
        }

        // 3.处理静态Header
        String[] headersArray = new String[0];
        MHeaders mHeaders = method.getAnnotation(MHeaders.class);
        if (mHeaders != null) {
            headersArray = mHeaders.value();
        }
        int length = headersArray.length;
        for (int i = 0; i < length; i++) {
            String[] kv = headersArray[i].split("=");
            if (kv.length < 2) continue;
            builder.header(kv[0], kv[1]);
        }

        // 4.处理静态Tags
        String[] tagsArray = new String[0];
        MTags mTags = method.getAnnotation(MTags.class);
        if (mTags != null) {
            tagsArray = mTags.value();
        }
        // Tags use the same split, so each static tag value stays a String, unlike the objects
        // KeyTag arguments supply.
        int tagsSize = tagsArray.length;
        for (int i = 0; i < tagsSize; i++) {
            String[] kv = tagsArray[i].split("=");
            if (kv.length < 2) continue;
            builder.tag(kv[0], kv[1]);
        }

        // 5.处理方法参数
        Four<Map<String, Object>, Map<String, String>, Map<String, String>, Map<String, FileBody>> four = getMethodParameters(method, args);

        // Null only for a method with no parameters; otherwise all four maps are non-null,
        // possibly empty, and passed in full.
        if (four != null) {
            builder.tags(four.getTags()).params(four.getParams()).headers(four.getHeaders()).files(four.getFiles());
        }
        return builder;
    }

    /**
     * Walks parameters in declaration order and sorts each non-null argument into one of four maps
     * by its annotations; a later parameter with the same key replaces an earlier entry.
     */
    private Four<Map<String, Object>, Map<String, String>, Map<String, String>, Map<String, FileBody>> getMethodParameters(Method method, Object[] args) {
        Annotation[][] annotations = method.getParameterAnnotations();
        // There is one entry per parameter, so this catches no-argument methods, for which the
        // proxy passes args as null.
        if (annotations == null || annotations.length == 0) {
            return null;
        }
        Map<String, Object> tags = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        Map<String, String> headers = new HashMap<>();
        Map<String, FileBody> files = new HashMap<>();
        int size = annotations.length;
        for (int i = 0; i < size; i++) {
            // Null arguments add nothing, so passing null leaves that value out of the request.
            if (args[i] == null) {
                continue;
            }
            int length = annotations[i].length;
            for (int j = 0; j < length; j++) {
                Annotation annotation = annotations[i][j];

                // 1.请求参数赋值
                if (annotation instanceof Key) {
                    // String concatenation turns the argument into text through toString, so
                    // Integer 5 becomes "5".
                    params.put(((Key) annotation).value(), "" + args[i]);
                    continue;
                }

                // 2.设置请求Header
                if (annotation instanceof KeyHeader) {
                    headers.put(((KeyHeader) annotation).value(), "" + args[i]);
                    continue;
                }

                // 3.设置请求Tag
                if (annotation instanceof KeyTag) {
                    // Tags keep the argument object itself rather than its text.
                    tags.put(((KeyTag) annotation).value(), args[i]);
                    continue;
                }

                // 4.进行请求参数赋值
                if (annotation instanceof KeyMap) {
                    // A KeyMap argument that is not a Map is silently ignored.
                    if (!(args[i] instanceof Map)) {
                        continue;
                    }
                    KeyMap keyMap = (KeyMap) annotation;
                    Map<?, ?> map = (Map<?, ?>) args[i];
                    String newKey = keyMap.value();
                    for (Map.Entry entry : map.entrySet()) {
                        // An empty name uses map keys as they are; with name filter, entry name=x
                        // becomes param filter[name] with value x.
                        if (newKey.equals("")) {
                            params.put("" + entry.getKey(), "" + entry.getValue());
                        } else {
                            params.put(newKey + "[" + entry.getKey() + "]", "" + entry.getValue());
                        }
                    }
                    continue;
                }

                // 5.处理文件
                if (annotation instanceof KeyFile) {
                    KeyFile keyFile = (KeyFile) annotation;
                    // Only FileBody and File arguments are accepted; a File is wrapped in a new
                    // FileBody, other types are ignored.
                    if (args[i] instanceof FileBody) {
                        files.put(keyFile.value(), (FileBody) args[i]);
                    } else if (args[i] instanceof File) {
                        files.put(keyFile.value(), new FileBody((File) args[i]));
                    }
                    continue;
                }
            }
        }
        return new Four<>(tags, params, headers, files);
    }

    /**
     * Returns the four collected maps together, in the order tags, params, headers, files.
     */
    private static class Four<A, B, C, D> {
        private A tags;
        private B params;
        private C headers;
        private D files;

        private Four(A a, B b, C c, D d) {
            tags = a;
            params = b;
            headers = c;
            files = d;
        }

        private A getTags() {
            return tags;
        }

        private B getParams() {
            return params;
        }

        private C getHeaders() {
            return headers;
        }

        private D getFiles() {
            return files;
        }
    }
}
