/*
 * Shows a yes/no style review question, records which choice the user taps and sends it to
 * PublicReviewRepo. setData binds the host PublicReviewView and a ReviewInfoEntity. It shows
 * either two buttons labelled from the first two choices or, once answered, the chosen desc in
 * tvResult. Each button tap turns into a choice index through answerIndex. optReviewInfo then
 * submits it on the host's coroutine scope and, after a successful reply, locks the view into its
 * answered state and calls the host's afterAnswerCallback.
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
import kotlinx.android.synthetic.main.view_public_review_pos_and_nag_text.view.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PublicReviewPosAndNagTextView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attributeSet, defStyleAttr),
    AfterAnswerListener {
    /**
     * Supplies both the coroutine scope for submits and the callback for answers; it is set only
     * by setData.
     */
    private var parent: PublicReviewView? = null
    private var reviewInfo: ReviewInfoEntity? = null

    //第一项是是 第二项是否
    private val answerIndex = ArrayList<Int>()
    /**
     * Held so that a tap arriving while a request runs is ignored.
     */
    private var submitJob: Job? = null

    init {
        LayoutInflater.from(context).inflate(
            R.layout.view_public_review_pos_and_nag_text,
            this
        )
        // Position 0 of answerIndex belongs to tvYes and position 1 to tvNot, following the order
        // of chooses.
        tvYes.setOnClickListener {
            optReviewInfo(answerIndex[0])
        }
        tvNot.setOnClickListener {
            optReviewInfo(answerIndex[1])
        }

    }

    private fun optReviewInfo(selectIndex: Int) {
        // Guards against double submission; a completed job no longer blocks.
        if (submitJob?.isActive == true) return
        // No host scope means no launch and a null job.
        submitJob = this.parent?.coroutine?.launch {
            // Takes the entity current at launch time; if setData passed null, the coroutine ends
            // without a request.
            val reviewInfoN = this@PublicReviewPosAndNagTextView.reviewInfo ?: return@launch
            val httpResult = PublicReviewRepo.answerReview(
                bizType = reviewInfoN.bizType,
                orderGuid = reviewInfoN.orderGuid,
                userType = reviewInfoN.userType,
                qid = reviewInfoN.qid,
                selectIndex = selectIndex,
                style = reviewInfoN.style,
                positionCode = reviewInfoN.positionCode,
                source = reviewInfoN.source,
                hitchRate = reviewInfoN.hitchRate,
                packageId = reviewInfoN.packageId
            )
            // Only success changes the UI; on failure the buttons remain for another attempt.
            if (httpResult.isSuccess()) {
                tvYes.visibility = View.GONE
                tvNot.visibility = View.GONE
                tvResult.visibility = View.VISIBLE
                this@PublicReviewPosAndNagTextView.reviewInfo?.chooses?.let { chooses ->
                    var findChoose: ChooseInfo? = null
                    // Finds the choice whose index equals the sent one; with duplicates the last
                    // match is used. If there is no match, the result text keeps its old value.
                    chooses.forEach {
                        if (it.index == selectIndex)
                            findChoose = it
                    }
                    findChoose?.let {
                        tvResult.text = "已选 「${it.desc}」"
                    }
                }
                // Reports the answered choice index and question id to the host after the view has
                // updated.
                this@PublicReviewPosAndNagTextView.parent?.afterAnswerCallback?.invoke(
                    selectIndex,
                    reviewInfoN.qid
                )

            }
        }
    }

    override fun changeViewState() {

    }

    /**
     * Hides the whole view, not just the buttons.
     */
    override fun hideView() {
        visibility = View.GONE
    }

    /**
     * Stores the host and entity first so taps made after binding use them; a null entity changes
     * no views.
     */
    fun setData(parent: PublicReviewView, reviewInfoEntity: ReviewInfoEntity?) {
        this.parent = parent
        this.reviewInfo = reviewInfoEntity
        // A selectIndex of -1 means unanswered; any other value is looked up among the choices'
        // index fields.
        reviewInfoEntity?.also { reviewInfo ->
            if (reviewInfo.selectIndex == -1) {
                //未回答过
                tvQuestion.text = reviewInfo.desc
                tvYes.visibility = View.VISIBLE
                tvNot.visibility = View.VISIBLE
                tvResult.visibility = View.GONE
                // Cleared before refilling so rebinding never mixes indexes from two questions.
                // For example, chooses [(1,"A"),(2,"B")] gives [1,2], so tvYes sends 1.
                answerIndex.clear()
                reviewInfo.chooses?.let { chooses ->
                    chooses.forEach {
                        answerIndex.add(it.index)
                    }
                    val yes = chooses[0]
                    val not = chooses[1]
                    tvYes.text = yes.desc
                    tvNot.text = not.desc
                }
            } else {
                tvQuestion.text = reviewInfo.desc
                tvYes.visibility = View.GONE
                tvNot.visibility = View.GONE
                tvResult.visibility = View.VISIBLE
                // Answered state: shows the desc of the choice whose index matches the stored
                // selectIndex.
                reviewInfo.chooses?.let { chooses ->
                    var findChoose: ChooseInfo? = null
                    chooses.forEach {
                        if (it.index == reviewInfo.selectIndex)
                            findChoose = it
                    }
                    findChoose?.let {
                        tvResult.text = "已选 「${it.desc}」"
                    }
                }
            }
        }
    }
}
