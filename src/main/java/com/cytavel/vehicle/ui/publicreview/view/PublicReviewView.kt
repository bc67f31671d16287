package com.cytavel.vehicle.ui.publicreview.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlinx.coroutines.CoroutineScope

/**
 * The host of the public-review cards: the scope their answers are sent in (none: taps are dropped) and who is told
 * of an accepted answer (the chosen index and the question's qid).
 */
class PublicReviewView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    var coroutine: CoroutineScope? = null

    var afterAnswerCallback: ((Int, String?) -> Unit)? = null
}
