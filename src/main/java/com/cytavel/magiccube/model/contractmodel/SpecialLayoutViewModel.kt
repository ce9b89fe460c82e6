package com.cytavel.magiccube.model.contractmodel

/** A container with a layout of its own kind (its node type says which); laid out like any container. */
class SpecialLayoutViewModel : LayoutViewModel()
