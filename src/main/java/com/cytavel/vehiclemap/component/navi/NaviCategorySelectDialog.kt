/*
 * Shows a bottom sheet listing the installed navigation apps so the user can pick one for a
 * NaviRequest, optionally saving it as the default through VehicleNaviCategoryManager. show()
 * creates the fragment, sets its callbacks and tracking fields, and puts the request in the
 * arguments bundle. onViewCreated reads the request back, resolves the preselected category and
 * wires up the list and buttons. HBNaviCategoryAdapter holds the current selection, which onClick
 * reads when OK is tapped, then either hands the choice to the caller's callback or launches the
 * app itself. MapUbt events are sent when the page opens, when a choice is made, when it is
 * confirmed and when the view is torn down.
 */
package com.cytavel.vehiclemap.component.navi

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.majia.R
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.vehicle.middle.tts.TtsMsg
import com.cytavel.vehicle.middle.tts.service.TTSServiceManager
import com.cytavel.vehiclemap.component.navi.mode.NaviRequest
import com.cytavel.vehiclemap.component.ubt.MapUbt

class NaviCategorySelectDialog : BottomSheetDialogFragment(),
        View.OnClickListener {

    private var recyclerView: RecyclerView? = null

    private var adapter: HBNaviCategoryAdapter? = null

    private var naviRequest: NaviRequest? = null

    private var defaultNaviCheckBox: CheckBox? = null

    /**
     * Set only by show() and not saved, so a recreated instance holds null here and launches the
     * chosen app itself.
     */
    private var selectNaviCallback: VehicleNaviCategoryManager.ISelectNaviCallback? = null

    private var dismissCallback: VehicleNaviCategoryManager.ISelectNaviDialogDismissCallback? = null

    /**
     * This value, packageOrderId and ubtFlag are set only by show() and passed to every MapUbt
     * call. They are not saved, so after recreation they hold their initial values.
     */
    private var driverJourneyGuid = ""

    private var packageOrderId = ""

    private var ubtFlag = false

    /**
     * Preselected category resolved in onViewCreated and handed to the adapter.
     */
    private var defaultCategory: INaviCategory? = null

    /**
     * Gates onClick so that taps rejected by isValidClick are ignored.
     */
    private val doubleTapCheck = DoubleTapCheck()

    /**
     * Shows a confirmation dialog whose title carries the business line label and whose message
     * names the chosen app. The callback runs only when its single button is tapped, so the bottom
     * sheet stays open until then. Without a context nothing is shown and the callback never runs.
     */
    private fun showNaviSelectedDialog(naviType: String, naviName: String, callback: () -> Unit) {
        context?.run {
            HMUIDialogHelper.Builder02(this)
                    .setMessage(this.getString(R.string.vehicle_map_navi_selected, naviName))
                    .setTitle(this.getString(R.string.vehicle_map_navi_selected_tips, naviType))
                    .setButton(IDialogContentProvider.ButtonParams().apply {
                        text = "知道了"
                        setOnClickListener {
                            callback()
                            // The success event is logged after the callback has run.
                            MapUbt.ubtHitchNaviSuccess(driverJourneyGuid, ubtFlag, packageOrderId)
                        }
                    })
                    .build().apply {
                        setOnShowListener {
                            // The exposure event is logged each time the confirmation dialog is
                            // shown.
                            MapUbt.ubtHitchNaviSuccessExpose(driverJourneyGuid, ubtFlag, packageOrderId)
                        }
                        show()
                    }
        }
    }

    override fun onClick(v: View?) {
        if (!doubleTapCheck.isValidClick()) {
            return
        }
        v?.run {
            // Any view other than the OK button, namely the close icon, dismisses the sheet
            // without selecting anything.
            when (id) {
                R.id.okButton -> {
                    // Inside this run block, this is the selected INaviCategory, so
                    // getPackageName, getDisplayName, launch and ubtName are its members. With no
                    // selection, OK does nothing.
                    adapter?.selectedCategory?.run {
                        val setDefaultNavi = defaultNaviCheckBox?.isChecked == true
                        if (setDefaultNavi) {
                            // Persists the category's package name for this request's business
                            // line and character type.
                            VehicleNaviCategoryManager.setDefaultNavi(context, getPackageName(), naviRequest?.businessLine, naviRequest?.characterType)
                        }
                        // Example: the checkbox is checked, showDefaultNaviTipsDialog is true and
                        // businessLine is 24. The tip dialog then gets the label mapped to 24, and
                        // the selection and dismissal wait for its button. A businessLine other
                        // than 6 or 24 gives an empty label.
                        if (setDefaultNavi && naviRequest?.showDefaultNaviTipsDialog == true) {
                            showNaviSelectedDialog(when (naviRequest?.businessLine) {
                                6 -> "顺风车"
                                24 -> "打车"
                                else -> ""
                            }, getDisplayName()) {
                                // A true return from onSelect means the caller handled the choice.
                                // Otherwise launch is called with the activity and the request.
                                // Inside naviRequest?.run, this is the request, while launch
                                // resolves to the category. A null request launches nothing, but
                                // the sheet still dismisses.
                                val isHandled = selectNaviCallback?.onSelect(this, naviRequest) == true
                                if (!isHandled) {
                                    naviRequest?.run {
                                        launch(requireActivity(), this)
                                    }
                                }
                                dismissAllowingStateLoss()
                            }
                        } else {
                            val isHandled = selectNaviCallback?.onSelect(this, naviRequest) == true
                            if (!isHandled) {
                                naviRequest?.run {
                                    launch(requireActivity(), this)
                                }
                            }
                            dismissAllowingStateLoss()
                        }
                        // Logged as soon as OK is handled, before any tip dialog button is tapped.
                        MapUbt.ubtHitchNaviChoose(setDefaultNavi, ubtName(), driverJourneyGuid, ubtFlag, packageOrderId)
                    }
                }
                else -> dismissAllowingStateLoss()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Requires the fragment to be attached, or this throws.
        val context = this.context!!
        return BottomSheetDialog(context, R.style.VehicleNaviSelectDialogStyle).apply {
            // Plays the spoken tip each time the sheet is shown, if the request asks for it.
            setOnShowListener {
                val dialogContext = this.context
                if (naviRequest?.isPlayDefaultNaviSound == true) {
                    TTSServiceManager.play(dialogContext, TtsMsg(dialogContext.getString(R.string.vehicle_map_navi_dialog_tips)))
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.vehicle_map_dialog_navi_select_new_style, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Fires whenever the fragment is destroyed, however the sheet was closed.
        dismissCallback?.onDismiss()
        context?.run {
            // Sends an empty message flagged to interrupt and reset, which follows the prompt
            // started in onCreateDialog.
            TTSServiceManager.play(this, TtsMsg("", interrupt = true, reset = true))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        naviRequest?.run {
            // Page-out event, paired with ubtNaviChoosePageNew in onViewCreated.
            MapUbt.ubtNaviChoosePageOutNew(
                characterType,
                ubtBusinessLine,
                pageSource,
                driverJourneyGuid,
                ubtFlag,
                packageOrderId
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key as the arguments, so onViewCreated restores it first.
        outState.putParcelable(NAVI_REQUEST_ARGUMENT_KEY, naviRequest)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state takes precedence over the arguments set by show().
        naviRequest = savedInstanceState?.getParcelable(NAVI_REQUEST_ARGUMENT_KEY) ?: arguments?.getParcelable(NAVI_REQUEST_ARGUMENT_KEY)
        // Falls back to the first entry of the full category list if there is no activity or
        // getDefaultNavi returns null. The values 6 and 2 are used when the request lacks those
        // fields.
        defaultCategory = activity?.run {
            VehicleNaviCategoryManager.getDefaultNavi(
                    application,
                    naviRequest?.businessLine
                            ?: 6,
                    naviRequest?.characterType
                            ?: 2
            )
        } ?: VehicleNaviCategoryManager.getNaviCategories()[0]
        defaultNaviCheckBox = view.findViewById(R.id.defaultNaviCB)
        recyclerView = view.findViewById(R.id.naviItemRecyclerView)
        view.findViewById<Button>(R.id.okButton)?.setOnClickListener(this)
        recyclerView?.run {
            layoutManager = LinearLayoutManager(context)
            // Only installed categories are listed, while defaultCategory is passed as resolved.
            adapter = HBNaviCategoryAdapter(VehicleNaviCategoryManager.getNaviCategories().filter {
                it.isInstalled(context)
            }, defaultCategory).apply {
                // Keeps the fragment's own reference so onClick can read the selection. The outer
                // adapter assignment sets the RecyclerView's.
                this@NaviCategorySelectDialog.adapter = this
            }
        }
        // The close icon shares onClick and reaches its dismiss branch.
        view.findViewById<ImageView>(R.id.navi_select_close)?.setOnClickListener(this)
        naviRequest?.run {
            MapUbt.ubtNaviChoosePageNew(
                characterType,
                ubtBusinessLine,
                pageSource,
                driverJourneyGuid,
                ubtFlag,
                packageOrderId
            )
            // Hiding the checkbox does not uncheck it. If checkedDefaultNavi is also set, tapping
            // OK still saves the default.
            if (!showDefaultNaviCheckBox) {
                defaultNaviCheckBox?.visibility = View.GONE
            }
            if (checkedDefaultNavi) {
                defaultNaviCheckBox?.isChecked = true
            }
        }
    }

    /**
     * Looks up each view lazily on first access and caches it per holder.
     */
    class HBNaviCategoryVH(val view: View) : RecyclerView.ViewHolder(view) {

        val mNaviNameTv by lazy {
            view.findViewById<TextView>(R.id.naviNameText)
        }

        val mSplitLine by lazy {
            view.findViewById<View>(R.id.splitLine)
        }
    }

    class HBNaviCategoryAdapter(
        private val categories: List<INaviCategory>?,
        defaultNavi: INaviCategory? = null
    ) : RecyclerView.Adapter<HBNaviCategoryVH>() {

        /**
         * Starts at the given default, otherwise at the first category.
         */
        var selectedCategory: INaviCategory? = defaultNavi ?: categories?.get(0)

        override fun getItemCount(): Int {
            return categories?.size ?: 0
        }

        override fun onBindViewHolder(holder: HBNaviCategoryVH, position: Int) {
            holder.mNaviNameTv?.text = categories!![position].getDisplayName()
            // The divider is hidden under the selected row and after the last row.
            holder.mSplitLine?.visibility =
                if (selectedCategory == categories!![position] || position == itemCount - 1)
                    View.GONE else View.VISIBLE
            holder.itemView.run {
                isSelected = selectedCategory == categories!![position]
                // A tap updates the selection and rebinds every row, so highlight, divider and
                // selected state change together.
                setOnClickListener {
                    selectedCategory = categories[position]
                    notifyDataSetChanged()
                }
                // The selected row gets a light tint and the others are white.
                setBackgroundColor(Color.parseColor(if (selectedCategory == categories[position])
                    "#f5f8fa" else "#ffffff"))
            }
        }

        override fun getItemViewType(position: Int): Int {
            // One specific package name gets view type 1 and the alternate item layout. All others
            // get 0.
            return when {
                // 该包名使用新样式
                categories!![position].getPackageName() ==
                        "com.syvoro.easybike" -> {
                    1
                }
                else -> {
                    0
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HBNaviCategoryVH {
            val layoutId = if (viewType == 1)
                R.layout.vehicle_map_item_hello_navi_select_new_style
            else
                R.layout.vehicle_map_item_navi_select
            return HBNaviCategoryVH(LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false))
        }

    }

    companion object {

        /**
         * Key used both for the arguments bundle and for saved state.
         */
        const val NAVI_REQUEST_ARGUMENT_KEY = "KEY_ARGUMENTS_NAVI_REQUEST"

        const val SETTINGS_PREFS_NAME = "sp_hello_navi_settings"

        const val DEFAULT_NAVI_PREFS_KEY = "sp_key_default_navi"

        fun show(
            fragmentManager: FragmentManager,
            naviRequest: NaviRequest,
            selectNaviCallback: VehicleNaviCategoryManager.ISelectNaviCallback? = null,
            dismissCallback: VehicleNaviCategoryManager.ISelectNaviDialogDismissCallback? = null,
            driverJourneyGuid: String = "",
            ubtFlag: Boolean = false,
            packageOrderId: String = ""
        ) {
            // Fields are set directly before showNow, which commits synchronously, so they are in
            // place before onViewCreated runs. The tag is the literal string "javaClass".
            NaviCategorySelectDialog().apply {
                this.selectNaviCallback = selectNaviCallback
                this.dismissCallback = dismissCallback
                arguments = Bundle().apply {
                    putParcelable(NAVI_REQUEST_ARGUMENT_KEY, naviRequest)
                }
                this.driverJourneyGuid = driverJourneyGuid
                this.ubtFlag = ubtFlag
                this.packageOrderId = packageOrderId
                showNow(fragmentManager, "javaClass")
            }
        }
    }
}
