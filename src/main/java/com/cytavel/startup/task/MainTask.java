package com.cytavel.startup.task;

/** A start-up task that runs on the main thread, in dependency order. */
public abstract class MainTask extends Task {

    @Override
    public boolean runOnMainThread() {
        return true;
    }
}
