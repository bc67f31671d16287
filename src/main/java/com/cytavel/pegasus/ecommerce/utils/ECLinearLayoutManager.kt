package com.cytavel.pegasus.ecommerce.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** The layout of the mall's horizontal product rows (a brand venue's goods). */
class ECLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout)
