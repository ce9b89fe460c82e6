/*
 * Declaration order is the severity order, so reordering the constants changes which messages
 * pass.
 */
package com.cytavel.component.logger.model

/**
 * Log levels from the least to the most severe; a printer drops messages below its minimum level
 * by comparing ordinals.
 */
enum class LogLevel {
    VERBOSE, DEBUG, INFO, WARNING, ERROR
}
