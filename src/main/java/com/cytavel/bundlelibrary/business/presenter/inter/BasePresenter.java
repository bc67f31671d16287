package com.cytavel.bundlelibrary.business.presenter.inter;

/**
 * The lifecycle a screen hands on to its presenter.
 */
public interface BasePresenter {

    void onCreate();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onLowMemory();
}
