package com.cytavel.actionqueue;

/** A queued piece of work; a higher priority runs first. */
public class Action {

    final Runnable runnable;
    final int priority;

    public Action(Runnable runnable, int priority) {
        this.runnable = runnable;
        this.priority = priority;
    }
}
