/*
 * Base for home-page message requests that a queue can order by priority and tell apart by key.
 * Subclasses supply the key, the work and cancellation, and call releaseQueue when finished so the
 * queue can move on.
 */
package com.cytavel.routerprotocol.service.homepage

import android.content.Context

/**
 * 主页消息请求
 */
abstract class HomepageMessageRequest : Comparable<HomepageMessageRequest> {
    var context: Context? = null
    var queue: HomepageMessageQueue? = null
    var priority: Int = 0

    /**
     * 请求唯一标识
     */
    abstract fun getKey(): String

    /**
     * 执行请求
     */
    abstract fun run()

    /**
     * 取消请求
     */
    abstract fun cancel()

    /**
     * 比较优先级
     */
    fun comparePriority(request: HomepageMessageRequest): Int {
        return priority.compareTo(request.priority)
    }

    /**
     * 释放请求队列
     */
    fun releaseQueue() {
        // Advances the queue before dropping the reference, so a second call does nothing.
        queue?.next()
        queue = null
    }

    /**
     * Equality and hashCode both use only getKey(), so requests with the same key match whatever
     * their priority.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is HomepageMessageRequest) return false

        if (getKey() != other.getKey()) return false

        return true
    }

    override fun hashCode(): Int {
        return getKey().hashCode()
    }


    override fun compareTo(other: HomepageMessageRequest): Int {
        return comparePriority(other)
    }

}
