package com.cytavel.actionqueue.trigger;

import com.cytavel.actionqueue.ActionQueueManager;

/** Fired when the home page has finished loading: the queued after-home actions start. */
public class AfterHomeFinishTrigger {

    public void trigger() {
        ActionQueueManager.getInstance().trigger();
    }
}
