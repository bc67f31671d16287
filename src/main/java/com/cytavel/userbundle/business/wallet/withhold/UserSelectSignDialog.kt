/*
 * Shows a dialog listing sign channels in a vertical RecyclerView with light divider lines, and
 * each row shows a name and an optional image. Tapping a row passes that channel's string to
 * channelSelectedCallback. The title, adapter and close button are all set up once in init, so the
 * title must be given to the constructor.
 */
package com.cytavel.userbundle.business.wallet.withhold

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.dialog.ShareDialog
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.withhold.model.entity.SignChannelItem

class UserSelectSignDialog(context: Context,
                           var signChannels:List<SignChannelItem>  = emptyList(),
                           var titleText: String? = ""
) : ShareDialog(context) {

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.user_dialog_select_sign, null)
        // A null or blank title leaves the layout's own title text in place.
        if (!titleText.isNullOrBlank())
            view.findViewById<TextView>(R.id.tvTitle).text = titleText

        setContentView(view)

        findViewById<RecyclerView>(R.id.channelList).adapter = Adapter()
        findViewById<RecyclerView>(R.id.channelList).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.channelList).addItemDecoration(
            DividerItemDecoration(
                context,
                RecyclerView.VERTICAL
            ).apply {
                setDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.color_f5f5f5)))
            }
        )

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    /**
     * This is declared after the init block, so it is null once construction ends. Rows read it
     * only when tapped, so callers assign it after creating the dialog.
     */
    var channelSelectedCallback: ((String) -> Unit)? = null


    inner class Adapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return InnerViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.user_dialog_item_select_sign_channel, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return signChannels.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as InnerViewHolder).run {
                titleView.text = signChannels[position].name
                // Only a positive value is used as a drawable resource id, and otherwise the row
                // layout's default image stays.
                if (signChannels[position].image > 0) {
                    imageView.setImageResource(signChannels[position].image)
                }

                itemView.setOnClickListener {
                    // The callback receives only the channel string, looked up by the position
                    // captured when the row was bound.
                    channelSelectedCallback?.invoke(signChannels[position].channel)
                }
            }
        }
    }

    inner class InnerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var rootView: View

        var titleView: TextView
        var imageView: ImageView
        var signButton: TextView

        init {
            rootView = view
            // Non-recyclable holders are not reused for other positions, so the position a row was
            // bound with stays valid for its click handler.
            setIsRecyclable(false)

            titleView = itemView.findViewById(R.id.title)
            imageView = itemView.findViewById(R.id.ivImage)
            signButton = itemView.findViewById(R.id.btnSign)
        }
    }
}
