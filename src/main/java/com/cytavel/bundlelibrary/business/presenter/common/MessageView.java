package com.cytavel.bundlelibrary.business.presenter.common;

/**
 * A view that can show a plain message.
 */
public interface MessageView {

    void showMessage(String message);
}
