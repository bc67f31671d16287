package com.cytavel.vehicle

import java.io.Serializable

/**
 * How a TaskManagerFragment consumes its page's messages: actively (as soon as they arrive and the
 * page is visible) and whether a message may be shown again.
 */
class DialogManagerParams(
    var mIsActiveConsume: Boolean = true,
    var mIsRepeatMessage: Boolean = false
) : Serializable
