/*
 * String constants naming each outcome a priority dialog can have.
 */
package com.cytavel.bundlelibrary.h.a

/**
 * The "result" that DialogManager reports for each priority dialog.
 */
object DialogShowResult {
    const val shown = "shown"
    const val replaced = "replaced"
    const val rejected = "rejected"
}
