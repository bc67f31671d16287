/*
 * Shows a point-rating survey inside a dialog that is created on first use. Assigning
 * snPointSurveyBean fills the title and content and builds a row of numbered point items, one for
 * each score step, with weighted spacers between them. Tapping a point highlights it, clears the
 * previous highlight and enables the submit button. Submitting gathers the bean's ids, the chosen
 * rate and any extra text into a map, passes it to SNTemplateManager and dismisses the dialog.
 * hide and dismiss go through the nullable wrapperDialog, so they do nothing until show() has
 * created it.
 */
package com.rentatix.sinan.view.pointsurvey

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.majia.R
import com.rentatix.sinan.dialog.SNDialog
import com.rentatix.sinan.engine.SNTemplateManager
import com.rentatix.sinan.engine.TemplateView
import com.rentatix.sinan.view.pointsurvey.model.SNPointSurveyBean
import kotlinx.android.synthetic.main.sn_point_survey_view.view.*

class SNPointSurveyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), TemplateView {
    private lateinit var mContext: Context
    var selectRate: Int? = null
    var selectView: View? = null
    var snPointSurveyBean: SNPointSurveyBean? = null
        set(value) {
            field = value
            if (value != null) {
                bindBean(value)
            }
        }

    init {
        initView(context)
    }

    private var wrapperDialog: SNDialog? = null
    // Creates the dialog only once and sets this view as its content, so repeated show() calls
    // reuse the same dialog.
    private fun ensureDialog() {
        if (wrapperDialog == null) {
            wrapperDialog = SNDialog(context)
            wrapperDialog?.setContentView(this)
        }
    }

    private fun loadPoints(score: Int) {
        layout_point_container.removeAllViews()
        // For score 5 this adds points 1 to 5, with spacers after points 1 to 4 only; a score of
        // zero or less gives an empty range and adds nothing.
        for (i in 1..score) {
            addPointView(i, i != score)
        }
    }

    private fun addPointView(point: Int, showNext: Boolean) {
        val pointView =
            LayoutInflater.from(context).inflate(R.layout.sn_item_point_survey, layout_point_container, false)
        pointView.findViewById<TextView>(R.id.tv_point_survey).text = point.toString()
        layout_point_container.addView(pointView)
        if (showNext) {
            // Every spacer has weight 1, so the leftover width is shared equally and the points
            // spread evenly along the container.
            val walkLine = Space(context)
            walkLine.layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                weight = 1f
            }
            layout_point_container.addView(walkLine)
        }
        pointView.setOnClickListener(object : View.OnClickListener {
            // Each listener holds its own DoubleTapCheck, and a click is ignored whenever
            // canClick() returns false.
            private val tapCheck = DoubleTapCheck()
            override fun onClick(v: View) {
                if (!tapCheck.canClick()) {
                    return
                }
                // Only one point stays selected: the previous one is set back to the grey style
                // before the tapped one is marked.
                if (selectView != null) {
                    setPointSelected(selectView!!, false)
                }
                setPointSelected(v, true)
                selectView = v
                // point is the loop value captured for this item, so selectRate equals the 1-based
                // number shown on the tapped item.
                selectRate = point

                enableSubmit()
            }
        })
    }

    private fun initView(context: Context) {
        mContext = context
        LayoutInflater.from(context).inflate(R.layout.sn_point_survey_view, this)
        orientation = VERTICAL

        btn_close.setOnClickListener(object : View.OnClickListener {
            private val tapCheck = DoubleTapCheck()
            override fun onClick(v: View) {
                if (!tapCheck.canClick()) {
                    return
                }
                wrapperDialog?.dismiss()
            }

        })

        question_submit_btn.setOnClickListener(object : View.OnClickListener {
            private val tapCheck = DoubleTapCheck()
            override fun onClick(v: View) {
                if (!tapCheck.canClick()) {
                    return
                }
                submitSurvey()
            }
        })
    }

    private fun setPointSelected(v: View, selected: Boolean) {

        val tvRate = v.findViewById<TextView?>(R.id.tv_point_survey)

        if (selected) {
            tvRate?.setTextColor(mContext.resources.getColor(R.color.sn_color_ff0B82F1))

        } else {
            tvRate?.setTextColor(mContext.resources.getColor(R.color.sn_color_ff999999))
        }

        // Sets the activated state of item_root, when the item has one, in step with the text
        // colour.
        v.findViewById<View?>(R.id.item_root)?.isActivated = selected
    }

    private fun bindBean(bean: SNPointSurveyBean) {
        val score = bean.score
        tv_title.text = bean.title
        tv_content.text = bean.content
        // These are reset before the points are rebuilt, because loadPoints removes the item that
        // selectView refers to; submit stays disabled until a new point is tapped.
        selectRate = null
        selectView = null
        question_submit_btn.isEnabled = false
        loadPoints(score)
        // A null or empty extra leaves the input's visibility as it was.
        if (!bean.extra.isNullOrEmpty()) {
            snExtraInputView.visibility = View.VISIBLE
            snExtraInputView.setHintText(bean.extra)
        }
    }

    private fun enableSubmit() {
        question_submit_btn.setEnabled(true)
    }

    private fun submitSurvey() {
        val surveyGuid = snPointSurveyBean?.surveyGuid
        val templateKey = snPointSurveyBean?.templateKey
        // A key is added only when its value is non-null, so a missing bean or selection leaves
        // that key out; extra is added only when text was entered.
        val params = HashMap<String, String>()
        surveyGuid?.let { params["surveyGuid"] = it }
        templateKey?.let { params["templateKey"] = it }
        selectRate?.let { params["score"] = it.toString() }
        if (snExtraInputView.getInputText().isNotEmpty()) {
            params["extra"] = snExtraInputView.getInputText().toString()
        }
        // The same map is sent to trackEvent and then to submitSurvey, and only after that is the
        // dialog dismissed.
        SNTemplateManager.instance.trackEvent(params)
        SNTemplateManager.instance.submitSurvey(params)
        wrapperDialog?.dismiss()
    }

    override fun getView(): View {
        return this
    }


    override fun hide() {
        // The dialog instance is kept, so a later show() reuses it; before the first show() this
        // call does nothing.
        wrapperDialog?.hide()
    }

    override fun show() {
        ensureDialog()
        wrapperDialog?.show()
    }
}
