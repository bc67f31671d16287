package com.cytavel.user.service.services.message;

import android.content.Context;

/** The user's message centre. */
public interface IUserMessageService {

    void registerObserver(IMessageChangeObserver observer);

    void unRegisterObserver(IMessageChangeObserver observer);

    /** Queries the unread count again (as on a page's resume) and tells the observers. */
    void triggerQueryMessageByResume(Context context);

    /** Tells [callback] 1 when the user has unread activity (push) messages, else 0. */
    void queryUserPushMsg(android.app.Activity activity, java.util.function.Consumer<Integer> callback);
}
