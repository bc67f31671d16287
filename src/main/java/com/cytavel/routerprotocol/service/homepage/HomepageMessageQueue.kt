package com.cytavel.routerprotocol.service.homepage

import java.util.PriorityQueue

/**
 * The home page's message requests, run one at a time in priority order (lowest value first, as the requests
 * compare); a request calls releaseQueue() when it is done, which runs the next. A key already waiting is not added again.
 */
class HomepageMessageQueue {
    private val waiting = PriorityQueue<HomepageMessageRequest>()
    var current: HomepageMessageRequest? = null
        private set

    fun add(request: HomepageMessageRequest) {
        if (request in waiting || request == current) return
        request.queue = this
        waiting.add(request)
        if (current == null) next()
    }

    fun next() {
        current = waiting.poll()
        current?.run()
    }

}
