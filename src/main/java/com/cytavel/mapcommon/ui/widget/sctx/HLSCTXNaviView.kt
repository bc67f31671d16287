package com.cytavel.mapcommon.ui.widget.sctx

import android.content.Context
import android.util.AttributeSet
import com.amap.sctx.SCTXNaviView

/** The shared-trip navigation view of the driver's map. */
class HLSCTXNaviView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SCTXNaviView(context, attrs)
