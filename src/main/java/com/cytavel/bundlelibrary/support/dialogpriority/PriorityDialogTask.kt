package com.cytavel.bundlelibrary.support.dialogpriority

/** A dialog waiting its turn in DialogPriorityShowUtil. */
interface PriorityDialogTask {
    fun show()
}
