package com.cytavel.hiubt;

import android.content.Context;

/**
 * What the host app gives HiUBT.init: its context, the url the logs are posted to, the debug flag and the
 * provider of the facts every log carries (kept in basicInfoProvider once built).
 */
public abstract class IHiUBTConfiguration {
    protected BasicInfoProvider basicInfoProvider;

    public abstract Context getContext();

    public abstract String getServerUrl();

    public abstract boolean isDebug();

    public abstract BasicInfoProvider getBasicInfoProvider();
}
