package com.cytavel.magiccube.utils

import android.net.Uri
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.facebook.yoga.YogaNode

object YogaUtils {

    /**
     * For media given only one side, the other follows the source's own ratio: the "w" and "h"
     * query values of the url (e.g. a.png?w=300&h=150 gives 2). Nothing changes when the layout
     * sets an aspect ratio, sets both or neither side, or the url has no size.
     */
    fun applyLayout(node: YogaNode?, src: String, layout: LayoutViewModel?) {
        node ?: return
        if (!layout?.aspectRatio.isNullOrBlank()) return
        if (layout?.width.isNullOrBlank() == layout?.height.isNullOrBlank()) return
        val uri = runCatching { Uri.parse(src) }.getOrNull() ?: return
        val w = uri.getQueryParameter("w")?.toFloatOrNull() ?: return
        val h = uri.getQueryParameter("h")?.toFloatOrNull() ?: return
        if (w > 0 && h > 0) node.setAspectRatio(w / h)
    }
}
