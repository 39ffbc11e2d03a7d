/*
 * Keeps up to 40 released instances of a class for reuse; obtain returns a pooled one or creates a
 * new one through the no-argument constructor, returning null if that fails. Recycled objects come
 * back unchanged.
 */
package com.qualerix.utils;

import android.util.Pools;

/**
 * 对象池，当频率使用某对象时使用，所谓用来空间换时间
 *
 * @param <T> 类型
 */
public class RKPool<T> {

    private Pools.SimplePool<T> mPools = new Pools.SimplePool<>(40);
    private Class<T> clazz = null;

    public RKPool(Class<T> cls) {
        clazz = cls;
    }

    /**
     * 获取对象，有对象池回收则使用，如果使用完毕，可以收归对象池等待后续使用。
     * @return T对象
     */
    public T obtain() {
        T obj = mPools.acquire();
        if (obj == null) {
            try {
                obj = clazz.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
                return null;
            }
        }
        return obj;
    }

    /**
     * 对象池回收对象
     * @param obj 使用对象
     */
    public void recycle(final T obj) {
        // Releasing an object already in the pool makes Pools.SimplePool throw
        // IllegalStateException.
        if (obj != null) mPools.release(obj);
    }
}
