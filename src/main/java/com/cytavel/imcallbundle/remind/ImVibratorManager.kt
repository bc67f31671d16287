package com.cytavel.imcallbundle.remind

import android.content.Context
import android.os.Vibrator

/** The ringing buzz of an incoming or outgoing call. */
object ImVibratorManager {
    @JvmStatic
    fun stopVibrate(context: Context) {
        (context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.cancel()
    }
}
