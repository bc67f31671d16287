package com.cytavel.startup.v2.task.inter;

/** Order among start-up tasks that are ready at the same time: High first. */
public enum Priority {
    High, Normal, Low
}
