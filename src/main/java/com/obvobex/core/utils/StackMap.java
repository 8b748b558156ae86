/*
 * A map that also keeps its keys in a list ordered by most recent put, so entries can be read by
 * position or removed oldest first. Both collections must always change together.
 */
package com.obvobex.core.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 顺序容器
 *
 * @param <K>
 * @param <V>
 */
public class StackMap<K, V> {
    private List<K> mKeyList = new ArrayList<>();
    private Map<K, V> mMap = new HashMap<>();

    public StackMap() {
    }

    /**
     * 获取容器大小
     */
    public int size() {
        return mKeyList.size();
    }

    /**
     * 根据下标取
     *
     * @param index
     * @return
     */
    public V getByIndex(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size minus 1.
        K key = mKeyList.get(index);
        return mMap.get(key);
    }

    /**
     * 容器是否为空
     */
    public boolean isEmpty() {
        return mKeyList.isEmpty();
    }

    /**
     * 容器是否包含此key
     */
    public boolean containsKey(K key) {
        // Scans the key list linearly instead of using the hash map.
        return mKeyList.contains(key);
    }

    /**
     * 通过key获取值
     */
    public V get(K key) {
        return mMap.get(key);
    }

    /**
     * 放入
     */
    public V put(K key, V value) {
        // Removing the key first moves an existing key to the end. After put(a), put(b), put(a)
        // the order is b, a, and shift returns b's value. Returns the previous value, or null if
        // there was none.
        mKeyList.remove(key);
        mKeyList.add(key);
        return mMap.put(key, value);
    }

    /**
     * 删除
     */
    public V remove(K key) {
        mKeyList.remove(key);
        return mMap.remove(key);
    }

    /**
     * 移除并返回最早放入的值
     */
    public V shift() {
        if (mKeyList.size() > 0) {
            K key = mKeyList.remove(0);
            return mMap.remove(key);
        }

        // Returns null on an empty container, which looks the same as a stored null value.
        return null;
    }

    /**
     * 清空
     */
    public void clear() {
        mKeyList.clear();
        mMap.clear();
    }
}
