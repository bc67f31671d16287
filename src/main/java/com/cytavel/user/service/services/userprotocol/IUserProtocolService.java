package com.cytavel.user.service.services.userprotocol;

import android.app.Activity;

/** Changes of the user agreement that the user must confirm. */
public interface IUserProtocolService {

    void checkProtocolUpdate(Activity activity);

    void forceCheckProtocolUpdate(Activity activity);
}
