/*
 * Declares an empty class with no members and no behavior.
 */
package com.cytavel.component.logger.filter

class LogFilterUtils {
}
