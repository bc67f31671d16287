package com.cytavel.hiubt;

import android.content.Context;

/**
 * Base of the host's provider: keeps the context and the oaid once read.
 */
public abstract class BaseBasicInfoProvider implements BasicInfoProvider {
    protected final Context context;
    protected String mOaid;

    public BaseBasicInfoProvider(Context context) {
        this.context = context;
    }
}
