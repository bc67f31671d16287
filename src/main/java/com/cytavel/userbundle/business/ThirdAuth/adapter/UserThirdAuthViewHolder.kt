/*
 * Holds a permission row's root view and its text view, which is looked up once when the holder is
 * created.
 */
package com.cytavel.userbundle.business.ThirdAuth.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R

class UserThirdAuthViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var rootView: View
    var permissionTv: TextView
    init {
        rootView = view
        // Not recyclable, so RecyclerView puts this holder in no reuse pool after it scrolls away.
        setIsRecyclable(false)
        permissionTv = itemView.findViewById<TextView>(R.id.permissionTv)
    }

}
