package com.cytavel.bundlelibrary.business.presenter.impl;

import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.LifecycleOwner;

import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand;
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl;
import com.cytavel.majia.R;

/**
 * Presenter of a page that needs a signed-in user: when the gateway says the user is not signed in
 * (or the token is no longer valid), it tells the user, logs out and opens the login screen.
 */
public abstract class AbstractMustLoginPresenter extends AbstractPresenter implements LogoutCommand.Callback {

    private final ErrorMessageView errorView;

    /** The page's lifecycle when the view is a page (activity or fragment), else null. */
    protected final LifecycleOwner lifecycleOwner;

    public AbstractMustLoginPresenter(Context context, ErrorMessageView view) {
        super(context, view);
        this.errorView = view;
        this.lifecycleOwner = view instanceof LifecycleOwner ? (LifecycleOwner) view : null;
    }

    @Override
    public void notLoginOrTokenInvalidError() {
        if (isDestroy()) {
            return;
        }
        hideLoadingView();
        if (errorView != null) {
            errorView.showError(getString(R.string.user_not_login));
        }
        new LogoutCommandImpl(context, this).execute();
    }

    /**
     * Opens the login screen as the only screen of a new task.
     */
    @Override
    public void onLogoutFinish() {
        Intent intent = new Intent();
        intent.setClassName(context, "com.cytavel.userbundle.business.login.LoginActivity");
        intent.putExtra("isFromTokenInValid", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
