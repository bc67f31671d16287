package com.cytavel.bundlelibrary.business.presenter.common;

/**
 * A view with a loading indicator.
 */
public interface LoadingView {

    void showLoading();

    void hideLoading();
}
