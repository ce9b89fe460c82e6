/*
 * Holds one string payload, which is empty when no argument is given.
 */
package com.cytavel.bundlelibrary.phWeb.model.data

class OfflineData(val data: String = "")
