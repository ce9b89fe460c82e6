/*
 * Wraps the action config carried as a response's data, null until set.
 */
package com.cytavel.magiccube.model.contractmodel

class ResponseModel {
    var data: ActionConfigModel? = null
}
