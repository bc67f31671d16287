/*
 * Bottom-sheet dialog that lets the user pick an installed navigation app for a NaviRequest,
 * optionally saves it as the default, then hands the pick to a caller callback or launches the app
 * itself. show() creates the fragment, sets the callbacks and journey id as fields, and passes the
 * request through arguments. onViewCreated reads the request back, with saved state first, chooses
 * the preselected category and fills the list through HBNaviCategoryAdapter, whose defaultNavi
 * tracks the current pick. The OK button runs finishSelect, which may show a confirm dialog before
 * selecting and dismissing, while MapUbt events mark page entry, exit, choice and confirmation.
 */
package com.cytavel.vehiclemap.component.navi

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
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
import com.cytavel.vehiclemap.component.navi.VehicleNaviCategoryManager.ISelectNaviCallback
import com.cytavel.vehiclemap.component.navi.VehicleNaviCategoryManager.ISelectNaviDialogDismissCallback
import com.cytavel.vehiclemap.component.navi.mode.NaviRequest
import com.cytavel.vehiclemap.component.ubt.MapUbt

/**
 * 导航软件对话框 Fragment
 */
class HBNaviCategorySelectDialog : BottomSheetDialogFragment(), View.OnClickListener {

    private var recyclerView: RecyclerView? = null
    /**
     * Kept on the fragment so onClick can read the current pick from its defaultNavi.
     */
    private var adapter: HBNaviCategoryAdapter? = null

    /**
     * 是否设置默认导航的checkBox
     */
    private var defaultNaviCheckBox: CheckBox? = null

    /**
     * Set in onViewCreated and saved in onSaveInstanceState; while it is null there is no TTS
     * hint, no page events, no checkbox setup and no app launch.
     */
    private var naviRequest: NaviRequest? = null

    /**
     * 返回用户选择结果的回调
     */
    private var selectCallback: ISelectNaviCallback? = null

    /**
     * 对话框消失的回调
     */
    private var dismissCallback: ISelectNaviDialogDismissCallback? = null

    /**
     * Preselection handed to the adapter once; later row taps change the adapter's defaultNavi,
     * not this field.
     */
    private var selectedCategory: INaviCategory? = null

    /**
     * 用于ubt
     */
    private var driverJourneyGuid = ""

    private val doubleTapCheck = DoubleTapCheck()
    fun onDismissed() {
    }

    /**
     * The TTS hint is tied to the dialog's show event, which comes after onViewCreated has read
     * naviRequest.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ctx = context!!
        val dialog = BottomSheetDialog(ctx, R.style.VehicleNaviSelectDialogStyle)
        dialog.setOnShowListener {
            playDefaultNaviTts(dialog.context)
        }
        return dialog
    }

    /**
     * Speaks the dialog hint string only when the request's isPlayDefaultNaviSound is true; a null
     * request stays silent.
     */
    private fun playDefaultNaviTts(ctx: Context) {
        if (this.naviRequest?.isPlayDefaultNaviSound == true) {
            val ttsMsg = ctx.getString(R.string.vehicle_map_navi_dialog_tips)
            TTSServiceManager.speak(ctx, TtsMsg(text = ttsMsg))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.vehicle_map_dialog_navi_select, container, false)
    }

    /**
     * The dismiss callback fires on fragment destruction, whatever closed the dialog, not only
     * after a selection.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissCallback?.onDismiss()
        context?.apply { TTSServiceManager.speak(this, TtsMsg(text = "", forceSpeak = true)) }
    }

    /**
     * The page-exit event takes the same request fields and journey id as the page-entry event in
     * onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        naviRequest?.apply {
            MapUbt.ubtNaviChoosePageOut(characterType, ubtBusinessLine, pageSource, driverJourneyGuid)
        }
    }

    /**
     * Only naviRequest goes into the bundle; the callbacks and driverJourneyGuid are plain fields
     * set by show.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_ARGUMENTS_NAVI_REQUEST, naviRequest)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Saved state wins over arguments, so a recreated fragment reads the request it stored in
        // onSaveInstanceState.
        this.naviRequest = savedInstanceState?.getParcelable(KEY_ARGUMENTS_NAVI_REQUEST) ?: arguments?.getParcelable(
            KEY_ARGUMENTS_NAVI_REQUEST)

        // Asks the manager for the stored default using the request's business line and character
        // type, which fall back to 6 and 2 when missing; with no activity the first entry of
        // getNaviCategories is used.
        selectedCategory = activity?.let {
            val businessLine = this.naviRequest?.businessLine ?: 6
            val characterType = naviRequest?.characterType ?: 2
            VehicleNaviCategoryManager.getDefaultNavi(
                it.application, businessLine,
                characterType
            )
        } ?: VehicleNaviCategoryManager.getNaviCategories()[0]

        defaultNaviCheckBox = view.findViewById(R.id.defaultNaviCB)
        recyclerView = view.findViewById(R.id.naviItemRecyclerView)
        val btn: Button? = view.findViewById(R.id.okButton)
        btn?.setOnClickListener(this)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            // Only categories whose isInstalled is true in this context become rows.
            val naviList = VehicleNaviCategoryManager.getNaviCategories().filter {
                it.isInstalled(context)
            }
            // The same adapter instance goes to the field and to the RecyclerView, so row taps are
            // visible to onClick.
            this@HBNaviCategorySelectDialog.adapter = HBNaviCategoryAdapter(naviList, selectedCategory)
            this.adapter = this@HBNaviCategorySelectDialog.adapter
        }

        //埋点
        naviRequest?.apply {
            MapUbt.ubtNaviChoosePage(characterType, ubtBusinessLine, pageSource, driverJourneyGuid)
            // Request flags drive the checkbox: it is hidden when showDefaultNaviCheckBox is false
            // and pre-checked when checkedDefaultNavi is true; otherwise the layout's state
            // stands.
            if(!showDefaultNaviCheckBox){
                defaultNaviCheckBox?.visibility = View.GONE
            }
            if (checkedDefaultNavi){
                defaultNaviCheckBox?.isChecked = true
            }
        }
    }

    /**
     * 上报导航选择成功曝光
     */
    private fun reportNaviExpose(){
        MapUbt.ubtHitchNaviSuccessExpose(driverJourneyGuid)
    }

    /**
     * A checked box first persists the pick's package name as the default. Then it either shows
     * the confirm dialog, deferring the rest to its button, or acts at once. Acting offers the
     * pick to selectCallback; any result other than true, including no callback, launches the
     * category with the request, and the dialog then dismisses with state loss allowed.
     */
    private fun finishSelect(category: INaviCategory, ctx: Context) {
        val defaultChecked = defaultNaviCheckBox?.isChecked ?: false
        if (defaultChecked) {
            VehicleNaviCategoryManager.setDefaultNavi(
                ctx, category.getPackageName(), naviRequest?.businessLine, naviRequest?.characterType
            )
        }
        // Elvis binds tighter than &&, so this reads checked && (flag ?: false); a null request
        // never shows the alert.
        val isShowAlert = defaultChecked && naviRequest?.showDefaultNaviTipsDialog ?: false
        if (isShowAlert) {
            val bizName = when(naviRequest?.businessLine) {
                6 -> "顺风车"
                24 -> "打车"
                else -> ""
            }
            showSelectedConfirmDialog(bizName,category.getDisplayName()){
                val ret = selectCallback?.onSelect(category, naviRequest)
                if (ret != true) {
                    naviRequest?.apply {
                        category.launch(requireActivity(), this)
                    }
                }
                dismissAllowingStateLoss()

            }
        } else {
            val ret = selectCallback?.onSelect(category, naviRequest)
            if (ret != true) {
                naviRequest?.apply {
                    category.launch(requireActivity(), this)
                }
            }
            dismissAllowingStateLoss()
        }

        //点击事件埋点
        MapUbt.ubtNaviChoose(defaultChecked, category.ubtName(), driverJourneyGuid)
        // Like the event above, this fires right away, before the user answers any confirm dialog.
        MapUbt.ubtNaviChooseClickNew(defaultChecked, category.ubtName(), driverJourneyGuid)
    }

    /**
     * 显示已选择对话框
     */
    private fun showSelectedConfirmDialog(bizName:String, naviName: String, callback:() -> Unit){
        // Without a context nothing is shown and callback never runs, so no selection is delivered
        // and this dialog stays open.
        val ctx: Context = context ?: return
        val confirmDialog = HMUIDialogHelper.Builder02(ctx)
            .setMessage(ctx.getString(R.string.vehicle_map_navi_selected, naviName))
            .setTitle(ctx.getString(R.string.vehicle_map_navi_selected_tips, bizName))
            .setButton(IDialogContentProvider.ButtonParams().apply {
                text = "知道了"
                // The button runs the deferred selection first and then logs the success event.
                onClickListener = View.OnClickListener {
                    callback()
                    MapUbt.ubtHitchNaviSuccess(driverJourneyGuid)
                }
            })
            .build()
        // Exposure is reported only when the confirm dialog actually appears.
        confirmDialog.setOnShowListener {
            reportNaviExpose()
        }
        confirmDialog.show()
    }



    override fun onClick(v: View?) {
        // Taps rejected by doubleTapCheck are dropped before any other handling.
        if (!doubleTapCheck.isValidClick()) {
            return
        }
        if (v == null) {
            return
        }
        when (v.id) {
            R.id.okButton -> {
                // defaultNavi holds the last tapped row or the preselection; if it or the adapter
                // is null the dialog stays open.
                val category: INaviCategory = adapter?.defaultNavi
                        ?: return
                finishSelect(category, v.context)
            }
            else -> {
                // Any other clicked view closes the dialog without a selection.
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Keeps the current pick in defaultNavi; a row tap replaces it and redraws every row so the
     * highlight and dividers follow.
     */
    class HBNaviCategoryAdapter(private val categories: List<INaviCategory>?,
                                var defaultNavi: INaviCategory? = null) :
            RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * With no preselection the first category becomes the pick.
         */
        init {
            if (defaultNavi == null) {
                defaultNavi = categories?.get(0)
            }
        }

        override fun getItemViewType(position: Int): Int {
            val category = categories!![position]
            // One fixed package name gets view type 1, which createHolder maps to the alternate
            // item layout; every other package gets type 0.
            return if (category.getPackageName() == "com.syvoro.easybike") {
                1
            } else {
                0
            }
        }

         override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return createHolder(group,viewType)
        }

        fun createHolder(group: ViewGroup, i: Int): HBNaviCategoryVH {
            val inflatedView =
                LayoutInflater.from(group.context).inflate(if (i == 1) R.layout.vehicle_map_item_hello_navi_select else R.layout.vehicle_map_item_navi_select, group, false)
            return HBNaviCategoryVH(inflatedView)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            bindHolder(holder as HBNaviCategoryVH,position)
        }

        fun bindHolder(holder: HBNaviCategoryVH, i: Int) {
            holder.naviNameTv?.text = categories!![i].getDisplayName()
            holder.splitLine?.apply {
                // The divider shows except under the selected row and the last row; with 3 rows
                // and row 1 picked, only row 0 shows its line.
                visibility = if (defaultNavi != categories!![i] && i != itemCount - 1) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            holder.itemView.apply {
                isSelected = defaultNavi == categories!![i]
                setOnClickListener {
                    defaultNavi = categories!![i]
                    // A full refresh is used because the old and new selected rows and their
                    // dividers all change.
                    notifyDataSetChanged()
                }
            }
        }

        /**
         * A null category list gives zero rows.
         */
        override fun getItemCount(): Int {
            return categories?.size ?: 0
        }
    }

    class HBNaviCategoryVH constructor(val view: View) : RecyclerView.ViewHolder(view) {
        /**
         * findViewById runs on first access and the result is reused afterwards.
         */
        val naviNameTv: TextView? by lazy { view.findViewById<TextView>(R.id.naviNameText) }
        val splitLine: View? by lazy { view.findViewById<View>(R.id.splitLine) }
    }

    companion object {
        const val KEY_ARGUMENTS_NAVI_REQUEST = "KEY_ARGUMENTS_NAVI_REQUEST"

        const val SP_NAME_NAVI_SETTINGS = "sp_hello_navi_settings"

        /**
         * 默认的导航的
         * SharedPreference的Key
         */
        internal const val SP_KEY_DEFAULT_NAVI = "sp_key_default_navi"

        /**
         * 显示导航对话框
         *
         * @param naviRequest  导航参数对象
         * @param selectCallback 返回用户选择结果的回调
         */
        fun show(
            fragmentManager: FragmentManager,
            naviRequest: NaviRequest,
            selectCallback: ISelectNaviCallback? = null,
            dismissCallback: ISelectNaviDialogDismissCallback? = null,
            driverJourneyGuid: String = ""
        ) {
            // Callbacks and journey id are set directly on the instance, while the request goes
            // through arguments so onViewCreated can read it; showNow adds the fragment
            // synchronously.
            val dialog = HBNaviCategorySelectDialog()
            dialog.selectCallback = selectCallback
            dialog.dismissCallback = dismissCallback
            val bundle = Bundle()
            bundle.putParcelable(KEY_ARGUMENTS_NAVI_REQUEST, naviRequest)
            dialog.arguments = bundle
            dialog.driverJourneyGuid = driverJourneyGuid
            dialog.showNow(fragmentManager, "javaClass")
        }
    }
}
