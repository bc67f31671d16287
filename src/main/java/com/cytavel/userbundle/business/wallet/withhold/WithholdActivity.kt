/*
 * The withhold management screen. It creates WithholdPresenterImpl with itself as the view, builds
 * the list adapter around that presenter, and shows whatever list the presenter delivers. Activity
 * results and the finish call are passed on to the presenter, so it can react to pages it opened
 * and put a result on this activity.
 */
package com.cytavel.userbundle.business.wallet.withhold

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.wallet.withhold.model.entity.Withhold
import com.cytavel.userbundle.business.wallet.withhold.presenter.WithholdPresenter
import com.cytavel.userbundle.business.wallet.withhold.presenter.WithholdPresenterImpl

/** The withhold (auto-pay) management page: the user's agreements, each opened or closed here. */
class WithholdActivity : BaseBackActivity(), WithholdPresenter.View {

    private lateinit var presenter: WithholdPresenter
    private lateinit var withholdAdapter: WithholdAdapter

    override fun getContentView() = R.layout.user_activity_withhold

    override fun getTopBarResid() = R.id.top_bar

    override fun init() {
        super.init()
        topBar?.setTitle(getString(R.string.withhold_title))
        // The presenter must exist before the adapter, which takes it for its row buttons.
        presenter = WithholdPresenterImpl(this, this)
        setPresenter(presenter)
        withholdAdapter = WithholdAdapter(presenter)
        findViewById<RecyclerView>(R.id.withhold_list).apply {
            layoutManager = LinearLayoutManager(this@WithholdActivity)
            adapter = withholdAdapter
        }
    }

    override fun showLoading() {
        findViewById<View>(R.id.withhold_loading).visibility = View.VISIBLE
    }

    override fun hideLoading() {
        findViewById<View>(R.id.withhold_loading).visibility = View.GONE
    }

    /**
     * A null list empties the adapter.
     */
    override fun showWithholdList(list: List<Withhold>?) = withholdAdapter.setData(list)

    override fun getAdapter() = withholdAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after super, so the base activity handles the result first.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun finish() {
        // Runs before super.finish, so anything the presenter sets on the activity is in place
        // before it closes.
        presenter.finishWithResult(this)
        super.finish()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, WithholdActivity::class.java))
        }
    }
}
