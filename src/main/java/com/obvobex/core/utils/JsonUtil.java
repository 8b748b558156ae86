package com.obvobex.core.utils;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * JSON 解析
 *
 * Reads the JSON texts the pages and the push service send. Nothing here throws: a missing or
 * unreadable value gives the default.
 */
public class JsonUtil {

    /**
     * Null or unreadable text gives an empty entity.
     */
    public static Entity parseEntity(String json) {
        JSONObject object = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                object = new JSONObject(json);
            } catch (Exception ignored) {
            }
        }
        return new Entity(object != null ? object : new JSONObject());
    }

    /**
     * Reads a JSON array of objects; entries that are not objects are skipped. Null or unreadable
     * text gives an empty list.
     */
    public static List<Entity> parseEntities(String json) {
        List<Entity> entities = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return entities;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    entities.add(new Entity(object));
                }
            }
        } catch (Exception ignored) {
        }
        return entities;
    }

    /**
     * Every top-level key as a string extra, as link and intent extras are read
     * (getStringExtra). Null or unreadable text gives an empty bundle.
     */
    public static Bundle jsonToBundle(String json) {
        Bundle bundle = new Bundle();
        JSONObject object = parseEntity(json).mObject;
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value != null && value != JSONObject.NULL) {
                bundle.putString(key, value.toString());
            }
        }
        return bundle;
    }

    public static class Entity {

        private final JSONObject mObject;

        private Entity(JSONObject object) {
            mObject = object;
        }

        public boolean has(String key) {
            return mObject.has(key) && !mObject.isNull(key);
        }

        /**
         * A missing key gives ""; an array or object value gives its JSON text.
         */
        public String getString(String key) {
            return getString(key, "");
        }

        public String getString(String key, String def) {
            if (!has(key)) {
                return def;
            }
            return mObject.opt(key).toString();
        }

        public int getInt(String key) {
            return mObject.optInt(key, 0);
        }

        public long getLong(String key) {
            return mObject.optLong(key, 0L);
        }

        /**
         * true for a boolean true, "true" (any case) or 1.
         */
        public boolean getBoolean(String key) {
            if (!has(key)) {
                return false;
            }
            String value = mObject.opt(key).toString();
            return "true".equalsIgnoreCase(value) || "1".equals(value);
        }

        /**
         * Every top-level key. Numbers and booleans keep their type, so getInt and getBoolean of
         * the bundle read them; arrays and objects become their JSON text.
         */
        public Bundle getExtra() {
            Bundle bundle = new Bundle();
            Iterator<String> keys = mObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = mObject.opt(key);
                if (value == null || value == JSONObject.NULL) {
                    continue;
                }
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else if (value instanceof Long) {
                    bundle.putLong(key, (Long) value);
                } else if (value instanceof Number) {
                    bundle.putDouble(key, ((Number) value).doubleValue());
                } else {
                    bundle.putString(key, value.toString());
                }
            }
            return bundle;
        }

        @Override
        public String toString() {
            return mObject.toString();
        }
    }
}
