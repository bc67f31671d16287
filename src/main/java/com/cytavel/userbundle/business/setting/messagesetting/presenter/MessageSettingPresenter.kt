/*
 * Backs two message-setting screens: one lists push message kinds by group, the other lists in-app
 * kinds and saves settings. Both presenters fetch through MessageSettingService on the coroutine
 * scope inherited from AbstractPresenter. They pass only successful data on to their views; a
 * failed call leaves the view untouched here.
 */
package com.cytavel.userbundle.business.setting.messagesetting.presenter

import android.content.Context
import com.cytavel.bundlelibrary.business.presenter.common.ErrorMessageView
import com.cytavel.bundlelibrary.business.presenter.impl.AbstractPresenter
import com.cytavel.bundlelibrary.business.presenter.inter.BasePresenter
import com.cytavel.networking.http.core.await
import com.cytavel.userbundle.business.setting.messagesetting.model.CapsuleMessageSettingsModel
import com.cytavel.userbundle.business.setting.messagesetting.model.CapsuleSettingGroupsAction
import com.cytavel.userbundle.business.setting.messagesetting.model.CapsuleSettingsAction
import com.cytavel.userbundle.business.setting.messagesetting.model.MessageSettingService
import com.cytavel.userbundle.business.setting.messagesetting.model.SaveCapsuleSettingsAction
import com.cytavel.userbundle.business.setting.messagesetting.model.UserCapsuleMessageSettingsModel
import com.cytavel.userbundle.net.UserNetClient
import kotlinx.coroutines.launch

/** The push message kinds, by group. */
interface MessageSettingPresenter : BasePresenter {
    fun loadMessageSettings()

    /**
     * View has no loading methods, so these loads run without any loading display from here.
     */
    interface View : ErrorMessageView {
        fun showModels(models: List<UserCapsuleMessageSettingsModel>?)
    }
}

class MessageSettingPresenterImpl(context: Context, private val view: MessageSettingPresenter.View) :
    AbstractPresenter(context, view), MessageSettingPresenter {

    override fun loadMessageSettings() {
        coroutine.launch {
            val result = UserNetClient.create(MessageSettingService::class.java)
                .getCapsuleSettingGroups(CapsuleSettingGroupsAction()).await(this@MessageSettingPresenterImpl)
            // showModels takes a nullable list, so data is passed on as it comes.
            if (result.isSuccess) view.showModels(result.data)
        }
    }
}

/** The in-app message kinds; the push kinds switched on the push page are saved from here. */
interface MessageNotificationPresenter : BasePresenter {
    fun loadSettings()

    /**
     * The list is sent as given. Since every push kind missing from it counts as on, it must hold
     * all the kinds meant to be off.
     */
    fun updateSettings(settings: List<CapsuleMessageSettingsModel>)

    interface View : ErrorMessageView {
        fun showModels(modes: List<CapsuleMessageSettingsModel>?)
    }
}

class MessageNotificationPresenterImpl(context: Context, private val view: MessageNotificationPresenter.View) :
    AbstractPresenter(context, view), MessageNotificationPresenter {

    /**
     * A getter, so each call builds a new service through UserNetClient.
     */
    private val service get() = UserNetClient.create(MessageSettingService::class.java)

    override fun loadSettings() {
        coroutine.launch {
            val result = service.getCapsuleSettings(CapsuleSettingsAction()).await(this@MessageNotificationPresenterImpl)
            if (result.isSuccess) view.showModels(result.data)
        }
    }

    override fun updateSettings(settings: List<CapsuleMessageSettingsModel>) {
        coroutine.launch {
            // The reply is not read, and the view gets no callback.
            service.saveCapsuleSettings(SaveCapsuleSettingsAction(settings)).await(this@MessageNotificationPresenterImpl)
        }
    }
}
