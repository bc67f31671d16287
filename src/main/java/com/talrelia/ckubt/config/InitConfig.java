package com.talrelia.ckubt.config;

import android.content.Context;

/**
 * Supplies the context, report URL and debug flag used at initialisation.
 */
public interface InitConfig {
    /**
     * get context
     * @return
     */
    Context getContext();

    /**
     * get report url
     * @return
     */
    String getUrl();

    /**
     * enable debug mode
     * @return
     */
    boolean isEnableDebug();
}
