package com.cytavel.vehicle

/** Told by DialogManager when the page messages arrive or are cleared. */
interface OnReceiveMessageListener {
    fun onMessageReceived()

    fun onMessagesCleared()
}
