package com.cytavel.facebundle.custom.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** The round frame over the face preview. */
class RoundView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs)
