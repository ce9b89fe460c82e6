/*
 * Node type that adds nothing to VNode and keeps all its default lifecycle behaviour.
 */
package com.cytavel.magiccube.v2.log2

import com.cytavel.magiccube.model.contractmodel.BaseViewModel

class PlainNode(viewModel: BaseViewModel, type: String) : VNode(viewModel, type)
