/*
 * Declares access to a tiny app and its page, plus exit.
 */
package com.cytavel.bifrost.services

import com.alibaba.ariver.app.api.App
import com.alibaba.ariver.app.api.Page

interface IBifrostTinyAppDelegate {

    fun getTinyApp(): App

    fun getTinyPage(): Page

    fun exitTinyAp()
}
