package com.cytavel.user.service.services.message;

import android.content.Context;

/** The user's message centre. */
public interface IUserMessageService {

    void registerObserver(IMessageChangeObserver observer);

    void unRegisterObserver(IMessageChangeObserver observer);

    /** Queries the unread count again (as on a page's resume) and tells the observers. */
    void triggerQueryMessageByResume(Context context);
}
