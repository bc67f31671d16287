/*
 * Reads startup-protection settings from the Platform module of the remote config center and from
 * two A/B experiments, stores them through StartupProtectionManager's preference handle, and also
 * pushes the numeric ones into StartupProtectionManager. A limit or duration is parsed only when
 * the remote value passes isValidValue. If parsing fails, the preference is left untouched and the
 * built-in default is sent instead. Durations are kept in preferences in their remote unit, days
 * or hours, but are sent to the manager as milliseconds. The isAutoProtection readers return false
 * until applyRemoteConfig has stored their flags.
 */
package com.cytavel.startupprotect.protection

import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.startupprotect.utils.isValidValue

object StartupProtectionConfig {

    /**
     * 触发自动修复的崩溃数量
     */
    private const val defaultContinuousCrashVisibleLimit = 5

    /**
     * 触发自动修复的崩溃数量
     */
    private const val defaultContinuousCrashInvisibleLimit = 3

    /**
     * 触发自动修复的崩溃数量
     */
    private const val defaultHomepageCrashVisibleLimit = 5

    /**
     * 触发自动修复的崩溃数量
     */
    private const val defaultHomepageCrashInvisibleLimit = 3

    /**
     * 触发自动修复的启动次数
     */
    private const val defaultAppStartupCount = 2


    /**
     * Millisecond factors for the duration settings: 86,400,000 per day and 3,600,000 per hour,
     * both within Int range.
     */
    private const val oneDayMillis = 1000 * 60 * 60 * 24
    private const val oneHourMillis = 1000 * 60 * 60

    /**
     * 默认每个版本计算已启动时间 七天
     */
    private const val defaultBootProtectionMaxCheckDuration = 7f

    /**
     * 恢复至降级前的状态的时间间隔，单位：天
     */
    private const val defaultAutoDegradeRecoverDuring = 3f

    /**
     * Default repeat crash window in hours; 12 * 3,600,000 gives 43,200,000 ms.
     */
    private const val defaultRepeatCrashDuration = 12f

    /**
     * Default repeat exception window in hours; 0.3 * 3,600,000 gives 1,080,000 ms, which is 18
     * minutes.
     */
    private const val defaultRepeatExceptionCrashDuration = 0.3f

    /**
     * Preference keys: only keyOpenAutoFixProtectSwitch is visible outside this module, and it is
     * used by the check in AutoProtectionManager.openAutoProtection.
     */
    private const val keyOpenStartupProtect = "OPEN_STARTUP_PROTECT"
    private const val keyOpenStartupProtectTest = "OPEN_STARTUP_PROTECT_TEST"
    private const val keyOpenStartupChildThreadProtect = "OPEN_STARTUP_CHILD_THREAD_PROTECT"
    private const val keyContinuousCrashInvisibleLimitCount =
      "KEY_CONTINUOUS_CRASH_INVISIBLE_LIMIT_COUNT"
    private const val keyContinuousCrashVisibleLimitCount = "KEY_CONTINUOUS_CRASH_VISIBLE_LIMIT_COUNT"
    private const val keyHomepageCrashInvisibleLimitCount =
      "KEY_HOMEPAGE_CRASH_INVISIBLE_LIMIT_COUNT"
    private const val keyHomepageCrashVisibleLimitCount = "KEY_HOMEPAGE_CRASH_VISIBLE_LIMIT_COUNT"
    private const val keyShowFixView = "KEY_SHOW_FIX_VIEW"


    /**
     * 保护保护时间
     */
    private const val keyProtectionDuringTime = "KEY_PROTECTION_DURING_TIME"

    /**
     * 降级状态降级时长
     */
    private const val keyDegradeDuringTime = "KEY_DEGRADE_DURING_TIME"

    private const val keyAutoDegradeRecoverVersions = "auto_degrade_recover_versions"

    private const val keyAppStartupCount = "KEY_APP_STARTUP_COUNT"
    private const val keyRepeatDuringTime = "KEY_REPEAT_DURING_TIME"
    /**
     * 崩溃重复时间间隔
     */
    private const val keyRepeatExceptionDuringTime = "KEY_REPEAT_EXCEPTION_DURING_TIME"

    private const val keyAutoProtection = "KEY_AUTO_PROTECTION"

    private const val keyAutoProtectionAb = "KEY_AUTO_PROTECTION_AB"

    internal const val keyOpenAutoFixProtectSwitch = "OPEN_AUTO_FIX_PROTECT_SWITCH"

    /**
     * getApplication()!! below throws if StartupProtectionManager has no application; every remote
     * value is fetched before any of them is stored, and each call overwrites the earlier results.
     */
    internal fun applyRemoteConfig() {
        val continuousCrashVisibleLimitCount = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("app_continuous_crash_obvious_fix", "5")

        val continuousCrashInvisibleLimitCount = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("app_continuous_crash_silence_fix", "3")

        val homepageCrashVisibleLimitCount = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("app_homepage_crash_obvious_fix", "5")

        val homepageCrashInvisibleLimitCount = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("app_homepage_crash_silence_fix", "3")

        val showFixView = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("app_continuous_crash_show_fixview_v1", "1")

        val appStartupCount = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("app_boot_protection_appstartup_count", "2")

        val duringTime = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("app_boot_protection_maxcheck_duration", "7.0")

        val autoDegradeRecoverDuring = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("auto_degrade_recover_during", "3.0")

        val repeatDuring = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("repeat_crash_duration", "12.0")

        val repeatExDuring = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("repeat_exception_crash_duration", "0.3")

        val isOpenStartupChildProtect = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("app_boot_protection_child_thread", "0")


        // These two use Boolean defaults, so they yield nullable Booleans, and a null is later
        // stored as false.
        val startupProtectTest = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("OPEN_STARTUP_PROTECT_TEST", false)

        val autoProtection = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue(
          "app_continuous_crash_open_autofix"
          , true
        )


        /**
         * 启动防护的崩溃黑名单
         */
        val startUpBlacklistStr = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("STARTUP_CRASH_BLACKLIST", "")

        /**
         * 恢复至降级前的状态的APP版本号
         */
        val autoDegradeRecoverVersions = ConfigCenterManager.requireInstance().getModuleAccessor("Platform").getValue("auto_degrade_recover_versions", "")
        // The count settings below share a pattern: toInt runs before the write, so a value like
        // "abc" throws before anything is stored and the manager gets the default 5, while "8" is
        // both stored and sent as 8.
        if (continuousCrashVisibleLimitCount.isValidValue()) {

            var count = defaultContinuousCrashVisibleLimit
            try {
                getSpHandle().putInt(
                        keyContinuousCrashVisibleLimitCount,
                        continuousCrashVisibleLimitCount!!.toInt()
                )
                count = continuousCrashVisibleLimitCount!!.toInt()
            } catch (ignore: Exception) {
                count = defaultContinuousCrashVisibleLimit
            }

            StartupProtectionManager.setContinuousCrashVisibleLimit(
              count
            )
        }

        if (continuousCrashInvisibleLimitCount.isValidValue()) {

            var count = defaultContinuousCrashInvisibleLimit
            try {
                getSpHandle().putInt(
                        keyContinuousCrashInvisibleLimitCount,
                        continuousCrashInvisibleLimitCount!!.toInt()
                )
                count = continuousCrashInvisibleLimitCount!!.toInt()
            } catch (ignore: Exception) {
                count = defaultContinuousCrashInvisibleLimit
            }

            StartupProtectionManager.setContinuousCrashInvisibleLimit(
              count
            )
        }


        if (homepageCrashVisibleLimitCount.isValidValue()) {

            var count = defaultHomepageCrashVisibleLimit
            try {
                getSpHandle().putInt(
                        keyHomepageCrashVisibleLimitCount,
                        homepageCrashVisibleLimitCount!!.toInt()
                )
                count = homepageCrashVisibleLimitCount!!.toInt()
            } catch (ignore: Exception) {
                count = defaultHomepageCrashVisibleLimit
            }

            StartupProtectionManager.setHomepageCrashVisibleLimit(
              count
            )
        }


        if (homepageCrashInvisibleLimitCount.isValidValue()) {

            var count = defaultHomepageCrashInvisibleLimit
            try {
                getSpHandle().putInt(
                        keyHomepageCrashInvisibleLimitCount,
                        homepageCrashInvisibleLimitCount!!.toInt()
                )
                count = homepageCrashInvisibleLimitCount!!.toInt()
            } catch (ignore: Exception) {
                count = defaultHomepageCrashInvisibleLimit
            }

            StartupProtectionManager.setHomepageCrashInvisibleLimit(
              count
            )
        }

        // Only the integer 1 turns the fix view on; "0", "2" or a non-number all give false, and
        // the preference is written only when the value parses.
        if (showFixView.isValidValue()) {
            var isShowFixView: Boolean = false
            try {
                val result = showFixView!!.toInt()
                getSpHandle().putBoolean(
                        keyShowFixView,
                        result == 1
                )
                isShowFixView = result == 1
            } catch (ignore: Exception) {
                isShowFixView = false
            }

            StartupProtectionManager.setShowFixView(
              isShowFixView
            )
        }

        if (appStartupCount.isValidValue()) {

            var count = defaultAppStartupCount
            try {
                getSpHandle().putInt(
                        keyAppStartupCount,
                        appStartupCount!!.toInt()
                )
                count = appStartupCount!!.toInt()
            } catch (ignore: Exception) {
                count = defaultAppStartupCount
            }

            StartupProtectionManager.setAppStartupCount(
              count
            )
        }


        if (duringTime.isValidValue()) {

            // Fallback is 7 * 86,400,000 = 604,800,000 ms; a parsed remote value is converted
            // from days the same way.
            var fDuringTime = defaultBootProtectionMaxCheckDuration * oneDayMillis
            try {
                // The preference keeps the raw day count, such as 7.0, while the manager receives
                // milliseconds.
                getSpHandle().putFloat(
                        keyProtectionDuringTime,
                        duringTime!!.toFloat()
                )
                fDuringTime = duringTime!!.toFloat() * oneDayMillis
            } catch (ignore: Exception) {
                fDuringTime = defaultBootProtectionMaxCheckDuration * oneDayMillis
            }
            StartupProtectionManager.setProtectionDuringTime(
              fDuringTime
            )
        }

        // The float preference keeps the hour count, while the manager gets milliseconds; for
        // example, "2.5" sends 9,000,000 ms.
        if (repeatDuring.isValidValue()) {

            var fDuringTime = defaultRepeatCrashDuration * oneHourMillis
            try {
                getSpHandle().putFloat(
                        keyRepeatDuringTime,
                        repeatDuring!!.toFloat()
                )
                fDuringTime = repeatDuring!!.toFloat() * oneHourMillis
            } catch (ignore: Exception) {
                fDuringTime = defaultRepeatCrashDuration * oneHourMillis
            }
            StartupProtectionManager.setRepeatDuringTime(
              fDuringTime
            )
        }

        // Same handling in hours for the exception window; for example, "0.5" sends 1,800,000 ms.
        if (repeatExDuring.isValidValue()) {

            var fDuringTime = defaultRepeatExceptionCrashDuration * oneHourMillis
            try {
                getSpHandle().putFloat(
                        keyRepeatExceptionDuringTime,
                        repeatExDuring!!.toFloat()
                )
                fDuringTime = repeatExDuring!!.toFloat() * oneHourMillis
            } catch (ignore: Exception) {
                fDuringTime = defaultRepeatExceptionCrashDuration * oneHourMillis
            }
            StartupProtectionManager.setRepeatExceptionDuringTime(
              fDuringTime
            )
        }


        // Days before recovering from degradation: "3.0" stores 3.0 and sends 259,200,000 ms.
        if (autoDegradeRecoverDuring.isValidValue()) {

            var fDegradeDuringTime = defaultAutoDegradeRecoverDuring * oneDayMillis
            try {
                getSpHandle().putFloat(
                        keyDegradeDuringTime,
                        autoDegradeRecoverDuring!!.toFloat()
                )
                fDegradeDuringTime = autoDegradeRecoverDuring!!.toFloat() * oneDayMillis
            } catch (ignore: Exception) {
                fDegradeDuringTime = defaultAutoDegradeRecoverDuring * oneDayMillis
            }

            StartupProtectionManager.setDegradeDuringTime(
              fDegradeDuringTime
            )
        }


        // Stored as true only for exactly "1"; this setting is not pushed to the manager.
        if (isOpenStartupChildProtect.isValidValue()) {
            getSpHandle().putBoolean(
                    keyOpenStartupChildThreadProtect,
                    isOpenStartupChildProtect == "1"
            )
        }


        // The experiment ids are passed as given; a result without version args, or without
        // boot_protection set to "1", stores false.
        val abTestToolForStartUpProtect = CytaVelAbTest.getInstance()
        val startUpProtectResult = abTestToolForStartUpProtect.getAbTestResult(
          StartupProtectionManager.getApplication()!!.applicationContext,
          "202208051740483288",
          "202208051740491792",
          null,
          null
        )
        // AbTestResult.versionArgs.get("boot_protection")为1
        getSpHandle().putBoolean(keyOpenStartupProtect, "1" == startUpProtectResult.versionArgs?.get("boot_protection"))

        getSpHandle().putBoolean(
          keyOpenStartupProtectTest, startupProtectTest ?: false
        )
        // Written on every call; a missing remote value becomes false, which makes
        // openAutoProtection return before installing the guard.
        getSpHandle().putBoolean(
          keyAutoProtection, autoProtection ?: false
        )

        // The blacklist is replaced only when the remote value passes isValidValue; otherwise the
        // previously stored list stays.
        if (startUpBlacklistStr.isValidValue()) {
            getSpHandle().putString(
                    "STARTUP_CRASH_BLACKLIST", startUpBlacklistStr
            )
        }

        // Unlike the blacklist, this value is written without a validity check, so each call
        // replaces what was stored.
        getSpHandle().putString(
                keyAutoDegradeRecoverVersions, autoDegradeRecoverVersions
        )


        val abTestTool = CytaVelAbTest.getInstance()
        val result = abTestTool.getAbTestResult(
          StartupProtectionManager.getApplication()!!.applicationContext,
          "202211231707206085",
          "202211231707246786",
          null,
          null
        )
        // The second experiment's autofix argument must be the exact text "true"; any other value,
        // or no args, stores false.
        getSpHandle().putBoolean(keyAutoProtectionAb, "true" == result.versionArgs?.get("autofix"))

    }

    /**
     * Every read and write in this object goes through the manager's preference handle, so that
     * handle must exist before any of these methods run.
     */
    fun getSpHandle() = StartupProtectionManager.getSpHandle()


    /**
     * False until applyRemoteConfig has stored the remote flag;
     * AutoProtectionManager.openAutoProtection returns early while this is false.
     */
    fun isAutoProtectionEnabled() = getSpHandle().getBoolean(
      keyAutoProtection, false
    )


    /**
     * Reads the stored autofix experiment result, giving false if it was never written.
     */
    fun isAutoProtectionAbEnabled() = getSpHandle().getBoolean(
      keyAutoProtectionAb, false
    )
}
