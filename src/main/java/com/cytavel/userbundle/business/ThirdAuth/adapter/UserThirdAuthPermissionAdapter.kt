/*
 * Shows each string of a permission list as one row, inflating the permission item layout and
 * writing the string into the holder's text view.
 */
package com.cytavel.userbundle.business.ThirdAuth.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R

class UserThirdAuthPermissionAdapter(data: ArrayList<String>) : RecyclerView.Adapter<UserThirdAuthViewHolder>(){
    /**
     * The list is kept by reference, so changing it or assigning a new one only shows after the
     * adapter is notified.
     */
    var permissions = data
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserThirdAuthViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.user_third_auth_recycley_item_permission, parent, false)
        return UserThirdAuthViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return permissions.size
    }

    override fun onBindViewHolder(holder: UserThirdAuthViewHolder, position: Int) {
        // A position past the end of the list leaves the row's text unchanged instead of throwing.
        if (permissions.size > position ) {
            holder.permissionTv.text = permissions.get(position)
        }
    }
}
