/*
 * Splits a URL string into the part before the first '?' and a map of URL-decoded query
 * parameters, both held in an Entity. Entity's accessors return an empty string for missing keys
 * and treat "1" or "true" as true.
 */
package com.obvobex.core.utils;

import android.os.Bundle;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询工具类
 *
 * <pre>
 * 解析url及其查询参数
 * </pre>
 */
public class QueryUtil {

    public static Entity parse(String url) {
        Entity entity = new Entity();
        entity.url = url;
        entity.params = new HashMap<>();
        // A null input gives an Entity whose url is null and whose params map is empty.
        if (url == null) return entity;
        url = url.trim();
        // "##" is turned into "&" before splitting, so "p?x=1##y=2" yields x=1 and y=2.
        url = url.replaceAll("##", "&");
        if (url.equals("")) return entity;
        String[] urls = url.split("\\?");
        entity.url = urls[0];
        // Only the text between the first and second '?' is parsed, so "p?a=1?b=2" yields only
        // a=1.
        if (urls.length == 1) return entity;
        urls = urls[1].split("[&]");
        for (String aUrl : urls) {
            int i = aUrl.indexOf("=");
            // Pieces with no '=' or an empty key are skipped. The value keeps any further '='
            // characters, and a repeated key keeps its last value.
            if (i > 0) {
                String value = aUrl.substring(i + 1);
                try {
                    // The one-argument decode turns '+' into a space and %xx escapes into
                    // characters.
                    value = URLDecoder.decode(value);
                } catch (IllegalArgumentException e) {
                    // a malformed escape such as a bare '%' keeps the raw value
                }
                entity.params.put(aUrl.substring(0, i), value);
            }
        }
        return entity;
    }

    public static class Entity {

        private String url;
        private Map<String, String> params;

        public String getUrl() {
            return url;
        }

        public String getParam(String key) {
            if (params != null) {
                String value = params.get(key);
                if (value != null) {
                    return value;
                }
            }
            return "";
        }

        public boolean getBoolean(String key) {
            String value = getParam(key);
            return "1".equals(value) || "true".equals(value);
        }

        /**
         * Copies every parameter into the Bundle as a String extra under the same key.
         */
        public Bundle getBundle() {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                bundle.putString(entry.getKey(), entry.getValue());
            }
            return bundle;
        }

        @Override
        public String toString() {
            return "Entity{" +
                    "url='" + url + '\'' +
                    ", params=" + params +
                    '}';
        }

    }

}
