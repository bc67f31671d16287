package com.cytavel.magiccube.model

import com.cytavel.magiccube.model.contractmodel.LayoutViewModel

/**
 * A downloaded DSL style: its url without query, the raw json and the parsed root layout.
 */
class StyleModel(val styleId: String, val styleStr: String, val root: LayoutViewModel?)
