package com.cytavel.component.logger.model

/** In rising order: a destination takes the levels from its own upwards. */
enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR
}
