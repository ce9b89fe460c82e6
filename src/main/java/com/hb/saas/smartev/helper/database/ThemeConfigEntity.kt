/*
 * Holds one stored theme configuration row with its JSON text and save time.
 */
package com.hb.saas.smartev.helper.database

data class ThemeConfigEntity(
    val id: Long = 0,
    val configJson: String,
    val updatedTime: Long = System.currentTimeMillis()
) {
}
