package com.cytavel.user.service.services.views;

/** Views the user module lends to others. */
public interface IUserViewService {
}
