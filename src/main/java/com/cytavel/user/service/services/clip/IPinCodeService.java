package com.cytavel.user.service.services.clip;

/** Pin codes read from the clipboard (registered by the user module; nothing calls into it yet). */
public interface IPinCodeService {
}
