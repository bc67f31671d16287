/*
 * Shows a pre-trip security center screen with safety tips, a horizontal column of links, a
 * settings list and a call-police entry, all filled from SecurityCenterVm. onCreate reads userType
 * and productType from the intent, attaches the LiveData observers and then builds the views,
 * which triggers the first loadSecurityCenter call. Each result rebinds the three sections and
 * switches between the content and the error layout. Pages opened for a result reload the data
 * when they return RESULT_OK. A scroll listener moves, scales and fades the toolbar title as the
 * content scrolls.
 */
package com.cytavel.middle.securitycenter.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.gyf.barlibrary.ImmersionBar
import com.cytavel.adapter.compose.widget.shadow.ShadowLayout
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.majia.R
import com.cytavel.middle.securitycenter.SecurityCenterStarter
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoSecurityColumnAdapter as SecurityColumnAdapter
import com.cytavel.eco_middle_business.business.securitycenter.adapter.EcoSecuritySettingAdapter as SecuritySettingAdapter
import com.cytavel.eco_middle_business.data.business.security.model.ColumnItem
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterColumn
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterSettings
import com.cytavel.eco_middle_business.data.business.security.model.SecurityCenterTip
import com.cytavel.middle.securitycenter.net.state.ApiState
import com.cytavel.middle.securitycenter.vm.SecurityCenterVm
import com.cytavel.router.HelloRouter
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class SCBeforeJourneyMainActivity : BaseActivity() {

    companion object {

        /**
         * All three request codes lead to the same reload in onActivityResult; they differ only by
         * which screen was opened.
         */
        private const val REQUEST_CODE_FIRST = 0
        private const val REQUEST_CODE_SECOND = 1
        private const val REQUEST_CODE_THIRD = 2

    }

    /**
     * Kept so onDestroy can release the status bar setup made in initViews.
     */
    private var immersionBar: ImmersionBar? = null

    private val securityCenterVm by lazy {
        ViewModelProviders.of(this).get(SecurityCenterVm::class.java)
    }
    private val columnAdapter = SecurityColumnAdapter()
    private val settingAdapter = SecuritySettingAdapter()

    /**
     * Both values are overwritten from intent extras in onCreate and passed unchanged to every
     * load and to the call-police starter.
     */
    private var userType: Int = 1
    private var productType: Int = 44

    override fun getContentView(): Int {
        return R.layout.activity_sc_before_trip_security_center_main
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns keep the current data; only RESULT_OK triggers a reload with
        // the same userType and productType.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_FIRST, REQUEST_CODE_SECOND, REQUEST_CODE_THIRD -> {
                securityCenterVm.loadSecurityCenter(userType, productType)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userType = intent.getIntExtra("userType", 1)
        productType = intent.getIntExtra("productType", 4)
        // Observers are attached before initViews so the first load started there is delivered to
        // them.
        observeData()
        initViews()
    }

    open fun onExtraInit() {}

    override fun onDestroy() {
        super.onDestroy()
        immersionBar?.destroy()
    }

    private fun initViews() {
        immersionBar = ImmersionBar.with(this@SCBeforeJourneyMainActivity)
            .statusBarView(R.id.viewStatusBar)
            .also { it.init() }
        val statusBarHeight = ImmersionBar.getStatusBarHeight(this@SCBeforeJourneyMainActivity)
        // The top placeholder is resized only when a positive height is reported; otherwise it
        // keeps its layout height.
        if (statusBarHeight > 0) {
            findViewById<View>(R.id.viewStatusBarTop).layoutParams =
                findViewById<View>(R.id.viewStatusBarTop)
                    .layoutParams
                    .also { it.height = statusBarHeight }
        }
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<NestedScrollView>(R.id.scrollView).setOnScrollChangeListener(scrollChangeListener)
        // A layout pass puts the title back at its laid-out position and drops the offsets added
        // by updateTitle, so the title is re-placed for the current scroll after every toolbar
        // layout.
        findViewById<ConstraintLayout>(R.id.layoutToolbar).addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            scrollChangeListener.syncScroll(findViewById<NestedScrollView>(R.id.scrollView).scrollY)
        }
        findViewById<RecyclerView>(R.id.rvColumn).layoutManager =
            LinearLayoutManager(
                this@SCBeforeJourneyMainActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
        findViewById<RecyclerView>(R.id.rvColumn).adapter = columnAdapter
        findViewById<RecyclerView>(R.id.rvSettings).layoutManager = LinearLayoutManager(this@SCBeforeJourneyMainActivity)
        findViewById<RecyclerView>(R.id.rvSettings).adapter = settingAdapter
        securityCenterVm.loadSecurityCenter(userType, productType)
        // The share-order row is hidden unconditionally on this screen.
        findViewById<LinearLayout>(R.id.llShareOrder).gone()
        bindListeners()
    }

    private fun bindListeners() {
        // Tapping the error layout retries the same load.
        findViewById<ConstraintLayout>(R.id.layoutException)?.setOnClickListener {
            securityCenterVm.loadSecurityCenter(userType, productType)
        }
        columnAdapter.setOnItemClickListener { _, _, position ->
            (columnAdapter.getItem(position) as? ColumnItem)?.let { openUrl(it.url) }
        }
        findViewById<LinearLayout>(R.id.llColumnAll)?.setOnClickListener { openMoreUrl(columnAdapter.itemCount + 1) }
        settingAdapter.setOnItemClickListener { _, _, position ->
            settingAdapter.getItem(position)?.let { setting ->
                when (setting.type) {
                    2 -> {
                        // Type 2 opens the auto-share setting for a result, so returning with
                        // RESULT_OK reloads the list.
                        AutoShareSettingActivity.startForResult(this@SCBeforeJourneyMainActivity, REQUEST_CODE_THIRD, productType)
                    }
                    1 -> {
                        // When the user is not logged in, checkLogin has already sent them to the
                        // login route and the tap is dropped; they must tap again after logging
                        // in.
                        if (checkLogin()) {
                            // With status 1 the contact screen opens without a result; any other
                            // status opens it for a result so the settings refresh on return.
                            if (setting.status == 1) {
                                startActivity<EmergencyContactActivity>()
                            } else {
                                startActivityForResult<EmergencyContactActivity>(REQUEST_CODE_SECOND)
                            }
                        }
                    }
                    4 -> {
                        openUrl(setting.url)
                    }
                }
            }
        }
        findViewById<LinearLayout>(R.id.llCallPolice)?.setOnClickListener {
            SecurityCenterStarter.startOneKeyCallPolice(this@SCBeforeJourneyMainActivity, userType, productType)
        }
    }

    /**
     * By default the page opens for a result under REQUEST_CODE_FIRST, so a RESULT_OK return
     * reloads the screen; checkLogin is false by default, so no login gate applies unless asked
     * for.
     */
    private fun openUrl(url: String?, needLoginResult: Boolean = true, checkLogin: Boolean = false) {
        if (checkLogin && !checkLogin()) return
        if (url == null) return
        WebStarter.create(this@SCBeforeJourneyMainActivity)
            .setUrl(url)
            .buildIntent().also {
                if (needLoginResult) {
                    startActivityForResult(it, REQUEST_CODE_FIRST)
                } else {
                    startActivity(it)
                }
            }
    }

    private fun openMoreUrl(position: Int) {
        // Reads the last delivered result rather than a stored copy; a null or empty moreUrl
        // becomes null, which makes openUrl do nothing.
        val url = securityCenterVm.mainResultLiveData().value?.securityColumn?.moreUrl
        openUrl(if (url.isNullOrEmpty()) null else url)
    }

    private fun observeData() {
        securityCenterVm.mainResultLiveData().observe(this) { result ->
            if (result != null) {
                // userType 1 selects the passenger tips; any other value selects the driver tips.
                bindTips(if (userType == 1) result.passengerTips else result.driverTips)
                bindColumn(result.securityColumn)
                bindSettings(result.ecsortSet)
            } else {
                // For a null result the sections are rebound from the LiveData's current value,
                // and showException below switches to the error layout.
                bindTips(
                    if (userType == 1) {
                        securityCenterVm.mainResultLiveData().value?.passengerTips
                    } else {
                        securityCenterVm.mainResultLiveData().value?.driverTips
                    }
                )
                bindColumn(securityCenterVm.mainResultLiveData().value?.securityColumn)
                bindSettings(securityCenterVm.mainResultLiveData().value?.ecsortSet)
            }
            showException(result != null)
        }
        securityCenterVm.apiStateLiveData().observe(this) { state ->
            ApiState.handleState(this, state, null)
        }
    }

    private fun bindTip(activity: SCBeforeJourneyMainActivity, tip: SecurityCenterTip, ivTip: ImageView, tvTip: TextView) {
        tvTip.text = tip.content
        Glide.with(activity).load(tip.icon).into(ivTip) ?: ivTip.gone()
    }

    private fun bindTips(tips: List<SecurityCenterTip>?) {
        if (!tips.isNullOrEmpty()) {
            // A single tip may use two lines; with two or more tips each is limited to one line.
            // Only the first two tips are shown and any others are ignored.
            findViewById<TextView>(R.id.tvTip1).maxLines = if (tips.size == 1) 2 else 1
            findViewById<LinearLayout>(R.id.llTip1).visible()
            bindTip(this, tips[0], findViewById<ImageView>(R.id.ivTip1), findViewById<TextView>(R.id.tvTip1))
            if (tips.size > 1) {
                findViewById<LinearLayout>(R.id.llTip2).visible()
                bindTip(this, tips[1], findViewById<ImageView>(R.id.ivTip2), findViewById<TextView>(R.id.tvTip2))
            } else {
                findViewById<LinearLayout>(R.id.llTip2).gone()
            }
        } else {
            findViewById<LinearLayout>(R.id.llTip1).gone()
            findViewById<LinearLayout>(R.id.llTip2).gone()
        }
    }

    private fun bindColumn(column: SecurityCenterColumn?) {
        // The column card is shown only when it has at least one item; a null column or an empty
        // or null item list hides it.
        if (column != null && column.columnItems?.isNotEmpty() == true) {
            findViewById<ShadowLayout>(R.id.layoutColumn).visible()
            findViewById<TextView>(R.id.tvColumnTitle).text = column.title
            columnAdapter.setNewData(column.columnItems)
            // Existing footers are removed first so repeated results do not stack several "more"
            // footers.
            columnAdapter.removeAllFooterView()
            if (column.moreFlag) {
                LayoutInflater.from(this@SCBeforeJourneyMainActivity).inflate(
                    R.layout.item_sc_security_center_column_more,
                    findViewById<RecyclerView>(R.id.rvColumn),
                    false
                ).also {
                    columnAdapter.addFooterView(it, -1, LinearLayout.HORIZONTAL)
                    it.setOnClickListener { openMoreUrl(columnAdapter.itemCount) }
                }
            }
        } else {
            findViewById<ShadowLayout>(R.id.layoutColumn).gone()
        }
    }

    private fun bindSettings(settings: SecurityCenterSettings?) {
        if (settings != null && settings.setList?.isNotEmpty() == true) {
            findViewById<ShadowLayout>(R.id.layoutSettings).visible()
            findViewById<TextView>(R.id.tvSettingsTitle).text = settings.title
            settingAdapter.setNewData(settings.setList)
        } else {
            findViewById<ShadowLayout>(R.id.layoutSettings).gone()
        }
    }

    /**
     * true shows the content and hides the error layout; false does the reverse.
     */
    private fun showException(data: Boolean) {
        if (data) {
            findViewById<ConstraintLayout>(R.id.layoutException).gone()
            findViewById<LinearLayout>(R.id.layoutContent).visible()
        } else {
            findViewById<ConstraintLayout>(R.id.layoutException).visible()
            findViewById<LinearLayout>(R.id.layoutContent).gone()
        }
    }

    private fun checkLogin(): Boolean {
        return if (!isLogin()) {
            HelloRouter.build(this@SCBeforeJourneyMainActivity, "/user/login").start()
            false
        } else {
            true
        }
    }

    // Moves and scales the toolbar title towards the status bar area while the content scrolls.
    private inner class OnScrollChangeListener(
        private var viewTitleStartX: Float = 0F,
        private var viewTitleStartY: Float = 0F,
        private var viewStatusBarX: Float = 0F,
        private var ivBackY: Float = 0F,
        private var tvScaleEnd: Float = 0F
    ) : NestedScrollView.OnScrollChangeListener {

        /**
         * Keeps num within [min, max], for example clamp(1.4, 0, 1) gives 1.
         */
        private fun clamp(num: Float, min: Float, max: Float) = when {
            num < min -> min
            num > max -> max
            else -> num
        }

        private fun centerX(view: View): Float =
            (view.left + view.right) / 2F

        private fun centerY(view: View): Float =
            (view.top + view.bottom) / 2F

        /**
         * Start centres are captured once, on the first scroll event where both title centres are
         * positive, that is, after layout. They are not re-read later because updateTitle moves
         * the title and its centre would then no longer be the start point.
         */
        private fun initPositions() {
            if (viewTitleStartX <= 0 || viewTitleStartY <= 0) {
                viewTitleStartX = centerX(findViewById<TextView>(R.id.tvToolTitle))
                viewTitleStartY = centerY(findViewById<TextView>(R.id.tvToolTitle))
                viewStatusBarX = centerX(findViewById<View>(R.id.viewStatusBarTop))
                ivBackY = centerY(findViewById<ImageView>(R.id.ivBack))
                tvScaleEnd = 15F / 28F
            }
        }

        /**
         * Target centre = start + (end − start) × progress, and the view is offset by target minus
         * its current centre. For example, start X 300, status bar X 540 and progress 0.5 give a
         * target of 420; with the title centred at 300 it shifts by 120. The scale goes from 1 at
         * progress 0 to 15/28, about 0.54, at progress 1.
         */
        private fun updateTitle(progress: Float) {
            if (viewTitleStartX > 0 && viewTitleStartY > 0) {
                findViewById<TextView>(R.id.tvToolTitle).also { title ->
                    ViewCompat.offsetLeftAndRight(
                        title,
                        ((viewStatusBarX - viewTitleStartX) * progress + viewTitleStartX - centerX(title)).toInt()
                    )
                    ViewCompat.offsetTopAndBottom(
                        title,
                        ((ivBackY - viewTitleStartY) * progress + viewTitleStartY - centerY(title)).toInt()
                    )
                    title.scaleX = (1 + (tvScaleEnd - 1) * progress)
                    title.scaleY = (1 + (tvScaleEnd - 1) * progress)
                }
            }
        }

        fun syncScroll(scrollY: Int) {
            // Does nothing until a real scroll event has captured the start positions, so layout
            // changes before the first scroll leave the title alone.
            if (viewTitleStartX <= 0 || viewTitleStartY <= 0) return
            onScrollChange(null, 0, scrollY, 0, 0)
        }

        override fun onScrollChange(v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
            initPositions()
            // Equal centres would make the divisor zero, so no update happens. If the title starts
            // above the back button the ratio is negative and is clamped to 0.
            if (viewTitleStartY != ivBackY) {
                // Progress is the scroll distance over the vertical gap between the title and the
                // back button. For example, title Y 200 and back Y 80 give a gap of 120; scrollY
                // 60 gives 0.5, and scrollY 150 is clamped to 1.
                clamp(scrollY.toFloat() / (viewTitleStartY - ivBackY), 0F, 1F).also {
                    updateTitle(it)
                    // The toolbar background fades in only over the second half of the progress:
                    // at 0.5 the alpha is 0, at 0.75 it is 0.5 and at 1 it is 1.
                    clamp((it - 0.5F) * 2F, 0F, 1F).also { alpha -> findViewById<View>(R.id.viewToolbarBG).alpha = alpha }
                }
            }
        }

    }

    /**
     * Initialised during construction with the other properties, so it already exists when
     * initViews registers it in onCreate.
     */
    private val scrollChangeListener = OnScrollChangeListener()

}
