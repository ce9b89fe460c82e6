/*
 * A page that can be reset, opened on an AppCompatActivity with a motor flag, and closed.
 */
package com.cytavel.user.service.services.page

import androidx.appcompat.app.AppCompatActivity

public interface PageController {

    fun reset()

    fun open(activity: AppCompatActivity, isMotor: Boolean)

    fun close()
}
