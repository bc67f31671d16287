/*
 * A clickable card that inflates its own layout, shows or hides a toast badge based on the bound
 * entry, and on tap records the click and then opens the entry's link in a web page when one is
 * set.
 */
package com.cytavel.userbundle.business.cs.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.userbundle.business.cs.CSEntryManager
import com.cytavel.userbundle.business.cs.CSEntryTracker
import com.cytavel.userbundle.business.cs.model.CSEntry

class CSEntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        inflate(context, R.layout.user_view_csentry, this)
        setOnClickListener {
            // Tracking runs before the null link check, so a tap is recorded even when entry or
            // its linkUrl is null and no page opens.
            CSEntryTracker.trackClick(entry)
            val url = entry?.linkUrl ?: return@setOnClickListener
            CSEntryManager.onEntryClick()
            WebStarter.from(context).setUrl(url).start()
        }
    }

    var entry: CSEntry? = null

    fun populate(entry: CSEntry) {
        this.entry = entry
        // INVISIBLE rather than GONE keeps the badge's space in the layout, so the card's size
        // stays the same whether the toast shows or not.
        val visibility = if (entry.showToast) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.csToastTv).visibility = visibility
        findViewById<ImageView>(R.id.toastIv).visibility = visibility
    }
}
