/*
 * Picks and starts a navigation category for a NaviRequest, and remembers the user's preferred
 * choice in a named preference store. Every launch path builds a key from the business line, the
 * current user guid and the character type, then reads the saved package name under that key. It
 * matches the name against the fixed category list and checks that the match is installed. On a
 * hit it offers the category to the caller's ISelectNaviCallback and calls launch itself only when
 * there is no callback or the callback returns false. On a miss it clears any stale entry and
 * shows SelectNaviCategoryDialog once the activity is resumed; a pick there rewrites the saved
 * default and follows the same callback-then-launch rule.
 */
package com.cytavel.vehiclemap.component.navi

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.cytavel.dbbundle.accessor.DBAccessor
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.vehiclemap.component.navi.enum_.HLNaviType
import com.cytavel.vehiclemap.component.navi.mode.NaviRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VehicleNaviCategoryManager {

    /**
     * onSelect returns true when the caller has handled the selection itself; a false result or a
     * null callback makes the manager call launch on the category.
     */
    interface ISelectNaviCallback {
        fun onSelect(category: INaviCategory, naviRequest: NaviRequest?): Boolean
    }

    /**
     * Called from the dialog's dismiss hook; the manager passes it through and does nothing else
     * on dismiss.
     */
    interface ISelectNaviDialogDismissCallback {
        fun onDismiss()
    }

    companion object {
        /**
         * Name of the preference store that holds every saved default; entries inside it are keyed
         * by buildNaviSpKey, so one store serves all users and business lines.
         */
        private const val NAVI_SETTING_KEY = "sp_hello_navi_settings"

        //插件列表
        private val naviCategories = mutableListOf<INaviCategory>().apply {
            // List order matters: every lookup takes element 0 of the filtered list, so when
            // several categories survive the filters, the earlier one wins.
            add(HelloNaviCategory())
            add(GDNaviCategory())
            add(BaiduNaviCategory())
            add(QQNaviCategory())
        }

        /**
         * Returns the live mutable list, not a copy, so a caller that adds or removes entries
         * changes every later lookup in this manager.
         */
        fun getNaviCategories() = naviCategories

        @Deprecated("废弃，使用suspend方法")
        fun getDefaultNavi(
            context: Context,
            businessLine: Int = 6,
            characterType: Int = 2
        ): INaviCategory? {
            // The cast keeps a null from the store as null and throws if the store holds a
            // non-string value under this key.
            val naviPackage = SPHandle.getInstance(context.applicationContext, NAVI_SETTING_KEY)
                .get(buildNaviSpKey(businessLine, characterType)) as String?

            getNaviCategories()
                .filter { naviPackage == it.getPackageName() }
                .filter { it.isInstalled(context.applicationContext) }
                .let {
                    // The inner return leaves the function with the first match; an empty list
                    // gives null, so a saved package that is no longer installed reads as having
                    // no default.
                    return if (it.isNotEmpty()) {
                        return it[0]
                    } else {
                        null
                    }
                }
        }

        /**
         * Same lookup as getDefaultNavi, except that the key, with its user database read, is
         * built on Dispatchers.IO; the preference read itself still runs on the caller's
         * dispatcher.
         */
        suspend fun getDefaultNaviSuspend(
            context: Context,
            businessLine: Int = 6,
            characterType: Int = 2
        ): INaviCategory? {
            val naviPackage = SPHandle.getInstance(context.applicationContext, NAVI_SETTING_KEY)
                .get(buildNaviSpKeySuspend(businessLine, characterType)) as String?

            getNaviCategories()
                .filter { naviPackage == it.getPackageName() }
                .filter { it.isInstalled(context.applicationContext) }
                .let {
                    return if (it.isNotEmpty()) {
                        return it[0]
                    } else {
                        null
                    }
                }
        }

        /**
         * Stores defaultNavi exactly as given; the launch paths pass an empty string here to drop
         * a saved choice.
         */
        @Deprecated("废弃，使用suspend 方法")
        fun setDefaultNavi(
            context: Context,
            defaultNavi: String,
            businessLine: Int? = 6,
            characterType: Int? = 2
        ) {
            SPHandle.getInstance(context.applicationContext, NAVI_SETTING_KEY)
                .put(buildNaviSpKey(businessLine, characterType), defaultNavi)
        }

        /**
         * Suspend twin of setDefaultNavi; only the key building moves to Dispatchers.IO.
         */
        suspend fun setDefaultNaviSuspend(
            context: Context,
            defaultNavi: String,
            businessLine: Int? = 6,
            characterType: Int? = 2
        ) {
            SPHandle.getInstance(context.applicationContext, NAVI_SETTING_KEY)
                .put(buildNaviSpKeySuspend(businessLine, characterType), defaultNavi)
        }

        /**
         * Only a saved HelloNaviCategory package skips the dialog. Title, checkbox flag and
         * noTipsTitle come from the arguments, not from naviRequest.
         */
        suspend fun launcherNaviDialogSuspend(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null,
            dismissCallback: ISelectNaviDialogDismissCallback? = null,
            title: String = "",
            showCheckBox: Boolean = false,
            noTipsTitle: String = ""
        ) {
            val naviPackage = SPHandle.getInstance(fragmentActivity.application, NAVI_SETTING_KEY)
                .get(buildNaviSpKeySuspend(naviRequest.businessLine, naviRequest.characterType)) as String?

            val isHelloNavi = HelloNaviCategory().getPackageName() == naviPackage
            // Example: the saved value is another category's package, so isHelloNavi is false;
            // that entry is cleared and the dialog opens, even if that app is installed.
            if (naviPackage.isNullOrEmpty() || !isHelloNavi) {
                //弹框选择插件
                if (!naviPackage.isNullOrEmpty()) {
                    //清除上一次的指定
                    setDefaultNaviSuspend(
                        fragmentActivity.application,
                        "",
                        naviRequest.businessLine,
                        naviRequest.characterType
                    )
                }
                showNaviCategorySelectDialog(
                    fragmentActivity,
                    naviRequest,
                    callback,
                    dismissCallback,
                    title,
                    showCheckBox,
                    noTipsTitle
                )
            } else {
                // No isInstalled check is made on this path; a new HelloNaviCategory instance is
                // created for the callback and another for launch.
                if (callback == null || !callback.onSelect(HelloNaviCategory(), naviRequest)) { //未做处理直接打开
                    HelloNaviCategory().launch(fragmentActivity, naviRequest)
                }
            }
        }

        /**
         * Unlike launcherNaviDialogSuspend, this honours any saved category that is installed.
         * When it falls back to the dialog, the title and checkbox come from naviRequest fields.
         */
        suspend fun launcherNaviSuspend(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null,
            dismissCallback: ISelectNaviDialogDismissCallback? = null
        ) {
            val naviPackage = SPHandle.getInstance(fragmentActivity.application, NAVI_SETTING_KEY)
                .get(buildNaviSpKeySuspend(naviRequest.businessLine, naviRequest.characterType)) as String?
            naviCategories
                .filter { naviPackage == it.getPackageName() }
                .filter { it.isInstalled(fragmentActivity.application) }
                .let {
                    // The dialog opens when nothing is saved or the saved package has no installed
                    // match. Clearing first means a dismissed dialog leaves no stale default to
                    // retry on the next call.
                    if (naviPackage.isNullOrEmpty() || it.isEmpty()) {
                        //弹框选择插件
                        if (!naviPackage.isNullOrEmpty()) {
                            //清除上一次的指定
                            setDefaultNaviSuspend(
                                fragmentActivity.application,
                                "",
                                naviRequest.businessLine,
                                naviRequest.characterType
                            )
                        }
                        showNaviTypeSelectDialog(fragmentActivity, naviRequest, callback, dismissCallback)
                    } else {
                        if (callback == null || !callback.onSelect(it[0], naviRequest)) { //未做处理直接打开
                            it[0].launch(fragmentActivity, naviRequest)
                        }
                    }
                }
        }

        /**
         * Skips the saved default, the dialog and the callback. It launches the first installed
         * category whose package equals the fixed name for type, and returns false when none
         * matches so the caller can fall back.
         */
        suspend fun launchNaviByTypeSuspend(type: HLNaviType, fragmentActivity: FragmentActivity, naviRequest: NaviRequest):Boolean{
            var isSelected = false
            naviCategories
                .filter { getNaviPackageName(type) == it.getPackageName() }
                .filter { it.isInstalled(fragmentActivity.application) }
                .let {
                    if (it.isNotEmpty()) {
                        it[0].launch(fragmentActivity, naviRequest)
                        isSelected = true
                    }
                }
            return isSelected
        }

        /**
         * Moves key building, including the user guid read from DBAccessor, off the caller's
         * thread onto Dispatchers.IO.
         */
        private suspend fun buildNaviSpKeySuspend(businessLine: Int?, characterType: Int?): String =
            withContext(Dispatchers.IO) {
                buildNaviSpKey(businessLine, characterType)
            }

        //按业务线、用户和角色类型区分存储的默认导航
        private fun buildNaviSpKey(businessLine: Int?, characterType: Int?): String =
            synchronized(VehicleNaviCategoryManager::class.java) {
                // Locking on the class object serialises key building across threads. Example:
                // businessLine 6, guid g, characterType 2 gives sp_key_default_navi#6#g#2. A null
                // businessLine becomes an empty segment, while a null characterType is written as
                // the text null.
                var userGuid = ""
                // If the guid lookup throws, the key is built with an empty guid, so the read or
                // write still happens instead of failing.
                try {
                    userGuid = DBAccessor.getInstance().userDBAccessor.userGuid
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                "sp_key_default_navi#${businessLine ?: ""}#$userGuid#$characterType"
            }

        /**
         * The when is exhaustive over HLNaviType, so a new enum value needs an entry here. A type
         * can launch only if its string equals getPackageName of some category in naviCategories.
         */
        private fun getNaviPackageName(type: HLNaviType): String {
            return when (type) {
                HLNaviType.BAIDU_NAVI -> "com.baidu.BaiduMap"
                HLNaviType.QQ_NAVI -> "com.tencent.map"
                HLNaviType.GD_NAVI -> "com.autonavi.minimap"
            }
        }

        /**
         * Same flow as showNaviTypeSelectDialog, but the title, checkbox visibility and
         * noTipsTitle are passed in as arguments instead of read from naviRequest.
         */
        private fun showNaviCategorySelectDialog(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null,
            dismissCallback: ISelectNaviDialogDismissCallback? = null,
            title: String = "",
            showCheckBox: Boolean = false,
            noTipsTitle: String = ""
        ) {
            // launchWhenResumed holds the show until the activity is at least resumed, and it is
            // cancelled with the activity's lifecycle scope if the activity is destroyed first.
            fragmentActivity.lifecycleScope.launchWhenResumed {
                SelectNaviCategoryDialog.show(
                    fragmentActivity.supportFragmentManager,
                    title,
                    showCheckBox,
                    noTipsTitle,
                    callback = { category, checked ->
                        //清除以前的指定
                        setDefaultNaviSuspend(
                            fragmentActivity.application,
                            "",
                            naviRequest.businessLine,
                            naviRequest.characterType
                        )
                        var defaultNavi = ""
                        if (showCheckBox && checked) {
                            // A package is saved only when the checkbox was shown and ticked;
                            // otherwise the second write stores an empty string, so an unticked
                            // pick leaves no default.
                            defaultNavi = category.getPackageName()
                        }
                        //存储下
                        setDefaultNaviSuspend(
                            fragmentActivity.application,
                            defaultNavi,
                            naviRequest.businessLine,
                            naviRequest.characterType
                        )

                        if (callback == null || !callback.onSelect(category, naviRequest)) { //未做处理直接打开
                            // Example: a callback that returns true stops this launch; the stored
                            // default has already been written by then.
                            category.launch(fragmentActivity, naviRequest)
                        }
                        true
                    },
                    dismissCallback = {
                        dismissCallback?.onDismiss()
                    })
            }
        }

        /**
         * Forwards to showDefaultNaviSelectDialog, which always shows the dialog and never saves a
         * choice, and which changes flags on the caller's naviRequest.
         */
        fun showNaviDialog(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null
        ) {
            showDefaultNaviSelectDialog(fragmentActivity, naviRequest, callback)
        }

        /**
         * Runs launchNavi, so a saved installed default launches directly and the dialog appears
         * only when there is none.
         */
        fun showNaviTypeDialog(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null
        ) {
            launchNavi(fragmentActivity, naviRequest, callback)
        }

        //与 showNaviTypeSelectDialog  不同的是：不支持存储默认的插件
        fun showDefaultNaviSelectDialog(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null,
            dismissCallback: ISelectNaviDialogDismissCallback? = null
        ) {
            // These writes change the caller's NaviRequest. The hidden checkbox makes
            // showNaviTypeSelectDialog store an empty string after any pick. checkedDefaultNavi
            // and showDefaultNaviTipsDialog are only written in this file.
            naviRequest.showDefaultNaviCheckBox = false
            naviRequest.checkedDefaultNavi = true
            naviRequest.showDefaultNaviTipsDialog = false
            showNaviTypeSelectDialog(fragmentActivity, naviRequest, callback, dismissCallback)
        }

        fun showNaviTypeDialogWithDismiss(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null,
            dismissCallback: ISelectNaviDialogDismissCallback? = null
        ) {
            // Shows the dialog without looking up a saved default first; whether a pick gets saved
            // depends on naviRequest.showDefaultNaviCheckBox.
            showNaviTypeSelectDialog(fragmentActivity, naviRequest, callback, dismissCallback)
        }

        //发起导航
        @Deprecated("废弃请使用launcherNaviSuspend")
        fun launchNavi(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null,
            dismissCallback: ISelectNaviDialogDismissCallback? = null
        ) {
            // Blocking twin of launcherNaviSuspend: the key, with its database read, is built on
            // the calling thread, and stale entries are cleared through setDefaultNavi.
            val naviPackage = SPHandle.getInstance(fragmentActivity.application, NAVI_SETTING_KEY)
                .get(buildNaviSpKey(naviRequest.businessLine, naviRequest.characterType)) as String?
            naviCategories
                .filter { naviPackage == it.getPackageName() }
                .filter { it.isInstalled(fragmentActivity.application) }
                .let {
                    if (naviPackage.isNullOrEmpty() || it.isEmpty()) {
                        //弹框选择插件
                        if (!naviPackage.isNullOrEmpty()) {
                            //清除上一次的指定
                            setDefaultNavi(
                                fragmentActivity.application,
                                "",
                                naviRequest.businessLine,
                                naviRequest.characterType
                            )
                        }
                        showNaviTypeSelectDialog(
                            fragmentActivity,
                            naviRequest,
                            callback,
                            dismissCallback
                        )
                    } else {
                        if (callback == null || !callback.onSelect(
                                it[0],
                                naviRequest
                            )
                        ) { //未做处理直接打开
                            it[0].launch(fragmentActivity, naviRequest)
                        }
                    }
                }
        }

        //展示插件选择框
        private fun showNaviTypeSelectDialog(
            fragmentActivity: FragmentActivity,
            naviRequest: NaviRequest,
            callback: ISelectNaviCallback? = null,
            dismissCallback: ISelectNaviDialogDismissCallback? = null
        ) {
            // The title, checkbox visibility and noTipsTitle are taken from naviRequest when the
            // resumed block runs, so changes made to naviRequest before then are still picked up.
            fragmentActivity.lifecycleScope.launchWhenResumed {
                SelectNaviCategoryDialog.show(
                    fragmentActivity.supportFragmentManager,
                    naviRequest.title,
                    naviRequest.showDefaultNaviCheckBox,
                    naviRequest.noTipsTitle,
                    callback = { category, checked ->
                        //清除以前的指定
                        setDefaultNaviSuspend(
                            fragmentActivity.application,
                            "",
                            naviRequest.businessLine,
                            naviRequest.characterType
                        )
                        var defaultNavi = ""
                        if (naviRequest.showDefaultNaviCheckBox && checked) {
                            // Same rule as the argument-driven dialog: the package is saved only
                            // when the checkbox is shown and checked, and an empty string is
                            // stored otherwise.
                            defaultNavi = category.getPackageName()
                        }
                        //存储下
                        setDefaultNaviSuspend(
                            fragmentActivity.application,
                            defaultNavi,
                            naviRequest.businessLine,
                            naviRequest.characterType
                        )
                        if (callback == null || !callback.onSelect(category, naviRequest)) { //未做处理直接打开
                            // Both preference writes finish before the callback or launch runs, so
                            // the new default is already stored when the category is started.
                            category.launch(fragmentActivity, naviRequest)
                        }
                        true
                    },
                    dismissCallback = {
                        dismissCallback?.onDismiss()
                    }
                )
            }
        }
    }
}
