package com.cytavel.user.service.services.customservice;

import android.content.Context;

/** Customer service. */
public interface IUserCustomService {

    /** Opens customer service for the business line. */
    void openCustomService(Context context, int businessType);

    /** Opens the customer-service page of the given platform. */
    void autoJump(Context context, int platform);
}
