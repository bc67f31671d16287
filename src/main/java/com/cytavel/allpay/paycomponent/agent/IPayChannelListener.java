/*
 * Receives the outcome of pulling pay channels: the data, an error code and message, or a login or
 * token problem.
 */
package com.cytavel.allpay.paycomponent.agent;

import com.cytavel.allpay.paycomponent.model.entity.PayTypeData;

public interface IPayChannelListener {
    /**
     * 拉取成功
     */
    void pullChannelSuccess(PayTypeData data);

    /**
     * 拉取失败
     */
    void pullChannelFail(int errorCode, String errorMsg);

    void notLoginOrTokenInvalid();
}
