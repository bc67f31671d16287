/*
 * Broadcast receiver that listens for TCP notify broadcasts and handles those carrying the sync
 * command code. It parses the body into CmdMessageData and drops any syncId that SyncRecordManager
 * has already seen. Messages with syncType 1 are pushed straight to SyncChannelCmdManager; any
 * other type asks the manager to fetch the sync channel command. register and unregister attach
 * and detach the receiver on a given context.
 */
package com.cytavel.vehicle.push

import android.content.Context
import android.content.Intent
import com.cytavel.bundlelibrary.business.receiver.BaseReceiver
import com.cytavel.bundlelibrary.util.BroadcastUtils
import com.cytavel.publicbundle.logger.Logger
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.vehicle.SyncChannelCmdManager
import com.cytavel.vehicle.SyncRecordManager
import com.cytavel.vehicle.push.model.CmdMessageData

class TCPMessageReceiver : BaseReceiver() {

    fun register(context: Context) {
        Logger.log(TAG, "register")
        BroadcastUtils.registerReceiver(
            context,
            this
        )
    }

    fun unregister(context: Context) {
        try {
            Logger.log(TAG, "unRegister")
            // Exceptions are swallowed, so calling this while the receiver is not registered has
            // no further effect.
            context.unregisterReceiver(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return
        val action = intent.action
        if ("com.talrelia.cksocketkit.socketmanager.action_tcp_notify" == action) {
            // The code arrives as a string; a missing or non-numeric value becomes 0, which
            // matches no branch and is ignored.
            val code = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyCode")?.toIntOrNull() ?: 0
            val str = intent.getStringExtra("com.talrelia.cksocketkit.socketmanager.notifyBody")
            Logger.log(TAG, "----------> $code : $str")
            when (code) {
                SYNC_CMD_CODE -> {
                    val cmdMessageData =
                        JsonUtils.fromJson(
                            str,
                            CmdMessageData::class.java
                        )
                    //如果出现过该syncId直接跳过，拦截重复同步指令
                    if (SyncRecordManager.isDuplicate(context, cmdMessageData?.syncId)) return
                    // A null parse result also lands in the else branch, where getSyncChannelCmd
                    // runs only when a context is present.
                    if (cmdMessageData?.syncType == 1) {
                        SyncChannelCmdManager.pushSyncChannelCmd(cmdMessageData)
                    } else if (context != null) {
                        SyncChannelCmdManager.getSyncChannelCmd()
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "TCPMessageReceiver"

        //同步指令code
        const val SYNC_CMD_CODE = 4697
    }

}
