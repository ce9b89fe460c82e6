/*
 * A listener told about a state change through an Int status and an open flag.
 */
package com.cytavel.user.service.services.state

/**
 * 状态监听器
 */
interface StateListener {
    fun onStateChanged(status: Int, isOpen: Boolean)
}
