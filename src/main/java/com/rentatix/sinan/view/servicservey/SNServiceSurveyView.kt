/*
 * A three-level satisfaction survey panel: the user picks one rating, optionally toggles that
 * rating's tags in a two-column grid, and submits. Assigning `data` shows the title and an
 * optional extra-input hint and clears any chosen rating. A rating click maps the clicked view to
 * an option by comparing names, loads that option's tags into the adapter and enables submit. On
 * the first `show()`, the view is wrapped in an `SNDialog` and a default listener is installed
 * that builds a parameter map, passes it to `trackEvent` and `submitSurvey`, then dismisses the
 * dialog.
 */
package com.rentatix.sinan.view.servicservey

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.majia.R
import com.rentatix.sinan.dialog.SNDialog
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.engine.TemplateView
import com.rentatix.sinan.entity.OptionTag
import com.rentatix.sinan.entity.servicesurvey.SNSurveyTemplateBean
import com.rentatix.sinan.entity.servicesurvey.ServiceSurveyOption
import com.rentatix.sinan.utils.ViewUtils
import com.rentatix.sinan.view.common.SNExtraInputView

class SNServiceSurveyView : FrameLayout, TemplateView {
    private var rateTagAdapter: RateTagAdapter? = null
    private var wrapperDialog: SNDialog? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    /**
     * Runs its body only once. It replaces any `serviceSurveyListener` assigned before the first
     * `show()`; a listener assigned after that call stays in place.
     */
    private fun ensureDialog() {
        if (wrapperDialog == null) {
            wrapperDialog = SNDialog(context).apply {
                setContentView(this@SNServiceSurveyView)
            }

            serviceSurveyListener = object : ServiceSurveyListener {
                override fun onClose() {
                    wrapperDialog?.dismiss()
                }

                override fun onSubmit(option: ServiceSurveyOption?, list: List<OptionTag>?) {
                    var surveyGuid = data?.surveyGuid
                    var templateKey = data?.templateKey
                    var optionGuid = option?.optionGuid
                    // Joins tag guids and trims the trailing comma, e.g. guids a and b give "a,b,"
                    // and then "a,b". A null or empty list gives "", which is still added under
                    // "tagList".
                    var tagList = if (list !=null && list!!.size >0) {
                        var builder = StringBuilder()
                        list.forEach { v ->
                            builder.append(v.tagGuid).append(",")
                        }
                        builder.substring(0,builder.length-1)
                    } else ""

                    // Each of the first three keys is added only when its source value is
                    // non-null.
                    var params = HashMap<String,String>()
                    surveyGuid?.apply { params.put("surveyGuid", this!!) }
                    templateKey?.apply { params.put("templateKey", this!!) }
                    optionGuid?.apply { params.put("optionGuid", this!!) }
                    tagList?.apply { params.put("tagList", this!!) }
                    // The extra text is sent only when it is non-empty.
                    val extra = findViewById<SNExtraInputView>(R.id.snExtraInputView).getInputText()
                    if (extra.isNotEmpty()) {
                        params.put("extra",extra.toString())
                    }
                    // The same map goes to tracking and to submission before the dialog closes.
                    SNTemplateManager.instance.trackEvent(params)
                    SNTemplateManager.instance.submitSurvey(params)
                    wrapperDialog?.dismiss()
                }

            }
        }
    }

    /**
     * Assumes two columns: even adapter positions are the left column. With 30dp at density 2
     * (60px), a left item gets 60px left and 30px right, so the gap between columns equals the
     * outer margin. Every item gets a 12dp bottom gap.
     */
    class SpaceItemDecoration(var context: Context) : RecyclerView.ItemDecoration() {
        val outerSpacing: Int = dpToPx(context, 30f)
        val verticalSpacing: Int = dpToPx(context, 12f)
        private fun dpToPx(context: Context, dp: Float): Int {
            val metrics: DisplayMetrics = context.getResources().getDisplayMetrics()
            val px: Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
            // Truncates toward zero, so fractional pixels are dropped.
            return px.toInt()
        }

        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
        ) {
            val position: Int = parent.getChildAdapterPosition(view)

            outRect.bottom = verticalSpacing
            if (position % 2 == 0) { // left (first in row)
                outRect.left = outerSpacing
                outRect.right = outerSpacing / 2
            } else { // right
                outRect.left = outerSpacing / 2
                outRect.right = outerSpacing
            }
        }
    }

    /**
     * Checked state lives on the `OptionTag` objects themselves, and `getCheckedTags` filters the
     * current data by that flag.
     */
    class RateTagAdapter(context: Context) : BaseQuickAdapter<OptionTag, BaseViewHolder>(R.layout.sn_item_service_rate_tag) {

        public fun getCheckedTags() : List<OptionTag> ? {
            return data?.filter { ot ->
                ot.isChecked
            }
        }


        private fun convertTag(holder: BaseViewHolder?, tag: OptionTag?) {

            // A null tag leaves the holder's views exactly as they were last bound.
            if (tag == null) return


            val btn = holder?.getView<Button>(R.id.btn_item_service_rate_reason)
            btn?.text = tag.tagName

            if (tag.isChecked) {
                btn?.isSelected = true
                btn?.setTextColor(mContext.resources.getColor(R.color.sn_color_ff0B82F1))
            } else {
                btn?.isSelected = false
                btn?.setTextColor(mContext.resources.getColor(R.color.sn_color_ff999999))
            }
            // Toggles both the view's selection and the model flag, then rebinds everything so
            // that the text colour follows the flag.
            btn?.setOnClickListener(object : View.OnClickListener {
                private val mDoubleTapCheck: DoubleTapCheck = DoubleTapCheck()
                override fun onClick(v: View) {
                    if (mDoubleTapCheck.canClick()) {
                        v.isSelected = !v.isSelected
                        tag.isChecked = !tag.isChecked
                        notifyDataSetChanged()
                    }
                }

            })

        }

        override fun convert(holder: BaseViewHolder, item: OptionTag) {
            convertTag(holder, item)
        }

        /**
         * Clears `isChecked` on every incoming tag, which changes the caller's objects. Switching
         * to another rating and back therefore starts with no tags checked.
         */
        override fun setNewData(data: MutableList<OptionTag>?) {
            data?.forEach { ot ->
                ot.isChecked = false
            }
            super.setNewData(data)
        }
    }

    /**
     * All three rating views share `rateListener`. The submit and close clicks are guarded by
     * `DoubleTapCheck` and go through `serviceSurveyListener`, so until one is set (by `show()` or
     * by the caller) these clicks do nothing.
     */
    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.sn_service_survey_view, this, true)
        findViewById<ServiceRateView>(R.id.rate_bad_view).apply {
            setOnRateListener(rateListener)
        }
        findViewById<ServiceRateView>(R.id.rate_good_view).apply {
            setOnRateListener(rateListener)
        }
        findViewById<ServiceRateView>(R.id.rate_normal_view).apply {
            setOnRateListener(rateListener)
        }

        findViewById<RecyclerView>(R.id.service_survey_option_recycler).apply {
            layoutManager = GridLayoutManager(context, 2)
        }

        findViewById<RecyclerView>(R.id.service_survey_option_recycler).apply {
            addItemDecoration(SpaceItemDecoration(context))
        }

        findViewById<RecyclerView>(R.id.service_survey_option_recycler).apply {
            ViewUtils.setupRecyclerView(this)
        }

        // Created with no data; tags arrive only after a rating is picked.
        rateTagAdapter = RateTagAdapter(context)
        findViewById<RecyclerView>(R.id.service_survey_option_recycler).apply {
            adapter = rateTagAdapter
        }
        rateTagAdapter?.notifyDataSetChanged()

        findViewById<Button>(R.id.question_submit_btn).apply {
            setOnClickListener(object : View.OnClickListener {
                val mDoubleTapCheck: DoubleTapCheck = DoubleTapCheck()
                override fun onClick(v: View) {
                    if (!mDoubleTapCheck.canClick()) return

                    serviceSurveyListener?.apply {
                        onSubmit(choseRate, rateTagAdapter?.getCheckedTags());
                    }
                }
            })
        }

        findViewById<FrameLayout>(R.id.btn_close).apply {
            setOnClickListener(object : View.OnClickListener {
                val mDoubleTapCheck: DoubleTapCheck = DoubleTapCheck()
                override fun onClick(v: View) {
                    if (!mDoubleTapCheck.canClick()) return;

                    serviceSurveyListener?.apply {
                        onClose();
                    }
                }
            })
        }
    }

    /**
     * Assigning null stores it but does not rebind, so the previous title stays visible.
     */
    var data: SNSurveyTemplateBean? = null
        set(value) {
            field = value
            value?.let {
                bindTemplate(it)
            }
        }


    /**
     * Clears the rating selection first. Setting `choseRate` to null disables submit through its
     * setter.
     */
    private fun bindTemplate(data: SNSurveyTemplateBean) {
        selectedRateView?.unselect()
        selectedRateView = null
        choseRate = null
        var titleView = findViewById<TextView>(R.id.tv_title)
        titleView.text = data.title

        data.extra?.apply {

            // This `return` exits `bindTemplate` itself, so the input view is left untouched when
            // the hint is empty.
            if (isNullOrEmpty()) return;

            var inputView = findViewById<SNExtraInputView>(R.id.snExtraInputView)
            inputView.visibility = View.VISIBLE
            inputView.setHintText(data.extra)
        }
    }


    /**
     * Every assignment re-evaluates whether submit is enabled.
     */
    private var choseRate: ServiceSurveyOption? = null
        set(value) {
            field = value
            updateSubmitButton()
        }
        get() {
            return field
        }

    private var choseOptionTag: OptionTag? = null
        set(value) {
            field = value
            updateSubmitButton()
        }
        get() {
            return field
        }

    /**
     * Submit depends only on a chosen rating; tags are optional.
     */
    private fun updateSubmitButton() {
        findViewById<Button>(R.id.question_submit_btn).apply {
            isEnabled = choseRate != null
        }
    }


    private var selectedRateView: ServiceRateView? = null

    private val rateListener = object : ServiceRateView.OnRateListener {
        // The `name` argument is unused; the option is resolved from `v.getRateName()`.
        override fun onRate(name: String?, v: ServiceRateView?) {
            // Clicking the already selected view is ignored, so its tag checks survive.
            if (selectedRateView == v) {
                return
            }

            selectedRateView?.unselect()
            selectedRateView = v

            // Branches are tried in the order dissatisfied, normal, satisfaction, and the first
            // name that matches wins. If nothing matches, `choseRate` keeps its previous value
            // even though the selected view has changed.
            when(v?.getRateName()) {
                data?.optionList?.dissatisfied?.optionName ->{
                    choseRate = data?.optionList?.dissatisfied
                }
                data?.optionList?.normal?.optionName ->{
                    choseRate = data?.optionList?.normal
                }
                data?.optionList?.satisfaction?.optionName ->{
                    choseRate = data?.optionList?.satisfaction
                }

            }

            // If the chosen option has no tag list, the grid keeps showing the previous tags.
            choseRate?.optionTag?.apply {
                setOptionTags(this as MutableList<OptionTag>)
            }

            updateSubmitButton()
        }
    }

    private fun setOptionTags(optionTags: MutableList<OptionTag>?) {
        choseOptionTag = null
        rateTagAdapter?.setNewData(optionTags)
        // Reapplied each time tags are loaded, with 20 passed as the expansion amount.
        ViewUtils.expandTouchArea(findViewById<FrameLayout>(R.id.btn_close),20)
    }

    var serviceSurveyListener: ServiceSurveyListener? = null

    /**
     * Overwritten again the next time `data` is assigned.
     */
    fun setTitle(charSequence: CharSequence) {
        findViewById<TextView>(R.id.tv_title).text = charSequence
    }

    override fun getView(): View {
        return this
    }

    /**
     * Does nothing when `show()` has never been called.
     */
    override fun hide() {
        wrapperDialog?.dismiss()
    }

    /**
     * Creates the dialog lazily, so the view is attached to it only on the first call.
     */
    override fun show() {
        ensureDialog()
        wrapperDialog?.show()
    }

    /**
     * `onSubmit` receives the chosen option (null only if none was picked) and the checked tags,
     * which may be an empty list.
     */
    interface ServiceSurveyListener {
        fun onClose()
        fun onSubmit(option: ServiceSurveyOption?, list: List<OptionTag>?)
    }


}
