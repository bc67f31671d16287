package com.cytavel.bundlelibrary.support.dialogpriority

/**
 * A dialog waiting its turn in DialogPriorityShowUtil: [show] (or [onShow]) when its turn comes, [onSkip] when it is
 * removed before that, [onDismiss] when it is removed while showing.
 */
interface PriorityDialogTask {
    fun show() = onShow()

    fun onShow() {}

    fun onDismiss() {}

    fun onSkip() {}
}
