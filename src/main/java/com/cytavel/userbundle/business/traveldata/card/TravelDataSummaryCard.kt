/*
 * A Lego card with a single TravelDataSummaryView that shows either driver or user summary data,
 * chosen once by driverMode. onDataRefresh turns the raw module data into the matching info object
 * and calls show. onBindViewHolder then passes that info to the view and registers this card as
 * its click listener, so view clicks arrive at jumpTo, which hands the URL to WebStarter. When the
 * page detaches, the view's vibration is cancelled.
 */
package com.cytavel.userbundle.business.traveldata.card

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.helper.SimpleViewHolder
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataDriverSummaryInfo
import com.cytavel.userbundle.business.traveldata.model.entity.TravelDataUserSummaryInfo
import com.cytavel.userbundle.business.traveldata.view.TravelDataSummaryView

class TravelDataSummaryCard (private val driverMode:Boolean = true):SimpleCard(), TravelDataSummaryView.OnClickListener {
    /**
     * Created on first use and then reused, so every holder this card makes wraps the same view
     * instance; creating it needs a non-null context.
     */
    private val summaryView: TravelDataSummaryView by lazy {
        TravelDataSummaryView(context!!, null, 0)
    }

    var driverSummaryInfo:TravelDataDriverSummaryInfo? = null
    var userSummaryInfo:TravelDataUserSummaryInfo? = null

    override fun layout(): LayoutModel {
        return LayoutModel(LayoutType.LINEAR)
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        return SimpleViewHolder(summaryView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        (holder.itemView as? TravelDataSummaryView ?: return).let {
            // Only the field that matches driverMode reaches the view; the other one is never read
            // here.
            if (driverMode) {
                it.setDriverData(driverSummaryInfo)
            } else {
                it.setUserData(userSummaryInfo)
            }
            it.setClickListener(this)
        }
    }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        // the module data is converted to the summary type by a JSON round trip
        if (driverMode) {
            var data: TravelDataDriverSummaryInfo? = null
            // If the module data is null or fails to convert, the info becomes null and replaces
            // any earlier value.
            if (moduleData != null) {
                try {
                    val json = gson.toJson(moduleData)
                    data = gson.fromJson(json, object : TypeToken<TravelDataDriverSummaryInfo>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            this.driverSummaryInfo = data
        } else {
            var data: TravelDataUserSummaryInfo? = null
            if (moduleData != null) {
                try {
                    val json = gson.toJson(moduleData)
                    data = gson.fromJson(json, object : TypeToken<TravelDataUserSummaryInfo>() {}.type)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            this.userSummaryInfo = data
        }
        // show is called even when the info ended up null.
        show()
    }

    override fun jumpTo(url: String?) {
        // Throws if the context is null; a null url is passed on unchanged.
        WebStarter.from(context!!).url(url).start();
    }

    fun stopVibration(){
        // summaryView is touched only when a context exists, because building the lazy view needs
        // one.
        context?.let {
            summaryView.cancelVibrator()
        }
    }

    override fun onDetachPage() {
        super.onDetachPage()
        stopVibration()
    }
}
