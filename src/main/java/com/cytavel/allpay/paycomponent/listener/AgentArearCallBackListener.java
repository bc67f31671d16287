package com.cytavel.allpay.paycomponent.listener;

import com.cytavel.allpay.paycomponent.model.entity.ComponentData;

/** Hears every getPayJson answer before the channel is called. */
public interface AgentArearCallBackListener {
    void onLoadArear(ComponentData data);
}
