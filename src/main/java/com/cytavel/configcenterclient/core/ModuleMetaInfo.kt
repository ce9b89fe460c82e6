/*
 * Version metadata for one module, with no config items attached.
 */
package com.cytavel.configcenterclient.core

data class ModuleMetaInfo(var moduleCode: String, var appVersion: String?, var dataVersion: Int)
