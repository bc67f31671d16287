/*
 * Shows a list of business entries for one business type, so the user can choose which business
 * their feedback is about. The presenter loads the list and then calls showBizList, which fills
 * the adapter. Tapping a row logs a click event and then does one of two things. In result mode,
 * it returns the row's type, name and labels to the caller and closes. Otherwise it highlights
 * that row alone and opens FeedbackNewActivity. The inner adapter draws each row's name, up to
 * three labels, and colours that depend on whether the row is selected.
 */
package com.cytavel.userbundle.business.feedback

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cytavel.bundlelibrary.business.activity.BaseActivity
import com.cytavel.bundlelibrary.business.view.TopBar
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.majia.R
import com.cytavel.publicbundle.utils.DeviceUtil
import com.cytavel.userbundle.business.feedback.model.entity.BizEntity
import com.cytavel.userbundle.business.feedback.presenter.SelectBizPresenter
import com.cytavel.userbundle.business.feedback.presenter.SelectBizPresenterImpl

class SelectBusinessActivity : BaseActivity(), SelectBizPresenter.View {
    /**
     * The presenter is created the first time it is used, which happens in init when it is passed
     * to setPresenter and asked to load the list.
     */
    val presenter: SelectBizPresenterImpl by lazy { SelectBizPresenterImpl(this, this) }
    private lateinit var myAdapter: MyAdapter

    override fun getContentView() = R.layout.user_activity_feedback_select_biz

    fun emptyHook() {
    }

    override fun init() {
        myAdapter = MyAdapter(R.layout.user_item_suggest_select_biz, mutableListOf())
        findViewById<RecyclerView>(R.id.recyclerView).adapter=(myAdapter)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=(LinearLayoutManager(this))
        // Adds a 2dp gap below every item the RecyclerView lays out.
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView,
                                        state: RecyclerView.State) {
                outRect.set(0, 0, 0, DeviceUtil.dip2px(this@SelectBusinessActivity, 2f))
            }
        })

        setPresenter(presenter)

        // The value falls back to -1 when the extra is missing. Both launch helpers below always
        // set it, and start uses 0 by default.
        presenter.loadBizList(intent.getIntExtra(EXTRA_BUSINESS_TYPE, -1))

        val header = LayoutInflater.from(this).inflate(R.layout.user_item_header_select_biz, null)
        myAdapter.addHeaderView(header)
        myAdapter.setOnItemClickListener { adapter, view, position ->
            val bizEntity = adapter.getItem(position) as BizEntity
            val event = ClickButtonEvent("platform", "mySuggestion", "suggestion_business_info")
            val ubt = HiUBT.getInstance()
            event.putBusinessInfo("businessType", bizEntity.type)
            ubt.track(event)
            // Only startForResult sets this flag, so screens opened through start always take the
            // else branch.
            if (intent.getBooleanExtra(EXTRA_IS_FOR_RESULT, false)) {
                // This local intent hides the activity's intent only inside this block. In the
                // else branch, intent again means the launch intent, which is where the image key
                // is read from.
                val intent = Intent()
                intent.putExtra(EXTRA_BIZ_TYPE, bizEntity.type)
                intent.putExtra(EXTRA_BIZ_NAME, bizEntity.name)
                // The public constant keys let the calling activity read the type, name and labels
                // in onActivityResult.
                intent.putExtra(EXTRA_BIZ_LABELS, bizEntity.commonType)
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                // Every entry is cleared before the tapped one is marked, so at most one row is
                // highlighted. notifyDataSetChanged then redraws all rows so convertEntity applies
                // the new colours.
                for (entity in myAdapter.data) {
                    entity.select = false
                }
                bizEntity.select = true
                adapter.notifyDataSetChanged()
                FeedbackNewActivity.launch(this@SelectBusinessActivity,
                    bizEntity.type,
                    bizEntity.name,
                    bizEntity.commonType,
                    intent.getStringExtra(EXTRA_KEY_IMAGE))
            }
        }

        findViewById<TopBar>(R.id.topBar).setOnLeftClickListener { finish() }
    }

    override fun showBizList(list: List<BizEntity>) {
        // Replaces the whole data list. The header view added in init is kept.
        myAdapter.replaceData(list)
    }

    override fun isTintStatusBar(): Boolean {
        return true
    }

    override fun onStart() {
        super.onStart()
        // The page view is tracked in onStart, so it is logged again each time the screen becomes
        // visible, for example after returning from FeedbackNewActivity.
        HiUBT.getInstance().track(PageViewEvent("平台", "APP_我有建议_业务选择"))
    }

    companion object {
        private const val EXTRA_BUSINESS_TYPE = "businessType"
        const val EXTRA_BIZ_TYPE = "bizType"
        const val EXTRA_BIZ_NAME = "bizNAME"
        const val EXTRA_BIZ_LABELS = "bizLabels"
        private const val EXTRA_IS_FOR_RESULT = "isForResult"
        private const val EXTRA_KEY_IMAGE = "key_image"
        fun startForResult(activity: Activity, businessType: Int, requestCode: Int) {
            val intent = Intent(activity, SelectBusinessActivity::class.java)
            intent.putExtra(EXTRA_BUSINESS_TYPE, businessType)
            intent.putExtra(EXTRA_IS_FOR_RESULT, true)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun start(context: Context, businessType: Int=0, keyImage: String?=null) {
            val intent = Intent(context, SelectBusinessActivity::class.java)
            intent.putExtra(EXTRA_BUSINESS_TYPE, businessType)
            intent.putExtra(EXTRA_KEY_IMAGE, keyImage)
            context.startActivity(intent)
        }
    }

     inner class MyAdapter(resId:Int,list: List<BizEntity>):BaseQuickAdapter<BizEntity, BaseViewHolder>(resId,list){

         // Joins at most the first three labels
         private fun joinTypes(list: List<String>): String {
             // For example, the labels [a, b, c, d] become "a、b、c", while a list of one to three
             // labels is joined in full.
             return if (list.size > 3) {
                 list.subList(0, 3).joinToString("、")
             } else {
                 list.joinToString("、")
             }
         }


         override fun convert(helper: BaseViewHolder, `object`: BizEntity?) {

             convertEntity(helper, `object`)

         }

         protected fun convertEntity(helper: BaseViewHolder, entity: BizEntity?) {
             helper.setText(R.id.tvName, entity?.name)
             // The subtitle is cleared first so that a recycled row does not keep the labels of a
             // previous entry when this entry's commonType is null or empty.
             helper.setText(R.id.tvSubTitle, "")
             entity?.run {
                 commonType?.run { if (isNotEmpty()) helper.setText(R.id.tvSubTitle, joinTypes(this)) }
             }

             // A null entry counts as not selected. The same flag picks white text for both lines
             // when the row is selected.
             helper.itemView.isSelected = entity != null && entity.select
             val isSelected = entity != null && entity.select
             val res = resources
             helper.setTextColor(R.id.tvName, if (isSelected) res.getColor(R.color.white) else res.getColor(R.color.text_color_242729))
             helper.setTextColor(R.id.tvSubTitle, if (isSelected) res.getColor(R.color.white) else res.getColor(R.color.text_color_5A6066))
         }
    }
}
