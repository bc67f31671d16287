/*
 * Shows a finished trip evaluation for one journey pair. start() puts the business type, evaluator
 * type and both journey ids into the Intent. init() sets up the status bar, images, close button
 * and tag adapter, registers the observers, and only then asks the view model for the comment. The
 * result observer fills in the stars, description, tags and quoted comment. The state observer
 * hands the API state to ApiState, with finish() as its callback. onStart and onStop log page-view
 * in and out events built from the same extras.
 */
package com.cytavel.vehicle.middle.evaluation.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.eco.data.model.ApiState
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.vehicle.middle.evaluation.config.EvaluatorType
import com.cytavel.vehicle.middle.evaluation.config.OperatorType
import com.cytavel.vehicle.middle.evaluation.model.QueryEvaluationResult
import com.cytavel.vehicle.middle.evaluation.view.EvaluationFlowLayoutAdapter
import com.cytavel.vehicle.middle.evaluation.view.StarMarkView
import com.cytavel.vehicle.middle.evaluation.vm.EvaluationResultVM
import com.cytavel.vehicle.middle.evaluation.vm.EvaluationVMFactory

import java.util.HashMap
import java.util.LinkedHashMap

class EvaluationResultActivity : BaseActivity() {
    companion object {
        const val businessTypeKey = "business_type"
        const val evaluatorTypeKey = "evaluator_type"
        const val passengerJourneyIdKey = "passenger_journey_id"
        const val driverJourneyIdKey = "driver_journey_id"
        const val thinkYouImageUrl =
            "https://cdn.example/evaluation_think_you.webp"
        const val resultBgImageUrl =
            "https://cdn.example/evaluation_result_bg.webp"

        /**
         * init() reads both journey ids with !!, so an Intent built without these extras crashes
         * the screen.
         */
        fun start(
            context: Context,
            businessType: Int,
            evaluatorType: Int,
            passengerJourneyId: String,
            driverJourneyId: String
        ) {
            val intent = Intent(context, EvaluationResultActivity::class.java)
            intent.putExtra(businessTypeKey, businessType)
            intent.putExtra(evaluatorTypeKey, evaluatorType)
            intent.putExtra(passengerJourneyIdKey, passengerJourneyId)
            intent.putExtra(driverJourneyIdKey, driverJourneyId)
            context.startActivity(intent)
        }
    }

    private var immersionBar: ImmersionBar? = null
    private var flowAdapter: EvaluationFlowLayoutAdapter? = null
    /**
     * The view model is created on its first use in init(), and the provider scopes it to this
     * activity.
     */
    private val viewModel by lazy {
        ViewModelProvider(
            this,
            EvaluationVMFactory()
        ).get(EvaluationResultVM::class.java)
    }

    /**
     * Each placeholder drawable is shown until its remote image loads.
     */
    private fun loadImages() {
        Glide.with(this)
            .load(thinkYouImageUrl)
            .placeholder(R.drawable.evaluation_think_you)
            .into(findViewById<ImageView>(R.id.think_you))
        Glide.with(this)
            .load(resultBgImageUrl)
            .placeholder(R.drawable.evaluation_result_bg)
            .into(findViewById<ImageView>(R.id.bg))
    }

    private fun initObserver() {
        viewModel.state.observe(this, androidx.lifecycle.Observer {
            ApiState.handleDefaultState(this, it, { finish() })
        })
        viewModel.result.observe(this, androidx.lifecycle.Observer<QueryEvaluationResult> {
            // A null score or one outside 1..5 skips both the tips and the stars. For example, a
            // score of 3 from typeOne shows the tips, a score of 4 does not, and 0 leaves the
            // stars unset.
            it.score?.takeIf { score -> score in 1..5 }?.let { score ->
                if (intent.getIntExtra(evaluatorTypeKey, -1) == EvaluatorType.typeOne
                    && score <= 3
                ) {
                    findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                }

                findViewById<StarMarkView>(R.id.markStarView).setScoreValue(
                    OperatorType.READ,
                    score
                )
            }
            it.commentDescription?.let { description ->
                findViewById<TextView>(R.id.tv_comment_description).text = description
            }
            // LinkedHashMap keeps the tags in server order, with every text set to false. Null
            // texts are dropped and duplicate texts merge into one entry. An empty map is still
            // passed to the adapter.
            val list = LinkedHashMap<String, Boolean>()
            it.tags?.forEach { tag ->
                tag.tagText?.let { text ->
                    list[text] = false
                }
            }
            flowAdapter?.setData(list)
            flowAdapter?.initView()
            // A null or blank comment leaves tv_comment with its layout visibility; otherwise it
            // is shown inside curly quotes.
            it.comment?.let { comment ->
                if (comment.isNotBlank()) {
                    findViewById<TextView>(R.id.tv_comment).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_comment).text = "“${it.comment}”"
                }
            }
        })
    }

    /**
     * The unused view parameter gives this method the click-listener signature, so it can be
     * passed as a method reference.
     */
    private fun closeOnClick(view: View) {
        finish()
    }

    override fun getContentView(): Int {
        return R.layout.activity_evaluation_result
    }

    override fun init() {
        super.init()
        immersionBar = ImmersionBar.with(this)
        immersionBar?.statusBarDarkFont(true)?.init()
        loadImages()

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this::closeOnClick)
        // A missing business type extra gives 4 here but -1 in getComment below.
        flowAdapter = EvaluationFlowLayoutAdapter(
            this,
            findViewById(R.id.fl_tag),
            intent.getIntExtra(businessTypeKey, 4),
            false
        )
        // The observers are registered before getComment, and flowAdapter exists before any result
        // arrives.
        initObserver()
        viewModel.getComment(
            intent.getIntExtra(businessTypeKey, -1),
            intent.getIntExtra(evaluatorTypeKey, -1),
            intent.getStringExtra(passengerJourneyIdKey)!!,
            intent.getStringExtra(driverJourneyIdKey)!!
        )
    }

    override fun onDestroy() {
        immersionBar?.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // This pairs with the out event in onStop, so each visible period is logged under the same
        // page.
        HiUBT.getInstance().track(PageViewEvent("hitch", "hitch_comment_detail").apply {
            putAllBusinessInfo(businessInfo)
        })
    }

    override fun onStop() {
        super.onStop()
        HiUBT.getInstance()
            .track(PageViewOutEvent("hitch", "hitch_comment_detail").apply {
                putAllBusinessInfo(businessInfo)
            })
    }

    fun noOp() {}

    /**
     * The map is rebuilt on each access. A missing passenger id becomes an empty string, and the
     * driver id is never included.
     */
    private val businessInfo: HashMap<String, String>
        get() {
            val infoMap = HashMap<String, String>()
            infoMap["business_type"] = intent.getIntExtra(businessTypeKey, -1).toString()
            infoMap["user_type"] = intent.getIntExtra(evaluatorTypeKey, -1).toString()
            infoMap["pass_journey_guid"] = intent.getStringExtra(passengerJourneyIdKey) ?: ""
            return infoMap
        }
}
