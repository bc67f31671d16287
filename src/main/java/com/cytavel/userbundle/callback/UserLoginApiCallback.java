/*
 * Base callback for API calls that need a signed-in user: subclasses handle success, and this
 * class handles failure, cancel and a lost login through the optional view interfaces the given
 * context implements. On a not-logged-in or invalid-token error it shows an error, then runs a
 * logout command with itself as the callback. When that logout finishes, it opens the login screen
 * flagged as coming from an invalid token.
 */
package com.cytavel.userbundle.callback;

import android.content.Context;
import android.content.Intent;

import com.cytavel.bundlelibrary.business.command.MustLoginApiCallback;
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView;
import com.cytavel.bundlelibrary.business.presenter.common.LoadingView;
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommand;
import com.cytavel.bundlelibrary.business.presenter.invalid.LogoutCommandImpl;
import com.cytavel.bundlelibrary.util.SysUtils;
import com.cytavel.majia.R;
import com.cytavel.userbundle.business.login.LoginActivity;

/**
 * 需要登录的回调
 */
public abstract class UserLoginApiCallback<Result> implements MustLoginApiCallback<Result>, LogoutCommand.Callback
{
    private Context context;

    public UserLoginApiCallback(Context context)
    {
        this.context = context;
    }

    @Override
    public boolean isDestroy()
    {
        // Returns false in every case; a subclass tied to a host that can be destroyed has to
        // override this.
        return false;
    }

    @Override
    public void onFailed(int code, String message)
    {
        // Loading and error views are optional. The cast runs only when the context implements
        // them, so a plain context just gets the toast.
        if (context instanceof LoadingView)
        {
            ((LoadingView) context).hideLoading();
        }
        SysUtils.showToast(context, message);
    }

    @Override
    public void onCanceled()
    {
        if (context instanceof LoadingView)
        {
            ((LoadingView) context).hideLoading();
        }
    }

    @Override
    public void notLoginOrTokenInvalidError()
    {
        if (context instanceof ErrorMessageView)
        {
            ((ErrorMessageView) context).showError(context.getString(R.string.user_not_login));
        }
        new LogoutCommandImpl(context, this).execute();
    }

    @Override
    public void onLogoutFinish()
    {
        if (context instanceof LoadingView)
        {
            ((LoadingView) context).hideLoading();
        }
        Intent intent = new Intent();
        intent.setClassName(context, LoginActivity.class.getName());
        // Same extra name that getTokenAndKey in the hybrid service puts on its login intent.
        intent.putExtra("isFromTokenInValid", true);
        context.startActivity(intent);
    }
}
