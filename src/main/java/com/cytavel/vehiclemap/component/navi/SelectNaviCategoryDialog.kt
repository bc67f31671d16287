/*
 * Builds the navigation chooser sheet in code and hands the driver's pick back. show sets the
 * title, checkbox text, callback and dismiss callback on a new instance before showing it. These
 * live only in fields and are not saved with the fragment's state. Each installed category from
 * VehicleNaviCategoryManager becomes a tappable row. A tap runs the suspend callback in the
 * fragment's lifecycle scope with the checkbox state, and a true result closes the sheet. Every
 * dismissal calls the dismiss callback, whether it came from a pick or from the driver.
 */
package com.cytavel.vehiclemap.component.navi

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch

/**
 * The navigation-app chooser: one row per installed app (the app's own first) and, when offered, "remember my
 * choice". A pick goes to the callback with the box's state; the sheet closes when the callback returns true.
 */
class SelectNaviCategoryDialog : BottomSheetDialogFragment() {
    private var title = ""
    private var showCheckBox = false
    private var noTipsTitle = ""
    private var callback: (suspend (INaviCategory, Boolean) -> Boolean)? = null
    private var dismissCallback: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A sheet recreated by the system has lost its callback; close it so the caller can open a fresh one.
        if (callback == null) dismissAllowingStateLoss()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16dp converted to pixels: at density 2.0 this is 32px. Rows use half of it above and
        // below.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        // An empty title adds no header.
        if (title.isNotEmpty()) root.addView(TextView(context).apply { text = title; textSize = 16f })
        val checkBox = CheckBox(context).apply {
            text = noTipsTitle
            // With GONE the box takes no space but still reports its state. A new CheckBox starts
            // unchecked, so a hidden box always passes false.
            visibility = if (showCheckBox) View.VISIBLE else View.GONE
        }
        // isInstalled is checked each time the view is built, and rows follow the manager's order.
        VehicleNaviCategoryManager.getNaviCategories().filter { it.isInstalled(context) }.forEach { category ->
            root.addView(TextView(context).apply {
                text = category.getDisplayName()
                textSize = 15f
                setPadding(0, padding / 2, 0, padding / 2)
                // The box is read at tap time, so ticking it after the sheet opens still counts.
                setOnClickListener { pick(category, checkBox.isChecked) }
            })
        }
        // Added after the rows, so the box sits below the list.
        root.addView(checkBox)
        return root
    }

    private fun pick(category: INaviCategory, checked: Boolean) {
        // lifecycleScope cancels the callback if the fragment is destroyed. A second tap while one
        // call is running starts another call.
        lifecycleScope.launch {
            // A false result, or no callback at all, keeps the sheet open for another pick.
            if (callback?.invoke(category, checked) == true) dismissAllowingStateLoss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also runs when onCreate closes a recreated sheet, but both callbacks are null then, so
        // nothing is called.
        dismissCallback?.invoke()
    }

    companion object {
        const val TAG = "SelectNaviCategoryDialog"

        fun show(
            fragmentManager: FragmentManager,
            title: String,
            showCheckBox: Boolean,
            noTipsTitle: String,
            callback: suspend (INaviCategory, Boolean) -> Boolean,
            dismissCallback: () -> Unit
        ) {
            SelectNaviCategoryDialog().also {
                it.title = title
                it.showCheckBox = showCheckBox
                it.noTipsTitle = noTipsTitle
                it.callback = callback
                it.dismissCallback = dismissCallback
            }.show(fragmentManager, TAG)
        }
    }
}
