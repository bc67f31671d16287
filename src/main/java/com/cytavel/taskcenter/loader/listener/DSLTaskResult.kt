/*
 * A task result whose media is a DSLMedia, created on the first obtainMedia call and reused after
 * that.
 */
package com.cytavel.taskcenter.loader.listener

import android.content.Context
import com.cytavel.taskcenter.loader.widget.DSLMedia

class DSLTaskResult(adapter: IResultAdapter) : TaskResult(adapter) {

    private var media: IMedia? = null

    override fun obtainMedia(context: Context): IMedia {
        if (media == null) {
            this.media = DSLMedia(context, getResultAdapter())
        }
        return media!!
    }

    override fun updateResultAdapter(adapter: IResultAdapter) {
        super.updateResultAdapter(adapter)
        // Hands the new adapter to an existing media; if there is no media yet, nothing is
        // forwarded.
        media?.updateResultAdapter(adapter)
    }
}
