package com.cytavel.user.service.services.order;

/** The user's orders. */
public interface IUserOrderService {
}
