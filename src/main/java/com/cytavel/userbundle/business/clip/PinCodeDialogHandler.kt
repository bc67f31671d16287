/*
 * Home dialog interceptor. It reads the copied pin code, matches it on the gateway in a coroutine,
 * and then either skips with a reason or hands the match to the award dialog. The dialog's
 * callback is bridged to the queue's callback: shown maps to onShow, a failed show maps to skip,
 * and dismissal maps to proceed. The queue therefore waits while the dialog is up.
 */
package com.cytavel.userbundle.business.clip

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.bundlelibrary.coroutine.CoroutineSupport
import com.cytavel.networking.http.core.await
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogCallback
import com.cytavel.routerprotocol.service.homepage.homedialog.IHomeDialogHandler
import com.cytavel.userbundle.business.clip.model.PinCodeMatchRequest
import com.cytavel.userbundle.business.clip.model.PinCodeService
import com.cytavel.userbundle.net.UserNetClient
import com.cytavel.userbundle.utils.PinCodeUtils
import kotlinx.coroutines.launch

/**
 * The home page's pin-code dialog ("helloCommand"): a copied pin code is matched by the gateway and
 * its prize shown in [PinCodeAwardDialog]; nothing copied, no match or no prize skips it.
 */
class PinCodeDialogHandler : IHomeDialogHandler {

    override fun intercept(context: Context, data: Any?, callback: IHomeDialogCallback) {
        val activity = context as? AppCompatActivity
        val command = PinCodeUtils.readCommand(context)
        // Without an AppCompatActivity there is nowhere to show the dialog, so this case skips the
        // same way as an empty clipboard does.
        if (activity == null || command == null) {
            callback.skip("没有口令")
            return
        }
        CoroutineSupport().launch {
            // A thrown request error skips the dialog and returns before any response is read.
            val response = try {
                UserNetClient.create(PinCodeService::class.java).matchCommand(PinCodeMatchRequest(command)).await()
            } catch (e: Exception) {
                callback.skip("口令匹配失败")
                return@launch
            }
            val match = if (response.isSuccess) response.data else null
            if (match == null) {
                // Only a successful answer with no data marks the code through markHandled. A
                // failed request leaves the code unmarked.
                if (response.isSuccess) PinCodeUtils.markHandled(context, command)
                callback.skip("口令未匹配")
                return@launch
            }
            // The gateway may leave command out. The copied code fills it in, so the dialog's
            // close tracking still gets a command.
            if (match.command == null) match.command = command
            val dialog = PinCodeAwardDialog.newInstance(match)
            dialog.callback = object : BasePinCodeDialog.Callback {
                override fun onShown() = callback.onShow()
                override fun onShowFailed(reason: String) = callback.skip(reason)
                override fun onDismissed() = callback.proceed()
            }
            // Control passes to the dialog, which reports back only through the bridged callback
            // above.
            dialog.onShow(activity)
        }
    }
}
