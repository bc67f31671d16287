/*
 * Decorates another thread factory, the Executors default unless one is supplied, so that the
 * threads it creates carry a pool prefix in their names.
 */
package com.talrelia.ckubt.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 线程创建类，修改线程默认name
 *
 */
public class NamedThreadFactory implements ThreadFactory {

    private ThreadFactory factory;
    private String poolPrefix;

    /**
     * 初始化线程工厂
     *
     * @param poolPrefix 线程前缀name
     */
    public NamedThreadFactory(String poolPrefix) {
        this.poolPrefix = poolPrefix;
        this.factory = Executors.defaultThreadFactory();
    }

    /**
     * 初始化线程工厂
     *
     * @param poolPrefix 线程前缀name
     * @param factory    底层线程工厂
     */
    public NamedThreadFactory(String poolPrefix, ThreadFactory factory) {
        this.poolPrefix = poolPrefix;
        this.factory = factory;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = factory.newThread(r);
        // Names that already start with the prefix are kept. Others become prefix_id: with prefix
        // "ubt", a default thread of id 42 is renamed "ubt_42".
        if (!t.getName().startsWith(poolPrefix)) {
            t.setName(poolPrefix + "_" + t.getId());
        }
        return t;
    }

    public String getPoolPrefix() {
        return poolPrefix;
    }
}
