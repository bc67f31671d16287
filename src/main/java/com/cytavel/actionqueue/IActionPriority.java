package com.cytavel.actionqueue;

/** An after-home action that asks to run before the others; unmarked actions have priority 3. */
public interface IActionPriority {
    default int priority() {
        return 5;
    }
}
