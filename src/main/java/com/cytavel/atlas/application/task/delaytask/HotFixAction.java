package com.cytavel.atlas.application.task.delaytask;

import android.content.Context;

import com.cytavel.actionqueue.IActionPriority;
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;
import com.cytavel.hotfix.core.HotfixUUIDCore;

/** After the home page: loads (or creates) the device's hotfix id that patch reports carry. */
public class HotFixAction implements IActionPriority, IActionUpdateConfiguration {

    @Override
    public int priority() {
        return 3;
    }

    @Override
    public void asyncUpdateConfiguration(Context context) {
        if (context != null) {
            HotfixUUIDCore.Companion.loadOrCreateHfid(context);
        }
    }
}
