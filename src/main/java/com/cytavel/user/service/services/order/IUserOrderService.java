package com.cytavel.user.service.services.order;

/** The user's orders. */
public interface IUserOrderService {

    /** Checks for an order still in progress and takes the user back to it. */
    void checkOrder(android.content.Context context);
}
