/*
 * Shows one review question with two answer buttons and sends the tapped answer. setData stores
 * the host PublicReviewView and the entity. When selectIndex is -1 it labels both buttons from the
 * first two choices; otherwise it shows the choice already picked. A tap maps its button to a
 * choice index through answerIndex and calls optReviewInfo. That launches
 * PublicReviewRepo.answerReview on the host's coroutine scope and, on success, switches to the
 * result text and reports the answer to the host's afterAnswerCallback. setData must run before a
 * tap can send anything, because both the scope and the entity come from it.
 */
package com.cytavel.vehicle.ui.publicreview.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.cytavel.majia.R
import com.cytavel.vehicle.ui.publicreview.AfterAnswerListener
import com.cytavel.vehicle.ui.publicreview.PublicReviewRepo
import com.cytavel.vehicle.ui.publicreview.model.entity.ChooseInfo
import com.cytavel.vehicle.ui.publicreview.model.entity.ReviewInfoEntity
import kotlinx.android.synthetic.main.view_public_review_pos_and_nag_package_pooling.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PublicReviewPosAndNagPackagePoolingView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr),
    AfterAnswerListener {
    /**
     * Host view: its coroutine scope runs the request and its callback hears of answers. It stays
     * null until setData.
     */
    private var parent: PublicReviewView? = null
    private var reviewInfo: ReviewInfoEntity? = null

    //第一项是是 第二项是否
    private val answerIndex = ArrayList<Int>()
    /**
     * The last submit coroutine, kept so that further taps are dropped while a request is still
     * running.
     */
    private var submitJob: Job? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.view_public_review_pos_and_nag_package_pooling,
            this
        )
        // Buttons map by position: the first choice's index goes to tvYes and the second to tvNot.
        // If answerIndex has no entry at that position, the tap does nothing.
        tvYes?.setOnClickListener {
            answerIndex.getOrNull(0)?.let { optReviewInfo(it) }
        }
        tvNot?.setOnClickListener {
            answerIndex.getOrNull(1)?.let { optReviewInfo(it) }
        }

    }

    private fun optReviewInfo(selectIndex: Int) {
        // Only one request at a time; once the job has finished, a later tap can submit again.
        if (submitJob?.isActive == true) return
        // If the host or its scope is null, nothing is launched and submitJob becomes null.
        submitJob = this.parent?.coroutine?.launch {
            // The entity is read when the coroutine starts, so the latest setData decides what is
            // sent.
            val reviewInfoN = this@PublicReviewPosAndNagPackagePoolingView.reviewInfo ?: return@launch
            val httpResult = PublicReviewRepo.answerReview(
                bizType = reviewInfoN.bizType,
                orderGuid = reviewInfoN.orderGuid,
                userType = reviewInfoN.userType,
                qid = reviewInfoN.qid,
                selectIndex = selectIndex,
                style = reviewInfoN.style,
                positionCode = reviewInfoN.positionCode,
                journeyLineId = reviewInfoN.journeyLineId,
                paxOrderIdList = reviewInfoN.paxOrderIdList,
                source = reviewInfoN.source,
                hitchRate = reviewInfoN.hitchRate,
                packageId = reviewInfoN.packageId
            )
            // On failure the buttons stay visible and no callback fires, so the user can tap
            // again.
            if (httpResult.isSuccess()) {
                tvYes?.visibility = View.GONE
                tvNot?.visibility = View.GONE
                tvResult?.visibility = View.VISIBLE
                this@PublicReviewPosAndNagPackagePoolingView.reviewInfo?.chooses?.let { chooses ->
                    var findChoose: ChooseInfo? = null
                    // Linear scan in which the last choice with a matching index wins. For
                    // example, chooses [(3,"A"),(7,"B")] with selectIndex 7 shows B.
                    chooses.forEach {
                        if (it.index == selectIndex)
                            findChoose = it
                    }
                    findChoose?.let {
                        tvResult?.text = "已选 「${it.desc}」"
                    }
                }
                // Tells the host which choice index was answered for which question id.
                this@PublicReviewPosAndNagPackagePoolingView.parent?.afterAnswerCallback?.invoke(
                    selectIndex,
                    reviewInfoN.qid
                )

            }
        }
    }

    override fun changeViewState() {

    }

    override fun hideView() {
        visibility = View.GONE
    }

    /**
     * A null entity leaves the views as they are, but it also clears the stored entity, so later
     * taps send nothing.
     */
    fun setData(parent: PublicReviewView, reviewInfoEntity: ReviewInfoEntity?) {
        this.parent = parent
        this.reviewInfo = reviewInfoEntity
        reviewInfoEntity?.also { reviewInfo ->
            if (reviewInfo.selectIndex == -1) {
                //未回答过
                tvQuestion?.text = reviewInfo.desc
                tvYes?.visibility = View.VISIBLE
                tvNot?.visibility = View.VISIBLE
                tvResult?.visibility = View.GONE
                // Rebuilt on every bind so a reused view keeps no indexes from an earlier
                // question. For example, chooses [(3,"A"),(7,"B")] gives [3,7], so tvNot sends 7.
                answerIndex.clear()
                reviewInfo.chooses?.let { chooses ->
                    chooses.forEach {
                        answerIndex.add(it.index)
                    }
                    chooses.getOrNull(0)?.let { tvYes?.text = it.desc }
                    chooses.getOrNull(1)?.let { tvNot?.text = it.desc }
                }
            } else {
                // Already answered: the buttons are hidden and only the recorded choice is shown,
                // found by the same last-match scan.
                tvQuestion?.text = reviewInfo.desc
                tvYes?.visibility = View.GONE
                tvNot?.visibility = View.GONE
                tvResult?.visibility = View.VISIBLE
                reviewInfo.chooses?.let { chooses ->
                    var findChoose: ChooseInfo? = null
                    chooses.forEach {
                        if (it.index == reviewInfo.selectIndex)
                            findChoose = it
                    }
                    findChoose?.let {
                        tvResult?.text = "已选 「${it.desc}」"
                    }
                }
            }
        }
    }
}
