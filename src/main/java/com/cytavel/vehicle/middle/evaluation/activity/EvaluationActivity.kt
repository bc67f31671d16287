/*
 * Lets a user rate a trip with stars, pick tags and optionally add a comment, then sends the star
 * score back to the caller. Callers open the screen through start, which packs the ids into the
 * intent. The view model loads the tags; choosing a star score picks the tag group for that score
 * and refills the tag adapter. Choosing a score and toggling tags both re-run updateSubmitButton.
 * When a submit result arrives, the screen returns RESULT_OK with the score and description and
 * closes. Page entry, page exit and submit clicks are tracked through HiUBT with the same business
 * parameters.
 */
package com.cytavel.vehicle.middle.evaluation.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.eco.data.model.ApiState
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.majia.R
import com.cytavel.vehicle.middle.evaluation.config.OperatorType
import com.cytavel.vehicle.middle.evaluation.view.EvaluationFlowLayoutAdapter
import com.cytavel.vehicle.middle.evaluation.view.StarMarkView
import com.cytavel.vehicle.middle.evaluation.vm.EvaluationVM
import com.cytavel.vehicle.middle.evaluation.vm.EvaluationVMFactory

class EvaluationActivity : BaseActivity() {

    companion object {
        const val BUSINESS_TYPE_EXTRA = "business_type"
        const val EVALUATOR_TYPE_EXTRA = "evaluator_type"
        const val PASSENGER_JOURNEY_ID_EXTRA = "passenger_journey_id"
        const val DRIVER_JOURNEY_ID_EXTRA = "driver_journey_id"
        const val PASSENGER_ID_EXTRA = "passenger_id"
        const val DRIVER_ID_EXTRA = "driver_id"
        const val SCORE_EXTRA = "score"
        const val COMMENT_DESC_EXTRA = "comment_desc"

        /**
         * startActivityForResult makes the caller receive SCORE_EXTRA and COMMENT_DESC_EXTRA under
         * requestCode; the four id strings are later read with !!, so each must be present.
         */
        fun start(activity: Activity, requestCode: Int, businessType: Int, evaluatorType: Int, passengerJourneyId: String, driverJourneyId: String, passengerId: String, driverId: String) {
            val intent = Intent(activity, EvaluationActivity::class.java).apply {
                putExtra(BUSINESS_TYPE_EXTRA, businessType)
                putExtra(EVALUATOR_TYPE_EXTRA, evaluatorType)
                putExtra(PASSENGER_JOURNEY_ID_EXTRA, passengerJourneyId)
                putExtra(DRIVER_JOURNEY_ID_EXTRA, driverJourneyId)
                putExtra(PASSENGER_ID_EXTRA, passengerId)
                putExtra(DRIVER_ID_EXTRA, driverId)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getContentView(): Int {
        return R.layout.activity_evaluation
    }

    override fun init() {
        super.init()
        immersionBar = ImmersionBar.with(this)
        immersionBar?.statusBarDarkFont(true)?.init()

        // The defaults 4 and 1 equal the field initialisers, so a missing extra leaves the same
        // values; updateSubmitButton maps business type 1 to blue and 4 to green.
        businessType = intent.getIntExtra(BUSINESS_TYPE_EXTRA, 4)
        evaluatorType = intent.getIntExtra(EVALUATOR_TYPE_EXTRA, 1)

        // setTypes is called here, before initView calls loadTags.
        viewModel.setTypes(businessType, evaluatorType)

        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            // The button is also made unclickable while score is null; this check stops a submit
            // even so.
            if (score == null) return@setOnClickListener
            // When the adapter or its list is null, nothing is submitted, yet trackSubmitClick
            // below still runs.
            flowLayoutAdapter?.checkedList?.let {
                if (it.isEmpty()) {
                    toast(R.string.evaluation_tag_empty)
                    return@setOnClickListener
                }
                viewModel.submitEvaluation(intent.getStringExtra(PASSENGER_JOURNEY_ID_EXTRA)!!, intent.getStringExtra(DRIVER_JOURNEY_ID_EXTRA)!!, intent.getStringExtra(PASSENGER_ID_EXTRA)!!, intent.getStringExtra(DRIVER_ID_EXTRA)!!, score, findViewById<EditText>(R.id.et_input).text.toString(), it)
            }
            trackSubmitClick()
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        // initView must run first: it creates flowLayoutAdapter, which the tags observer fills.
        // The final updateSubmitButton greys the button because no score is set yet.
        initView()
        initObserver()
        updateSubmitButton()
    }

    private var score: Int? = null
    private var flowLayoutAdapter: EvaluationFlowLayoutAdapter? = null
    private var immersionBar: ImmersionBar? = null
    private var businessType = 4
    private var evaluatorType = 1
    private val viewModel by lazy { ViewModelProvider(this, EvaluationVMFactory()).get(EvaluationVM::class.java) }

    private fun initView() {
        // The selection callback refreshes the submit button state
        flowLayoutAdapter = EvaluationFlowLayoutAdapter(this, findViewById(R.id.fl_tag), businessType) {
            updateSubmitButton()
        }
        // The loaded tags arrive through viewModel.tags, observed in initObserver.
        viewModel.loadTags()
        findViewById<EditText>(R.id.et_input).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(text: Editable?) {
                text?.run {
                    // Shows how many characters remain out of 100, e.g. 37 typed characters
                    // displays 63.
                    findViewById<TextView>(R.id.tv_input_word_num).text = getString(R.string.evaluation_submit_word_num, 100 - this.length)
                }
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })
    }

    private fun initObserver() {
        viewModel.state.observe(this, Observer {
            // The callback closes the screen when the default handler reports a token error.
            val tokenErrorCallback = { finish() }
            ApiState.handleDefaultState(this, it, tokenErrorCallback)
        })
        // Each tags emission resets the star view to 0 in edit mode and installs a new score
        // callback over that tag list.
        viewModel.tags.observe(this, Observer { tags ->
            findViewById<StarMarkView>(R.id.markStarView).setScoreValue(OperatorType.EDIT, 0) { score ->
                this.score = score
                updateSubmitButton()
                // Takes the first group whose score equals the chosen stars, e.g. 3 stars uses the
                // group with score 3; if none matches, the description and tag list stay as
                // before.
                tags.firstOrNull { tag -> tag.score == score }?.run {
                    findViewById<TextView>(R.id.start_desc).text = this.commentDescription
                    // this@run is the matched group, since inside apply this is the map. Each tag
                    // text maps to false so that all tags start unchecked. Null texts are skipped,
                    // and duplicate texts collapse into one entry.
                    flowLayoutAdapter?.setData(mutableMapOf<String, Boolean>().apply { this@run.tags?.forEach { tag -> tag.tagText?.let { put(it, false) } } })
                    flowLayoutAdapter?.initView()
                }
            }
        })
        // Any emitted submit result is treated as success.
        viewModel.submitResult.observe(this, Observer {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra(SCORE_EXTRA, score)
                // Returns the description currently shown, which is the one for the last chosen
                // score.
                putExtra(COMMENT_DESC_EXTRA, findViewById<TextView>(R.id.start_desc).text)
            })
            finish()
        })
    }

    private fun updateSubmitButton() {
        // The expression is true when the adapter or its list is null or the list is empty, so all
        // of those cases grey the button and disable it.
        if (score == null || flowLayoutAdapter?.checkedList?.isNullOrEmpty() != false) {
            findViewById<Button>(R.id.bt_submit).background = getDrawable(R.drawable.evaluation_button_gray)
            findViewById<Button>(R.id.bt_submit).isClickable = false
        } else {
            findViewById<Button>(R.id.bt_submit).isClickable = true
            findViewById<Button>(R.id.bt_submit).background =
                when (businessType) {
                    1 -> getDrawable(R.drawable.evaluation_button_blue)
                    4 -> getDrawable(R.drawable.evaluation_button_green)
                    else -> return
                }
        }
    }

    /**
     * The page-view, page-exit and submit events share these parameters; a missing passenger
     * journey id is sent as an empty string.
     */
    private fun buildTrackingParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["business_type"] = businessType.toString()
        params["user_type"] = evaluatorType.toString()
        params["pass_journey_guid"] = intent.getStringExtra(PASSENGER_JOURNEY_ID_EXTRA) ?: ""
        return params
    }

    private fun trackSubmitClick() {
        HiUBT.getInstance().track(ClickButtonEvent(
            "hitch",
            "hitch_comment_edit",
            "hitch_comment_submit_click"
        ).apply {
            putAllBusinessInfo(buildTrackingParams())
        })
    }

    override fun onDestroy() {
        // Releases the status-bar helper before the base class tears down.
        immersionBar?.destroy()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so coming back from the background logs another page view.
        HiUBT.getInstance().track(
            PageViewEvent(
                "hitch",
                "hitch_comment_edit"
            ).apply {
                putAllBusinessInfo(buildTrackingParams())
            }
        )
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the onStart event, marking each time the screen leaves view.
        HiUBT.getInstance().track(
            PageViewOutEvent(
                "hitch",
                "hitch_comment_edit"
            ).apply {
                putAllBusinessInfo(buildTrackingParams())
            }
        )
    }

}
