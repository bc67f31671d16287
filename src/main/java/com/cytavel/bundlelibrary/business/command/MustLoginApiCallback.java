package com.cytavel.bundlelibrary.business.command;

import com.cytavel.networking.http.core.callback.ApiCallback;

/**
 * The failures of a gateway call that needs a signed-in user, for a call answering {@code Result}; a missing or
 * invalid token arrives as {@link #notLoginOrTokenInvalidError()}.
 */
public interface MustLoginApiCallback<Result> extends ApiCallback {
}
