/*
 * Callbacks DialogManager drives: show when chosen, dismiss when replaced or reset, and onRejected
 * when outranked.
 */
package com.cytavel.bundlelibrary.h.a

interface DialogTask {
    fun show()
    fun dismiss()
    fun onRejected()//没有被选中的回调
}
