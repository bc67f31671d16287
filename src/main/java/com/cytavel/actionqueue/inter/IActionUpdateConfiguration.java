package com.cytavel.actionqueue.inter;

import android.content.Context;

/** Work a module does after the home page has finished loading; registered with the router. */
public interface IActionUpdateConfiguration {
    void asyncUpdateConfiguration(Context context);
}
