package com.cytavel.facebundle.custom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.cytavel.facebundle.IFaceAuth
import com.cytavel.facebundle.model.AuthRequestInfo
import com.cytavel.facebundle.model.AuthSuccessData
import com.cytavel.facebundle.model.HelloBioAuthExtInfo

/**
 * The in-house video face check (HELLO_BIO_AUTH): opens HelloFaceVerifyAct for the transaction and
 * hands its result to the listener (success with the auth status, or the failure code and message).
 */
object HelloBioFaceAuthImpl : IFaceAuth {

    var listener: IFaceAuth.OnAuthListener? = null

    override fun start(context: Context?, data: AuthRequestInfo, listener: IFaceAuth.OnAuthListener) {
        this.listener = listener
        val ctx = context ?: return
        val bio = data.requestData?.helloBioRequestData
        val intent = verifyIntent(ctx, data.transactionId, bio?.rsaPublicKey, bio?.extInfo, bio?.faceVerifyType)
        if (ctx is FragmentActivity) {
            ctx.supportFragmentManager.beginTransaction()
                .add(ResultFragment().apply { arguments = Bundle().apply { putParcelable("intent", intent) } }, "HelloBioFaceAuth")
                .commitAllowingStateLoss()
        } else {
            // Started without a caller screen: the check hands its result to deliver itself.
            ctx.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

    /** Opens the check again in place of [activity] (whose camera failed); its result goes to the first caller. */
    fun restart(activity: Activity, transactionId: String?, rsaPublicKey: String?, ext: HelloBioAuthExtInfo?, type: Int?) {
        activity.startActivity(
            verifyIntent(activity, transactionId, rsaPublicKey, ext, type).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        )
        activity.finish()
    }

    private fun verifyIntent(ctx: Context, transactionId: String?, rsaPublicKey: String?, ext: HelloBioAuthExtInfo?, type: Int?) =
        Intent(ctx, HelloFaceVerifyAct::class.java)
            .putExtra(HelloFaceVerifyAct.EXTRA_REQUEST_TRANSACTION_ID, transactionId)
            .putExtra(HelloFaceVerifyAct.EXTRA_RSA_PUBLIC_KEY, rsaPublicKey)
            .putExtra(HelloFaceVerifyAct.EXTRA_FACE_VERIFY_TYPE, type ?: DEFAULT_FACE_VERIFY_TYPE)
            .putExtra(HelloFaceVerifyAct.EXTRA_FACE_VERIFY_EXT, ext)

    /** Starts the check from the caller's screen and takes its result there. */
    class ResultFragment : Fragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState == null) {
                startActivityForResult(requireArguments().getParcelable("intent"), HELMET_AUTH_REQUEST_CODE)
            }
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            super.onActivityResult(requestCode, resultCode, data)
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            deliver(data)
        }
    }

    internal fun deliver(data: Intent?) {
        val l = listener ?: return
        val code = data?.extras?.get(RESULT_KEY_DATA)?.toString() ?: RESULT_CODE_DATA_AUTH_FAILED.toString()
        val message = data?.getStringExtra(RESULT_KEY_MESSAGE) ?: "use cancel"
        if (data?.getBooleanExtra(RESULT_KEY_IS_SUCCEED, false) == true) {
            l.onAuthSuccess(AuthSuccessData().apply { this.code = code; this.data = message })
        } else {
            l.onAuthFailed(code, message)
        }
    }
}
