package com.cytavel.atlas.application.task.delaytask;

import android.content.Context;

import com.cytavel.actionqueue.IActionPriority;
import com.cytavel.actionqueue.inter.IActionUpdateConfiguration;

/**
 * Registered after-home action for the sync manager. This program has no sync manager of its own (the
 * vehicle module's SyncChannelCmdModule starts the sync channel), so the action has nothing to start.
 */
public class SyncManagerAction implements IActionPriority, IActionUpdateConfiguration {

    @Override
    public int priority() {
        return 1;
    }

    @Override
    public void asyncUpdateConfiguration(Context context) {
    }
}
