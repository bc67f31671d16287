package com.cytavel.allpay.agentpay.listener;

/** The raw status a channel reported ("SUCCESS" or its own code), for tracking. */
public interface IChannelResultListener {
    void onResult(String channelStatusCode);
}
