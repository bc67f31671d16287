/*
 * Shows a list of items as single text rows in a RecyclerView and reports a tapped row's item to a
 * listener. setData replaces the list. The style setters only store values in fields, and
 * onBindViewHolder reads those fields on every bind, so a style reaches existing and future rows
 * after the setter's notifyDataSetChanged. Styles never set keep the inflated layout's look.
 */
package com.cytavel.vehicle.ui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R

class CommonListAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val mDataList = mutableListOf<HMUICommonAddressDataModel>()
    private var itemFontSize: Float? = null
    private var itemFontColor: Int? = null
    private var itemPadding: IntArray? = null
    /**
     * Holds fill color, corner radius, stroke width and stroke color at indices 0 to 3, in the
     * order setTextViewShapeDrawable takes them.
     */
    private var itemShape: IntArray? = null
    /**
     * Read when a row is clicked, not when it is bound, so assigning it later also affects rows
     * already on screen; while it is null, clicks do nothing.
     */
    var currentlistener: CommonItemClickListener? = null
    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.hmui_common_address_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDataList[position]
        val textView = holder.itemView.findViewById<TextView>(R.id.textView)
        textView.text = data.text
        itemFontSize?.let { textView.textSize = it }
        itemFontColor?.let { textView.setTextColor(it) }
        // Indices follow setTextViewOfItemPadding: left, top, right, bottom.
        itemPadding?.let { textView.setPadding(it[0], it[1], it[2], it[3]) }
        // Each row gets its own drawable.
        itemShape?.let {
            val textViewDrawable = GradientDrawable()
            textViewDrawable.cornerRadius = it[1].toFloat()
            textViewDrawable.setColor(it[0])
            textViewDrawable.setStroke(it[2], it[3])
            textView.background = textViewDrawable
        }
        holder.itemView.setOnClickListener {
            // data is the item captured at bind time, so the reported item is the one the row
            // currently shows.
            currentlistener?.onClickItem(data)
        }
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!)

    /**
     * Copies the items into the adapter's own list, so later changes to the caller's list show
     * only after another setData; an empty list clears all rows.
     */
    fun setData(dataList: List<HMUICommonAddressDataModel>) {
        mDataList.clear()
        mDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    /**
     * Styles every row, including rows created later. fontSize is taken in sp.
     */
    fun setTextViewFont(fontSize: Float, fontColor: Int) {
        itemFontSize = fontSize
        itemFontColor = fontColor
        notifyDataSetChanged()
    }

    /**
     * Like setTextViewFont, this styles every row.
     */
    fun setTextViewOfItemPadding(left: Int, top: Int, right: Int, bottom: Int) {
        itemPadding = intArrayOf(left, top, right, bottom)
        notifyDataSetChanged()
    }

    fun setTextViewShapeDrawable(
        fillColor: Int,
        radius: Int,
        strokeWidth: Int,
        strokeColor: Int,
    ) {
        itemShape = intArrayOf(fillColor, radius, strokeWidth, strokeColor)
        notifyDataSetChanged()
    }
}
