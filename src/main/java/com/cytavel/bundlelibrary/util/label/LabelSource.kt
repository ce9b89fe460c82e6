/*
 * Contract for objects that supply a title and a description string.
 */
package com.cytavel.bundlelibrary.util.label

interface LabelSource {
    fun getTitle(): String
    fun getDescription(): String
}
