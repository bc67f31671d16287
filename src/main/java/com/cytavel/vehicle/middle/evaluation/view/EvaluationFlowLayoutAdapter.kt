/*
 * Builds tappable tag labels inside a FlowLayout from a map of label text to its starting selected
 * state, and keeps a list of the labels that are selected. The constructor picks the text colors
 * and background from the business type. setData must run before initView, which rebuilds every
 * child view and the list. Each tap flips a tag's selection and text color and passes the same
 * live list to the callback. Once MAX_TAG_SIZE tags are selected, tapping an unselected tag shows
 * a toast instead.
 */
package com.cytavel.vehicle.middle.evaluation.view

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.utils.dpToPx

class EvaluationFlowLayoutAdapter() {
    /**
     * Is lateinit, so calling initView before setData throws UninitializedPropertyAccessException.
     */
    private lateinit var data: Map<String, Boolean>
    lateinit var context: Context
    private lateinit var flowLayout: FlowLayout
    private var clickEnable: Boolean = true
    private var bizType: Int? = null
    private var callback: ((List<String>) -> Unit)? = null
    private var unselectedColor: Int? = null
    private var selectedColor: Int? = null
    private var bgRes : Int ?=null
    /**
     * Holds the selected labels in the order they were picked; checkedList exposes this same list
     * as read-only.
     */
    private val mCheckedList: MutableList<String> = ArrayList()

    val checkedList: List<String>
        get() = mCheckedList

    companion object {
        const val MAX_TAG_SIZE = 3
    }

    constructor(
        context: Context,
        flowLayout: FlowLayout,
        businessType: Int,
        clickEnable: Boolean = true,
        callback: ((List<String>) -> Unit)? = null
    ) : this() {
        this.context = context
        this.flowLayout = flowLayout
        this.bizType = businessType
        this.clickEnable = clickEnable
        this.callback = callback
        this.unselectedColor = ContextCompat.getColor(context, R.color.color_5a6066)
        // Business type 4 gets the green color and background; any other value, including types 0
        // or 1, gets blue.
        if(this.bizType == 4){
            this.selectedColor = ContextCompat.getColor(context, R.color.color_149f90)
            this.bgRes = R.drawable.evaluation_bg_green
        }else{
            this.selectedColor = ContextCompat.getColor(context, R.color.color_0c9cff)
            this.bgRes = R.drawable.evaluation_bg_blue
        }
    }

    fun setData(data: Map<String, Boolean>) {
        this.data = data
    }

    /**
     * Clears the old views and selections first, so calling it again resets each tag to its flag
     * in data and drops any taps made since.
     */
    fun initView() {
        flowLayout.removeAllViews()
        mCheckedList.clear()
        for (entry in data.entries) {
            val item = TextView(context)
            item.text = entry.key
            item.textSize = 13F
            item.isSelected = entry.value
            if (entry.value) {
                mCheckedList.add(entry.key)
                // Fires once for each preselected entry, so with two preselected tags the callback
                // runs twice and sees sizes 1 and then 2.
                callback?.invoke(mCheckedList)
                selectedColor?.let {
                    item.setTextColor(it)
                }
            } else{
                unselectedColor?.let {
                    item.setTextColor(it)
                }
            }
            bgRes?.let {
                item.setBackgroundResource(it)
            }
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                dpToPx(35)
            )
            item.layoutParams = layoutParams
            item.gravity = Gravity.CENTER
            item.setPadding(dpToPx(16), dpToPx(0), dpToPx(16), dpToPx(0))
            // Captures this entry's key and TextView, so each listener updates only its own tag.
            item.setOnClickListener { v ->
                if (!clickEnable) {
                    return@setOnClickListener
                }
                if (v.isSelected) {
                    v.isSelected = false
                    mCheckedList.remove(entry.key)
                    callback?.invoke(mCheckedList)
                    unselectedColor?.let {
                        item.setTextColor(it)
                    }
                } else {
                    // Only selecting is limited: with 3 tags already selected, a fourth tap leaves
                    // the list and the colors unchanged.
                    if (mCheckedList.size >= MAX_TAG_SIZE) {
                        Toast.makeText(item.context, R.string.evaluation_tag_count_tips, Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    }

                    v.isSelected = true
                    mCheckedList.add(entry.key)
                    callback?.invoke(mCheckedList)
                    selectedColor?.let {
                        item.setTextColor(it)
                    }
                }
            }
            flowLayout.addView(item)
        }
    }
}
