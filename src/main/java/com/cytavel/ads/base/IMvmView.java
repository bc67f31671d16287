package com.cytavel.ads.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

/** A view whose work follows the lifecycle of the screen it is shown on. */
public interface IMvmView extends androidx.lifecycle.LifecycleObserver {

    /** The screen (activity) this view was inflated in, or the process when it has none. */
    default LifecycleOwner getLifecycleOwner() {
        Context context = ((View) this).getContext();
        while (context != null) {
            if (context instanceof LifecycleOwner) {
                return (LifecycleOwner) context;
            }
            context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
        }
        return ProcessLifecycleOwner.get();
    }
}
