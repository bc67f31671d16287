/*
 * Installs a crash guard through AutoProtection once two switches allow it, and sends what that
 * guard catches down two paths. Uncaught exceptions go by reflection to an APM crash handler.
 * Exceptions reported as bandaged are first written to the crash cache directory as a cause-chain
 * trace, and then a safe-mode tip activity is opened over the application. Every path reads
 * StartupProtectionManager, so its application and preference handle must be ready before
 * openAutoProtection or cacheCrash runs. The auto-protection flag reads false until a true value
 * is stored, as StartupProtectionConfig.applyRemoteConfig does.
 */
package com.cytavel.startupprotect.auto

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.cytavel.startupprotect.protection.DebugSafeModeTipActivity
import com.cytavel.startupprotect.protection.StartupProtectionConfig
import com.cytavel.startupprotect.protection.StartupProtectionManager
import com.cytavel.startupprotect.utils.CrashCacheUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.util.TreeMap

object AutoProtectionManager {
    var cachedState: String? = null
    /**
     * Builds a name-sorted map holding the OS release, the app's version name and code, and each
     * static field declared on Build, read by reflection; a missing package or an unreadable field
     * only leaves its entry out.
     */
    private fun collectDeviceInfo(ctx: Context): Map<String, String> {
        val infos = TreeMap<String, String>()
        try {
            val versionName: String
            val versionCode: String
            infos["systemVersion"] = Build.VERSION.RELEASE
            val packageInfo = ctx.packageManager.getPackageInfo(
              ctx.packageName,
              PackageManager.GET_ACTIVITIES
            )
            if (packageInfo != null) {
                versionName = packageInfo.versionName ?: "null"
                versionCode = packageInfo.versionCode.toString() + ""
                infos["versionName"] = versionName
                infos["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {

        }
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                // Static fields are read with a null receiver; a field whose value is null throws
                // on toString and is skipped by the catch.
                infos[field.name] = field[null].toString()
            } catch (e: Exception) {

            }
        }
        return infos
    }

    /**
     * Loads the APM handler by class name and creates a fresh instance on every call, so the crash
     * module stays optional; if the class or method is absent, the failure is only printed.
     */
    private fun invokeCrashHandler(thread: Thread, e: Throwable) {
        try {
            //apm-crash 中的异常上报
            val cls = Class.forName("com.cytavel.apm.matrix.crash.APMCrashHandler")
            val instance = cls.newInstance()
            val method = instance::class.java.getDeclaredMethod(
              "onUncaughtException",
              Thread::class.java,
              Throwable::class.java
            )
            method.isAccessible = true
            method.invoke(instance, thread, e)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Does nothing while startup protection is disabled; otherwise the trace is saved before the
     * tip screen is opened.
     */
    private fun showSafeModeTip(e: Throwable) {
        if (!StartupProtectionManager.isEnabled()) {
            return
        }
        cacheCrash(e)
        // 显示安全模式
        val intent = Intent(
          StartupProtectionManager.getApplication(),
          DebugSafeModeTipActivity::class.java
        )
        // The start comes from the application context rather than from an activity, and Android
        // requires the new-task flag for that.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        StartupProtectionManager.getApplication()?.startActivity(intent)
    }

    /**
     * Walks the cause chain, printing each throwable in turn with a line of '=' signs between
     * them; for A caused by B, the text is A's trace, then the separator, then B's trace.
     */
    private fun getStackTraceString(e: Throwable): String {
        val sb = StringBuilder()
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        var throwable: Throwable? = e
        while (throwable != null) {
            throwable.printStackTrace(printWriter)
            throwable = throwable.cause
            if (throwable != null) {
                printWriter.append("=============================================\r\n")
            }
        }
        printWriter.close()
        return sb.append(stringWriter.toString()).toString()
    }

    /**
     * Skips when protection is disabled; otherwise the application must be set, because it is
     * dereferenced with !!.
     */
    fun cacheCrash(throwable: Throwable) {
        if (!StartupProtectionManager.isEnabled()) {
            return
        }
        val log = getStackTraceString(throwable)
        val ctx = StartupProtectionManager.getApplication()!!.applicationContext
        val dir = CrashCacheUtils.getCrashDir(ctx)
        CrashCacheUtils.save(log, dir)
    }

    /**
     * The per-device switch is checked only while startup protection is enabled, and it stops
     * setup only when it was stored as false, since its default is true; the stored remote
     * auto-protection flag must then be true as well.
     */
    fun openAutoProtection() {
        if (StartupProtectionManager.isEnabled() && !StartupProtectionManager.getSpHandle()
            .getBoolean(StartupProtectionConfig.keyOpenAutoFixProtectSwitch, true)
        ) {
            return
        }
        if (!StartupProtectionConfig.isAutoProtectionEnabled()) {
            return

        }
        AutoProtection.start(
          StartupProtectionManager.getApplication()!!.applicationContext,
          object : ExceptionHandler() {
              override fun onUncaughtExceptionHappened(thread: Thread, throwable: Throwable) {
                  invokeCrashHandler(thread, throwable)
              }

              override fun onBandageExceptionHappened(throwable: Throwable) {
                  showSafeModeTip(throwable)
              }
          }
        )

    }
}
