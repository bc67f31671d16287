/*
 * Shows the reasons an account deletion was blocked, as a vertical list. start opens the screen
 * only with a bundle; init reads the "interceptList" entries from that bundle and either closes
 * the screen or builds the list. The inner Adapter reads interceptList by position to fill each
 * InnerViewHolder. Each row shows a title, an optional stored description, a separator and an
 * optional link. onDestroy drops the list.
 */
package com.cytavel.userbundle.business.deleteaccount.failure

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.userbundle.business.deleteaccount.model.entity.DeleteAccountCheckData

class DeleteAccountFailureActivity : BaseBackActivity() {

    companion object {

        @JvmStatic
        fun start(context: Context, bundle: Bundle? = null) {
            // A null bundle means nothing is launched, so callers must supply the bundle that
            // holds "interceptList".
            if (bundle != null) {
                val intent = Intent(context, DeleteAccountFailureActivity::class.java)
                intent.putExtra("bundle", bundle)
                context.startActivity(intent)
            }
        }
    }

    /**
     * Filled once in init from the launch bundle, read by position in the Adapter, and set back to
     * null in onDestroy.
     */
    var interceptList: List<DeleteAccountCheckData>? = null

    override fun getContentView(): Int {
        return R.layout.user_activity_delete_account_failure
    }

    override fun init() {
        super.init()
        val intentBundle = intent?.getBundleExtra("bundle")
        if (intentBundle != null) {
            // The safe cast yields null when the stored value is not an ArrayList, and the check
            // below then closes the screen.
            @Suppress("UNCHECKED_CAST")
            interceptList = intentBundle.getSerializable("interceptList") as? ArrayList<DeleteAccountCheckData>
        }
        // A missing or empty list closes the activity at once instead of showing an empty screen.
        if (interceptList == null || interceptList!!.isEmpty()) {
            finish()
        } else {
            initRecyclerView()
        }
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.user_str_delete_failure_reasons).adapter = Adapter()
        findViewById<RecyclerView>(R.id.user_str_delete_failure_reasons).layoutManager =
                LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    inner class Adapter : RecyclerView.Adapter<InnerViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InnerViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val layout = inflater.inflate(R.layout.user_delete_account_failure_reason_item, parent, false)
            return InnerViewHolder(layout)
        }

        override fun onBindViewHolder(holder: InnerViewHolder, position: Int) {
            val title = interceptList?.get(position)?.msg
            val redirectUrl = interceptList?.get(position)?.redirectUrl
            // An entry without msg hides both its title and its whole row, and the return skips
            // the rest of the setup for it.
            if (TextUtils.isEmpty(title)) {
                holder.titleView.visibility = View.GONE
                holder.itemView.visibility = View.GONE
                return
            } else {
                holder.titleView.visibility = View.VISIBLE
                holder.titleView.text = title
            }
            // Only the first row drops its separator, so separators appear between rows and not
            // above the list.
            if (position == 0) {
                holder.separatorView.visibility = View.GONE
            } else {
                holder.separatorView.visibility = View.VISIBLE
            }
            // Code 3008 shows the text stored under "user_delete_account_info" in the
            // "sp_user_delete_account_info" preferences; if that text is empty, the description
            // keeps its inflated default visibility.
            if (interceptList?.get(position)?.code == 3008) {
                val deleteAccountInfo = SPHandle.getSharedPreferences(this@DeleteAccountFailureActivity,
                        "sp_user_delete_account_info").getString("user_delete_account_info")
                if (!TextUtils.isEmpty(deleteAccountInfo)) {
                    holder.descView.text = deleteAccountInfo
                    holder.descView.visibility = View.VISIBLE
                }
            } else {
                holder.descView.visibility = View.GONE
            }
            // The handle and the click action are set only when the entry has a redirectUrl;
            // ACTION_VIEW lets the system pick a handler for the parsed URI.
            if (TextUtils.isEmpty(redirectUrl)) {
                holder.handleView.visibility = View.GONE
            } else {
                holder.handleView.visibility = View.VISIBLE
                // The whole item opens the reason's redirect target
                holder.itemView.setOnClickListener {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl)))
                }
            }

        }

        override fun getItemCount(): Int {
            // Returns 0 while the list is null.
            return interceptList?.size ?: 0
        }

    }

    inner class InnerViewHolder(var rootView: View) : RecyclerView.ViewHolder(rootView) {
        var titleView: TextView
        var descView: TextView
        var handleView: TextView
        var separatorView: View

        init {
            // These holders are not returned to the recycled pool, so the visibility and click
            // listener set for one position are never reused for another.
            setIsRecyclable(false)
            titleView = itemView.findViewById(R.id.user_delete_failure_reason_title)
            descView = itemView.findViewById(R.id.user_delete_failure_reason_desc)
            handleView = itemView.findViewById(R.id.user_delete_failure_reason_handle)
            separatorView = itemView.findViewById(R.id.user_delete_failure_reason_separate)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        interceptList = null
    }
}
