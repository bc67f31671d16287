/*
 * Binds a one-row header into a lego list and serves as the tab-header presenter's view.
 * doOnCreate hands the presenter the page's sense key and starts its loads, and doOnDestroy
 * detaches it. A loaded banner is stored and the adapter told to rebind, which redraws the single
 * holder with both the tabs and the banner. onTabSelectedListener is read at each tap, so it can
 * be set or replaced after the holder exists.
 */
package com.cytavel.pegasus.ecommerce.view

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.library.lego.core.AbstractLayoutBinder
import com.cytavel.majia.R
import com.cytavel.pegasus.ecommerce.common.toSenseKey
import com.cytavel.pegasus.ecommerce.holders.ECTabHeaderHolder
import com.cytavel.pegasus.ecommerce.listeners.IOnTabSelectedListener
import com.cytavel.pegasus.ecommerce.model.entity.ECSuperBrandActInfo
import com.cytavel.pegasus.ecommerce.model.entity.ECTabBean
import com.cytavel.pegasus.ecommerce.presenter.ECTabHeaderPresenterImpl
import com.cytavel.pegasus.ecommerce.presenter.IECTabHeaderPresenter

/**
 * The header row of the mall card (ECommerceHomeListCardV2): the super-brand banner
 * (hellomall.superBrandAct.list) once it has loaded, and the tabs, whose picks go to
 * [onTabSelectedListener].
 */
class EcommerceTabHeader(
    private val context: Context,
    private val parent: ViewGroup,
    private val pageKey: String
) : AbstractLayoutBinder(), IECTabHeaderPresenter.IView {

    var onTabSelectedListener: IOnTabSelectedListener? = null

    private val presenter: IECTabHeaderPresenter = ECTabHeaderPresenterImpl(context, this)

    private var superBrandActInfo: ECSuperBrandActInfo? = null

    fun doOnCreate() {
        // The sense key is handed over before either load is started.
        presenter.setSenseKey(toSenseKey(pageKey))
        presenter.loadLocalCityInfo()
        presenter.loadSuperBrandAct()
    }

    fun doOnDestroy() {
        presenter.detach()
    }

    /**
     * The whole header is one row.
     */
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        val inflater = EcommerceTabHeaderLayoutInflater(context).invoke()
        val view = inflater.inflate(R.layout.ec_home_tab_header, parent, false)
        // The holder gets a forwarding listener rather than the field's current value, so a
        // listener set later, or a null one, applies to each tap.
        return ECTabHeaderHolder(inflater, view, object : IOnTabSelectedListener {
            override fun onTabSelected(tabBean: ECTabBean, position: Int) {
                onTabSelectedListener?.onTabSelected(tabBean, position)
            }
        })
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        if (holder is ECTabHeaderHolder) {
            holder.bindTabs(pageKey)
            // Before the banner loads this passes null; after onSuperBrandActLoadSuccess each
            // rebind passes the stored info.
            holder.bindSuperBrandActInfo(superBrandActInfo, toSenseKey(pageKey))
        }
    }

    override fun onSuperBrandActLoadSuccess(data: ECSuperBrandActInfo) {
        superBrandActInfo = data
        // When no adapter is attached, the data is only stored and shows at the next bind.
        adapter?.notifyDataChanged()
    }

    /**
     * A failed load changes nothing, so the header keeps whatever banner it had, or none.
     */
    override fun onSuperBrandActLoadFailed() {
    }
}
