package com.cytavel.middleware.tablibrary.register;

import android.content.Context;

import com.cytavel.middleware.tablibrary.manager.data.RegisterItemData;

/** What a bottom tab does when the host leaves it (a) and selects it (b); b returns null when it did not open. */
public interface ITabRegisterCallback {
    RegisterItemData a(Context activityContext, int position);

    RegisterItemData b(Context activityContext, int position);
}
