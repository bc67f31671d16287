/*
 * Activity listing the user's red packet records. init starts one coroutine that awaits the
 * records call. When the list is non-null, it inflates one row per record into detailList in the
 * order received. The nested Record, Request and Service types are the call's response item,
 * action body and Retrofit interface, and start opens the screen.
 */
package com.cytavel.userbundle.business.redpacket.detail

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseApiModel
import com.cytavel.networking.http.core.HiResponse
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.support.MustLogin

/** The red packet records, newest first; a failed record's row explains why (ReasonDialog). */
class RedPacketDetailActivity : BaseBackActivity() {

    override fun getContentView(): Int = R.layout.user_activity_red_packet_detail

    override fun getTopBarResid(): Int = R.id.top_bar

    override fun init() {
        super.init()
        val list = findViewById<LinearLayout>(R.id.detailList)
        coroutine.launch {
            // Only a null data list stops the rows; response.isSuccess is not read, and nothing is
            // shown in that case.
            val response = UserNetClient.create(Service::class.java).records(Request()).await()
            val records = response.data ?: return@launch
            for (record in records) {
                // Inflated with attachToRoot false so the row takes detailList's layout params; it
                // is added explicitly below.
                val row = layoutInflater.inflate(R.layout.user_item_red_packet_detail, list, false)
                row.findViewById<TextView>(R.id.recordTitle).text = record.title
                row.findViewById<TextView>(R.id.recordTime).text = record.time
                row.findViewById<TextView>(R.id.recordAmount).text = record.amount
                // Only rows with a non-empty failReason get a click listener.
                if (!record.failReason.isNullOrEmpty()) {
                    row.setOnClickListener { ReasonDialog(this@RedPacketDetailActivity, record.failReason, record.ruleUrl).show() }
                }
                list.addView(row)
            }
        }
    }

    /**
     * One record as received; every field may be null and is shown as text unchanged.
     */
    class Record {
        var title: String? = null
        var time: String? = null
        var amount: String? = null
        var failReason: String? = null
        var ruleUrl: String? = null
    }

    @ActionValue("user.redPacket.records")
    class Request : BaseApiModel()

    interface Service {
        @MustLogin
        @POST
        fun records(@Body request: Request): Call<HiResponse<List<Record>>>
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in should be an Activity.
            context.startActivity(Intent(context, RedPacketDetailActivity::class.java))
        }
    }
}
