package com.cytavel.user.service.services.pay;

/** The user module's payments (registered by the user module; nothing calls into it yet). */
public interface IPayService {
}
