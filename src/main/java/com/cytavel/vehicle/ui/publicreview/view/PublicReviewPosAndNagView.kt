/*
 * Shows a two-choice review question and, once answered, the chosen answer. It inflates two
 * layouts up front: a "before" card with a yes and a no option, and an "after" card with the
 * selected option. setData fills one card, depending on whether the entity already has a
 * selectIndex. A tap submits the answer through PublicReviewRepo inside the parent's coroutine
 * scope. On success it fills the after card and reports the answer to the parent's
 * afterAnswerCallback.
 */
package com.cytavel.vehicle.ui.publicreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.publicreview.AfterAnswerListener
import com.cytavel.vehicle.ui.publicreview.PublicReviewRepo
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import com.cytavel.vehicle.ui.shadowview.ShadowLinearLayout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PublicReviewPosAndNagView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr),
        AfterAnswerListener {

    /**
     * Supplies the coroutine scope and the answer callback. It stays null until setData runs, so a
     * tap before then launches nothing.
     */
    private var parent: PublicReviewView? = null

    private var reviewInfo: ReviewInfoEntity? = null

    /**
     * Holds each choice's index value in the order of chooses, so position 0 belongs to the yes
     * option and position 1 to the no option.
     */
    private val answerIndex = arrayListOf<Int>()

    private var beforeView: View? = null

    private var afterView: View? = null

    private var submitJob: Job? = null

    init {
        // Both cards are built once; setData and changeViewState only swap which one is attached
        // to this layout.
        beforeView = LayoutInflater.from(context).inflate(R.layout.view_public_review_pos_and_nag_view_before, null)
        afterView = LayoutInflater.from(context).inflate(R.layout.view_public_review_pos_and_nag_view_after, null)
        initListener()
    }

    private fun initListener() {
        beforeView?.findViewById<View>(R.id.llSelectYes)?.setOnClickListener {
            // The click sends the choice's own index value, not its position; for chooses with
            // indices [3, 7], yes submits 3.
            optReviewInfo(answerIndex[0])
        }
        beforeView?.findViewById<View>(R.id.llSelectNot)?.setOnClickListener {
            optReviewInfo(answerIndex[1])
        }
    }

    private fun optReviewInfo(selectIndex: Int) {
        // Ignores taps while a submission is still running; once the job has finished, a new tap
        // can submit again.
        if (submitJob?.isActive == true) return
        submitJob = parent?.coroutine?.launch {
            val reviewInfoEntity = reviewInfo ?: return@launch
            val result = PublicReviewRepo.submitReview(
                    bizType = reviewInfoEntity.bizType,
                    orderGuid = reviewInfoEntity.orderGuid,
                    userType = reviewInfoEntity.userType,
                    qid = reviewInfoEntity.qid,
                    selectIndex = selectIndex,
                    style = reviewInfoEntity.style,
                    positionCode = reviewInfoEntity.positionCode,
                    source = reviewInfoEntity.source,
                    hitchRate = reviewInfoEntity.hitchRate,
                    packageId = reviewInfoEntity.packageId
            )
            // On failure nothing changes, so the before card keeps its options and can be tapped
            // again.
            if (result.isSuccess) {
                // INVISIBLE hides the options but keeps their space, so the card does not change
                // height when the feedback row appears.
                beforeView?.findViewById<View>(R.id.llSelectYes)?.visibility = View.INVISIBLE
                beforeView?.findViewById<View>(R.id.llSelectNot)?.visibility = View.INVISIBLE
                beforeView?.findViewById<View>(R.id.llFeedback)?.visibility = View.VISIBLE
                afterView?.findViewById<TextView>(R.id.tvQuestion)?.text = reviewInfoEntity.desc
                // If several choices share the selected index, lastOrNull picks the last one.
                val chooseInfo = reviewInfo?.chooses?.lastOrNull {
                    it.index == selectIndex
                }
                if (chooseInfo != null) {
                    Glide.with(context).load(chooseInfo.icon).into(afterView?.findViewById<ImageView>(R.id.ivIconSelect)!!)
                    afterView?.findViewById<TextView>(R.id.tvTextSelect)?.text = chooseInfo.desc
                }

                // Runs after both cards are updated and passes the submitted index together with
                // the question id.
                parent?.afterAnswerCallback?.invoke(selectIndex, reviewInfoEntity.qid)
            }
        }
    }

    /**
     * Shows the after card, which optReviewInfo has already filled on success.
     */
    override fun changeViewState() {
        removeAllViews()
        addView(afterView)
    }

    override fun hideView() {
        visibility = View.GONE
    }

    fun setData(parent: PublicReviewView,reviewInfoEntity: ReviewInfoEntity?,bizType:String) {
        this.parent = parent
        reviewInfo = reviewInfoEntity
        reviewInfoEntity?.apply {

            if (bizType == "ecotaxi") {
                // ecotaxi shows the cards without backgrounds and shadows
                beforeView?.findViewById<RelativeLayout>(R.id.rlViewPublicReviewPosAndNagViewBefore)?.background = null
                beforeView?.findViewById<ShadowLinearLayout>(R.id.llSelectYes)?.setShadowElevation(0)
                beforeView?.findViewById<ShadowLinearLayout>(R.id.llSelectNot)?.setShadowElevation(0)
                // TextView.setTextSize(float) takes scaled pixels, so this is 18sp.
                beforeView?.findViewById<TextView>(R.id.tvQuestion)?.textSize = 18f
                afterView?.findViewById<RelativeLayout>(R.id.rlViewPublicReviewPosAndNagViewAfter)?.background = null
            }

            // A selectIndex of -1 means the question has no answer yet, so the before card with
            // both options is shown.
            if (selectIndex == -1) {
                removeAllViews()
                addView(beforeView)
                beforeView?.findViewById<TextView>(R.id.tvQuestion)?.text = this.desc
                // Cleared first so that calling setData again does not append to the indices from
                // an earlier call.
                answerIndex.clear()
                if (chooses != null) {
                    for (chooseInfo in chooses) {
                        answerIndex.add(chooseInfo.index)
                    }
                    // Needs at least two choices: the first fills the yes option and the second
                    // the no option.
                    val yesChoose = chooses[0]
                    val notChoose = chooses[1]
                    Glide.with(context).load(yesChoose.icon).into(beforeView?.findViewById<ImageView>(R.id.ivIconYes)!!)
                    Glide.with(context).load(notChoose.icon).into(beforeView?.findViewById<ImageView>(R.id.ivIconNot)!!)
                    beforeView?.findViewById<TextView>(R.id.tvTextYes)?.text = yesChoose.desc
                    beforeView?.findViewById<TextView>(R.id.tvTextNot)?.text = notChoose.desc
                }
            } else {
                // The question is already answered, so this goes straight to the after card,
                // showing the stored choice without any submission.
                removeAllViews()
                addView(afterView)
                afterView?.findViewById<TextView>(R.id.tvQuestion)?.text = this.desc
                chooses?.lastOrNull {
                    it.index == selectIndex
                }?.let {
                    Glide.with(context).load(it.icon).into(afterView?.findViewById<ImageView>(R.id.ivIconSelect)!!)
                    afterView?.findViewById<TextView>(R.id.tvTextSelect)?.text = it.desc
                }

            }
        }
    }
}
