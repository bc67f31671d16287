package com.cytavel.user.service.services.pay;

import android.content.Context;

/** The user module's payments (registered by the user module). */
public interface IPayService {

    /** Opens the balance recharge. */
    void startRecharge(Context context);
}
