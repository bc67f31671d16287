package com.cytavel.component.logger.model

/** Levels in rising order of severity. */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR
}
