package com.cytavel.user.service.services.message;

/** Told when the count of unread messages changes. */
public interface IMessageChangeObserver {

    void onMessageCountChange(int messageCount, boolean activityStatus);
}
