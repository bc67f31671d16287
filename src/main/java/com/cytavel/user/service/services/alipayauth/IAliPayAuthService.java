package com.cytavel.user.service.services.alipayauth;

import android.content.Context;

import com.cytavel.user.service.services.alipayauth.model.AuthInfo;
import com.cytavel.user.service.services.alipayauth.model.CertScope;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** Alipay authorisation of the user. */
public interface IAliPayAuthService {
    /** Asks Alipay to authorise [scope]; the callback gets 0 and the auth code, or Alipay's error code. */
    void auth(Context context, CertScope scope, Function2<Integer, AuthInfo, Unit> callback);
}
