/*
 * Runs the feedback screen, where the user writes a suggestion, attaches images, picks a business
 * and its tags, and submits through the presenter. Images live in imageViewList, where itemType 1
 * is a chosen image and itemType 2 is the add tile, which is kept last and dropped once the list
 * reaches five entries. The presenter drives the business name, tags and any preset image through
 * the View callbacks, and business selection runs as a separate activity for result. In init,
 * imageViewList must be assigned before initImageList, because the adapter wraps that same list.
 */
package com.cytavel.userbundle.business.feedback

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.bundlelibrary.easycapture.EasyCaptureOrPick
import com.cytavel.bundlelibrary.easycapture.callback.CaptureOrPickImageCallback
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.imageloader.ImageLoaderManager
import com.cytavel.majia.R
import com.cytavel.support.kotlin.extensions.getCompatColor
import com.cytavel.ui.app.dialog.HMUIDialogHelper
import com.cytavel.ui.app.dialog.IDialogContentProvider
import com.cytavel.userbundle.business.feedback.model.entity.FeedBackImageItem
import com.cytavel.userbundle.business.feedback.presenter.SuggestionPresenter
import com.cytavel.userbundle.business.feedback.presenter.SuggestionPresenterImpl

/**
 *  反馈页面
 */
class FeedbackNewActivity : BaseActivity(), SuggestionPresenter.View {
    /**
     * Intent extra keys: launch writes them, init passes them to the presenter, and onStart and
     * onStop read the business type again.
     */
    companion object {
        private const val KEY_BUSINESS_TYPE = "business_type"
        private const val KEY_BUSINESS_NAME = "business_name"
        private const val KEY_BUSINESS_LABELS = "business_labels"
        private const val KEY_IMAGE_PATH = "key_image_path"

        /**
         * Separates the business-selection result from capture or pick results in
         * onActivityResult.
         */
        private const val REQUEST_CODE_SELECT_BUSINESS = 1

        /**
         * The counter turns orange only when the length equals this value exactly, so 280
         * highlights and 279 does not.
         */
        private const val MAX_INPUT_LENGTH = 280
        private const val IMAGE_SPAN_COUNT = 4

        /**
         * labels and imagePath may be null; init hands both unchanged to
         * presenter.restoreBusiness.
         */
        fun launch(context: Context, businessType: Int, businessName: String, labels: ArrayList<String>?, imagePath: String? = null) {
            context.startActivity(Intent(context, FeedbackNewActivity::class.java).apply {
                putExtra(KEY_BUSINESS_NAME, businessName)
                putExtra(KEY_BUSINESS_TYPE, businessType)
                putExtra(KEY_IMAGE_PATH, imagePath)
                putStringArrayListExtra(KEY_BUSINESS_LABELS, labels)
            })
        }
    }
    /**
     * Built on first use in init; this activity serves as both the context and the presenter's
     * view.
     */
    private val presenter by lazy { SuggestionPresenterImpl(this, this) }
    /**
     * Stays null until init runs, so the add-tile click and onActivityResult use safe calls.
     */
    private var captureOrPick: EasyCaptureOrPick? = null

    override fun getContentView() = R.layout.user_activity_feedback_new

    override fun isTintStatusBar() = true

    override fun init() {
        super.init()
        // 上报页面
        HiUBT.getInstance().track(PageViewEvent("平台", "APP_我有建议_内容页"))
        // The list starts with only the add tile (type 2).
        imageViewList = mutableListOf(FeedBackImageItem(2))
        // 初始化拍照模块
        captureOrPick = EasyCaptureOrPick.create(this, object : CaptureOrPickImageCallback {
            override fun onCaptureOrPickFailed(code: Int) {
            }

            override fun onCaptureOrPickSuccess(filePath: String) {
                //选择图片的逻辑
                val index = if (imageViewList.isEmpty()) 0 else imageViewList.size - 1
                val item = FeedBackImageItem(1)
                item.path = filePath
                imageViewList.add(index, item)

                // 图片已满时去掉添加按钮
                if (imageViewList.size >= 5) {
                    imageViewList.removeAll { it.itemType == 2 }
                }
                // The adapter holds this same list, so a full refresh is enough to show the
                // change.
                imageAdapter.notifyDataSetChanged()
            }
        })
        findViewById<RelativeLayout>(R.id.rlChangeBiz).setOnClickListener {
            presenter.onSwitchBusiness()
        }
        findViewById<EditText>(R.id.etInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Null text counts as not full, so the grey colour is used.
                if (null != s && s.length == MAX_INPUT_LENGTH) {
                    findViewById<TextView>(R.id.tvInputCounter).setTextColor(resources.getColor(R.color.color_ff5600))
                } else {
                    findViewById<TextView>(R.id.tvInputCounter).setTextColor(resources.getColor(R.color.user_text_color_d3d3d3))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A null sequence shows as 0, for example "0/280".
                findViewById<TextView>(R.id.tvInputCounter).text = "${s?.length ?: 0}/$MAX_INPUT_LENGTH"
            }
        })
        findViewById<TopBar>(R.id.topBar).setOnLeftClickListener {
            // 点击返回
            onBackPressed()
        }
        findViewById<TopBar>(R.id.topBar).setOnRightActionClickListener {
            // 点击提交
            presenter.commitSuggestion(findViewById<EditText>(R.id.etInput).text.toString(), imagePaths)
        }
        initImageList()
        // 初始化数据
        presenter.also { presenter ->  //拿到presenter
            setPresenter(presenter)
            // Missing extras fall back to type 0, an empty name, and null labels and image path.
            presenter.restoreBusiness(intent.getIntExtra(KEY_BUSINESS_TYPE, 0),
                    intent.getStringExtra(KEY_BUSINESS_NAME) ?: "",
                    intent.getStringArrayListExtra(KEY_BUSINESS_LABELS),
                    intent.getStringExtra(KEY_IMAGE_PATH))
        }
    }


    private lateinit var imageViewList: MutableList<FeedBackImageItem>
    private lateinit var imageAdapter: MyAdapter
    /**
     * Keeps only image items, in list order, and maps a null path to an empty string.
     */
    private val imagePaths: List<String>
        get() = imageViewList.filter { it.itemType == 1 }.map { it.path ?: "" }

    private fun initImageList() {
        findViewById<RecyclerView>(R.id.imageListView).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        imageAdapter = MyAdapter(imageViewList)
        findViewById<RecyclerView>(R.id.imageListView).adapter = imageAdapter
        // Only the add tile starts capture or pick; tapping an image item does nothing.
        imageAdapter.setOnItemClickListener { adapter, _, position ->
            if ((adapter.getItem(position) as FeedBackImageItem).itemType == 2) {
                HiUBT.getInstance().track(ClickButtonEvent("平台", "APP_我有建议_内容页", "APP_添加图片"))
                captureOrPick?.start()
            }
        }
        // Fired by the ivDelete child registered in convert. After removal, the add tile comes
        // back at the end if it is missing, so four images with no tile become three images plus
        // the tile.
        imageAdapter.setOnItemChildClickListener { adapter, _, position ->
            imageViewList.removeAt(position)
            if (imageViewList.filter { it.itemType == 2 }.isEmpty()) {
                imageViewList.add(FeedBackImageItem(2))
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * finishAffinity also closes the activities below this one in the task that share its
     * affinity, not just this screen.
     */
    override fun finishAll() {
        finishAffinity()
    }

    fun resetState() {
    }

    /**
     * Puts the image first, so an add tile already in the list stays last.
     */
    override fun addImage(imagePath: String) {
        val feedBackImage = FeedBackImageItem(1)
        feedBackImage.path = imagePath
        imageViewList.add(0, feedBackImage)
        imageAdapter.notifyDataSetChanged()
    }

    /**
     * The result comes back in onActivityResult under REQUEST_CODE_SELECT_BUSINESS.
     */
    override fun startSelectBusiness(businessType: Int) {
        // 跳转选择业务页面
        SelectBusinessActivity.startForResult(this, businessType, REQUEST_CODE_SELECT_BUSINESS)
    }

    override fun showBusinessName(name: String) {
        findViewById<TextView>(R.id.tvBizName).text = name
    }

    /**
     * Rebuilds the tag views from scratch, so every tag starts unselected each time the labels are
     * shown again.
     */
    override fun showLabels(labels: MutableList<String>) {
        // 重新设置标签列表
        findViewById<FlexboxLayout>(R.id.flexBox).removeAllViewsInLayout()
        labels.forEach { labelText ->
            LayoutInflater.from(this).inflate(R.layout.user_item_feed_back_label, findViewById<FlexboxLayout>(R.id.flexBox), false).also {
                it as TextView
                it.text = labelText
                it.setOnClickListener { _ ->
                    it.isSelected = !it.isSelected
                    it.setTextColor(it.getCompatColor(if (it.isSelected) R.color.color_0b82f1 else R.color.text_color_999999))
                    presenter.onTagChecked(it.text.toString(), it.isSelected)
                }
                findViewById<FlexboxLayout>(R.id.flexBox).addView(it)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // If data is null, such as when selection is cancelled, nothing is sent to the presenter.
        // The result keys differ in case from this class's own keys: bizType (default -1), bizNAME
        // and bizLabels.
        if (requestCode == REQUEST_CODE_SELECT_BUSINESS) {
            data?.apply {
                // 选择业务返回结果
                presenter.onBusinessSelected(getIntExtra("bizType", -1),
                        getStringExtra("bizNAME") ?: "",
                        getStringArrayListExtra("bizLabels"))
            }
        } else {
            // Every other request code goes to the capture helper so it can deliver
            // onCaptureOrPickSuccess or onCaptureOrPickFailed.
            captureOrPick?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Each item's itemType picks its layout: 2 is the add tile and 1 is an image cell.
     */
    inner class MyAdapter(list: List<FeedBackImageItem>) : BaseMultiItemQuickAdapter<FeedBackImageItem, BaseViewHolder>(list) {
        init {
            addItemType(2, R.layout.user_item_feed_back_image_select_add)
            addItemType(1, R.layout.user_item_feed_back_image_select)
        }

        /**
         * Only image cells load a picture by path, while every item registers ivDelete so its tap
         * reaches the child click listener.
         */
        override fun convert(helper: BaseViewHolder, item: FeedBackImageItem) {
            if (helper.itemViewType == 1) {
                ImageLoaderManager.loadImageByKey(item.path ?: "", helper.getView<View>(R.id.ivImage) as ImageView)
            }
            helper.addOnClickListener(R.id.ivDelete)
        }
    }

    override fun onBackPressed() {
        // Only the text decides: with empty text the screen closes at once, even if images or tags
        // were chosen.
        if (findViewById<EditText>(R.id.etInput).text.isNullOrEmpty()) {
            finishAll()
        } else {
            // 上报页面
            HiUBT.getInstance().track(PageViewEvent("平台", "APP_我有建议_返回弹窗"))
            HMUIDialogHelper.Builder02(this)
                    .setTitle(getString(R.string.user_str_notice_exit_advice))
                    .setMessage(getString(R.string.user_str_is_confirm_exit))
                    .setButton(IDialogContentProvider.ButtonParams().apply {
                        this.text = getString(R.string.cancel)
                        this.style = 1
                        // Cancel only closes the dialog and records the click, keeping the user on
                        // the page.
                        this.onclickListener = {
                            // 取消返回按钮
                            HMUIDialogHelper.dismiss(it)
                            HiUBT.getInstance().track(ClickButtonEvent("平台", "APP_我有建议_内容页", "APP_取消返回"))
                        }
                    })
                    .setButton(IDialogContentProvider.ButtonParams().apply {
                        this.text = getString(R.string.confirm)
                        this.style = 0
                        // Confirm records the click and closes through finishAll, the same exit
                        // used for empty input.
                        this.onclickListener = {
                            // 默认确定返回按钮
                            HiUBT.getInstance().track(ClickButtonEvent("平台", "APP_我有建议_内容页", "APP_确定返回"))
                            finishAll()
                        }
                    })
                    .build()
                    .show()
        }
    }

    override fun onStop() {
        super.onStop()
        // Reads the type from the launching intent, so it reports the original business even after
        // the user switches business.
        HiUBT.getInstance().track(PageViewOutEvent("platform",
                "mySuggestion").apply {
            putBusinessInfo("business_type", intent.getIntExtra(KEY_BUSINESS_TYPE, 0))
        })
    }

    override fun onStart() {
        super.onStart()
        // Pairs with the onStop event, so each time the screen becomes visible again another page
        // view is recorded.
        HiUBT.getInstance().track(PageViewEvent("platform",
                "mySuggestion").apply {
            putBusinessInfo("business_type", intent.getIntExtra(KEY_BUSINESS_TYPE, 0))
        })
    }
}
