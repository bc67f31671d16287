/*
 * A survey view built on RelativeLayout shows a titled list of options, an optional text box
 * capped at 50 characters, and close and submit buttons, and it places itself inside an SNDialog
 * when shown. Call setData before show. setData stores the bean, clears the selection, builds a
 * new adapter and wires item taps so that only one option stays checked. Typing text or picking an
 * option enables the submit button. On submit, the listener installed in ensureDialog gathers the
 * identifiers and the typed text into one map, passes it to SNTemplateManager for tracking and
 * submission, and dismisses the dialog.
 */
package com.rentatix.sinan.view.problemcheck

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.majia.R
import com.rentatix.sinan.dialog.SNDialog
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.engine.TemplateView
import com.rentatix.sinan.utils.ViewUtils
import com.rentatix.sinan.view.problemcheck.model.OptionItem
import com.rentatix.sinan.view.problemcheck.model.SNProblemCheckBean

class SNProblemCheckView : RelativeLayout, TemplateView {

    constructor(context: Context) : this(context, null) {

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    /**
     * The shorter constructors both delegate here, so init runs exactly once for each construction
     * path.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private lateinit var mContext: Context
    private var problemData: SNProblemCheckBean? = null
    private var adapter: SNProblemCheckAdapter? = null
    private var questionSubmitListener: SNProblemViewListener? = null
    /**
     * A value of -1 means no option is picked; hasSelection tests for a value of at least 0, and
     * onSubmit uses this value as an index into optionList.
     */
    private var checkedIndex = -1
    private fun initListeners() {
        findViewById<RelativeLayout>(R.id.edit_wrapper).setOnClickListener(object : View.OnClickListener{
            // Each listener owns its own DoubleTapCheck, so throttling is kept separately for each
            // button.
            private val doubleTapCheck: DoubleTapCheck = DoubleTapCheck()
            override fun onClick(v: View?) {
                if(!doubleTapCheck.canClick()) return
                // Tapping anywhere in the wrapper opens the soft keyboard for the text field, not
                // just tapping the field itself.
                ViewUtils.showSoftInput(findViewById<AppCompatEditText>(R.id.edit_question_view), 0)
            }

        })
        findViewById<ImageView>(R.id.question_close_btn).setOnClickListener(object: View.OnClickListener{
            private val doubleTapCheck: DoubleTapCheck = DoubleTapCheck()
            override fun onClick(v: View?) {
                if(!doubleTapCheck.canClick()) return
                questionSubmitListener?.onClose()
            }
        })

        findViewById<Button>(R.id.question_submit_btn).setOnClickListener(object: View.OnClickListener{
            private val doubleTapCheck: DoubleTapCheck = DoubleTapCheck()
            override fun onClick(v: View?) {
                if(!doubleTapCheck.canClick()) return
                questionSubmitListener?.onSubmit()
            }
        })
        findViewById<EditText>(R.id.edit_question_view).addTextChangedListener(object:TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val tvEditnums = findViewById<TextView>(R.id.tv_editnums)
                // The counter shows the current length on every change, so it always matches the
                // 50-character filter set in initRecycler.
                tvEditnums.text = mContext.getString(R.string.sn_question_input,s?.length)
                // Submit stays enabled when the text is cleared as long as an option is still
                // checked.
                setSubmitBtnStates(!TextUtils.isEmpty(s) || hasSelection())
            }

        })
    }

    private fun init(ctx: Context) {
        mContext = ctx
        // Inflating with this as root adds the layout's children to this view, so it must run
        // before initRecycler and initListeners, which look them up by id.
        LayoutInflater.from(ctx).inflate(R.layout.sn_problem_check_view, this)
        initRecycler()
        initListeners()
    }

    private fun setHintText(editText: EditText,size: Int,hint:String) {
        val ss = SpannableString(hint)
        // The second argument true makes the size count in dip, so 14 renders as 14dp whatever the
        // hint size in the layout.
        val sizeSpan = AbsoluteSizeSpan(size, true)
        ss.setSpan(sizeSpan, 0, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        editText.hint = SpannedString(ss)
    }

    private fun initRecycler() {
        // Turning off change animations stops a crossfade on rows that notifyItemChanged redraws
        // when the check mark moves.
        findViewById<RecyclerView>(R.id.question_recycler).layoutManager = LinearLayoutManager(mContext)
        (findViewById<RecyclerView>(R.id.question_recycler).itemAnimator as SimpleItemAnimator?)?.supportsChangeAnimations =
            false
        findViewById<EditText>(R.id.edit_question_view).filters = arrayOf(InputFilter.LengthFilter(50))
    }

    override fun getView(): View {
        return this
    }

    fun setData(snProblemCheckBean:SNProblemCheckBean) {
        problemData = snProblemCheckBean
        // Each call replaces the adapter, so the old index is reset to keep it from pointing into
        // the new list.
        checkedIndex = -1
        val options = snProblemCheckBean.optionList
        adapter = SNProblemCheckAdapter(mContext,options)
        findViewById<RecyclerView>(R.id.question_recycler).adapter = adapter
        findViewById<TextView>(R.id.questionview_title_tv).text = snProblemCheckBean.title
        // A non-empty extra shows the text box and serves as its hint; otherwise the box is
        // hidden.
        if(!TextUtils.isEmpty(snProblemCheckBean.extra)){
            findViewById<RelativeLayout>(R.id.edit_wrapper).visibility = View.VISIBLE
            setHintText(findViewById<EditText>(R.id.edit_question_view),14,snProblemCheckBean.extra!!)
        }else{
            findViewById<RelativeLayout>(R.id.edit_wrapper).visibility = View.GONE
        }
        adapter?.onItemClickListener = object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                position: Int
            ) {
                // Example: option 1 is checked and the user taps 3. Item 3 is marked and redrawn,
                // item 1 is cleared and redrawn, and then checkedIndex becomes 3. checkedIndex
                // must change last, because hasSelection and the clear step still need the old
                // index. Tapping the option that is already checked skips all of this.
                if(checkedIndex != position){
                    val adapter = this@SNProblemCheckView.adapter
                    if(adapter != null){
                        val itemData = adapter.data.get(position)
                        (itemData as OptionItem).hasCheck = true
                        adapter.notifyItemChanged(position)
                        //钩子状态更改
                        if(hasSelection()){
                            val lastData = adapter.data.get(checkedIndex)
                            (lastData as OptionItem).hasCheck = false
                            adapter.notifyItemChanged(checkedIndex)
                        }
                    }
                    checkedIndex = position
                }
                // Any tap enables submit, including a repeat tap on the checked option.
                setSubmitBtnStates(true)
            }

        }
    }

    private fun hasSelection(): Boolean {
        return checkedIndex >= 0
    }

    private fun setSubmitBtnStates(enableBtn: Boolean) {
        findViewById<Button>(R.id.question_submit_btn).isEnabled = enableBtn

    }

    fun setOnQuestionListener(listener: SNProblemViewListener) {
        questionSubmitListener = listener
    }

    /**
     * The dialog is created lazily on the first show. The listener set here replaces any listener
     * passed to setOnQuestionListener before that first show.
     */
    private fun ensureDialog() {
        if (wrapperDialog == null) {
            wrapperDialog = SNDialog(context)
            wrapperDialog?.setContentView(this)
            setOnQuestionListener(object : SNProblemViewListener{
                override fun onSubmit() {
                    val params = hashMapOf<String,String>()
                    val surveyGuid = problemData?.surveyGuid
                    val templateKey = problemData?.templateKey
                    // no option may be selected when only text was entered
                    val optionGuid = problemData?.optionList?.getOrNull(checkedIndex)?.optionGuid
                    val optionDesc = findViewById<EditText>(R.id.edit_question_view).text.toString()
                    // Null identifiers are left out of the map, but extra is always added, even as
                    // an empty string.
                    surveyGuid?.apply {
                        params["surveyGuid"] = surveyGuid
                    }
                    templateKey?.apply {
                        params["templateKey"] = templateKey
                    }
                    optionGuid?.apply {
                        params["optionGuid"] = optionGuid
                    }
                    params["extra"] = optionDesc
                    // Tracking and submission both receive the same map instance.
                    SNTemplateManager.instance.trackEvent(params)
                    SNTemplateManager.instance.submitSurvey(params)
                    wrapperDialog?.dismiss()
                }

                override fun onClose() {
                    wrapperDialog?.dismiss()
                }

            })
        }
    }

    /**
     * This stays null until the first show, so hide has no effect before then.
     */
    private var wrapperDialog: SNDialog? = null

    override fun show() {
        ensureDialog()
        wrapperDialog?.show()
    }

    override fun hide() {
        // hide keeps the dialog instance for a later show, while dismiss in the listener callbacks
        // closes it.
        wrapperDialog?.hide()
    }

    /**
     * onSubmit and onClose are invoked from the button handlers after the double-tap check passes.
     */
    interface SNProblemViewListener{
        fun onSubmit()
        fun onClose()
    }
}
