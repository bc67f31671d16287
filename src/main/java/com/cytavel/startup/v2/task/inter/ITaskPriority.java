package com.cytavel.startup.v2.task.inter;

/** A start-up task that asks for a place among the tasks ready at the same time. */
public interface ITaskPriority {
    Priority getPriority();
}
