package com.cytavel.middle.securitycenter.receiver

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.middle.securitycenter.audiorecord.SCAudioManager
import com.cytavel.publicbundle.logger.Logger
import org.json.JSONObject

/**
 * Listens to the TCP pushes for the trip recording: a check-upload push ({"checkUploadId": id}) makes the recording
 * service upload and report the segments still kept, and answer the check.
 */
class SCRecordTcpReceiver : BaseReceiver() {

    private var registered = false

    fun register(context: Context) {
        if (registered) return
        BroadcastUtils.registerReceiver(context, this)
        registered = true
    }

    fun unregister(context: Context) {
        if (!registered) return
        context.unregisterReceiver(this)
        registered = false
    }

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent?.action != BroadcastUtils.ACTION_TCP_NOTIFY) return
        if (intent.getStringExtra(EXTRA_CODE) != CODE_CHECK_UPLOAD) return
        val body = intent.getStringExtra(EXTRA_BODY) ?: return
        try {
            SCAudioManager.checkUpload(context, JSONObject(body).getLong("checkUploadId"))
        } catch (e: Exception) {
            Logger.e("record check push unreadable: $body")
        }
    }

    companion object {
        /** The push code of the server's recording upload check. */
        const val CODE_CHECK_UPLOAD = "7001"
        private const val EXTRA_CODE = "com.talrelia.cksocketkit.socketmanager.notifyCode"
        private const val EXTRA_BODY = "com.talrelia.cksocketkit.socketmanager.notifyBody"
    }
}
