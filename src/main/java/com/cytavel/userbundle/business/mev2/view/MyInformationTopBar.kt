/*
 * A top bar for the "me" page shows the avatar, nickname, and the service, message and settings
 * icons, and fades in as the page scrolls. The init block inflates the layout, caches the child
 * views and registers the bar as a message-count observer, so the host must call onDestroy to
 * unregister it. onBindView stores the profile and rebuilds the avatar, nickname, icon state and
 * click listeners. Each click first sends a tracking event, then opens login, the profile page, a
 * post-login callback or settings. Message-count callbacks update the unread dot, and onScrolled
 * sets visibility and alpha from the scroll offset.
 */
package com.cytavel.userbundle.business.mev2.view

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.imageloader.loadImage
import com.cytavel.magiccube.utils.isNotNullOrEmpty
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.support.kotlin.extensions.hide
import com.cytavel.support.kotlin.extensions.show
import com.cytavel.user.service.UserServiceManager
import com.cytavel.user.service.services.message.IMessageChangeObserver
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.runAfterLogin
import com.cytavel.userbundle.business.menu.view.GlideCircleTransform
import com.cytavel.userbundle.business.mev2.model.MyProfileEntity
import com.cytavel.router.HelloRouter
import com.cytavel.atlas.business.setting.SettingActivity

class MyInformationTopBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr),
    IMessageChangeObserver {

    /**
     * Each fade threshold is computed from the context on first access, then cached by its lazy
     * delegate; onScrolled reads all three.
     */
    private val fadeStartLazy = lazy { fadeStartValue(context) }
    val fadeStart by fadeStartLazy

    private val fadeMiddleLazy = lazy { fadeMiddleValue(context) }
    val fadeMiddle by fadeMiddleLazy

    private val fadeEndLazy = lazy { fadeEndValue(context) }
    val fadeEnd by fadeEndLazy

    /**
     * Holds the last profile passed to onBindView, which may be null.
     */
    var data: MyProfileEntity? = null

    var vgMyInformation: ViewGroup? = null
    var imgAvatar: ImageView? = null
    var tvNickName: TextView? = null
    var imgService: ImageView? = null
    var imgSetting: ImageView? = null
    var imgMessage: ImageView? = null
    var msgCountDotViewWithNum: MsgCountDotView? = null
    var vgAvatarAndNickName: ViewGroup? = null
    var vgIcons: ViewGroup? = null

    init {
        // Inflating into this FrameLayout itself lets the findViewById calls below resolve against
        // the inflated children.
        LayoutInflater.from(context).inflate(R.layout.user_me_v2_my_profile_card_simple, this)

        vgMyInformation = findViewById(R.id.vgMyInformation)
        imgAvatar = findViewById(R.id.imgAvatar)
        tvNickName = findViewById(R.id.tvNickName)
        imgService = findViewById(R.id.imgService)
        imgSetting = findViewById(R.id.imgSetting)
        imgMessage = findViewById(R.id.imgMessage)
        msgCountDotViewWithNum = findViewById(R.id.msgCountDotViewWithNum)
        vgAvatarAndNickName = findViewById(R.id.vgAvatarAndNickName)
        vgIcons = findViewById(R.id.vgIcons)

        // Every registration made here needs a matching onDestroy call from the host.
        UserServiceManager.getUserModuleService()?.messageService?.registerObserver(this)
    }

    // 初始化头像，昵称
    private fun initAvatarAndNickName(data: MyProfileEntity?) {
        // A non-empty head portrait URL is loaded through Glide and cropped to a circle; otherwise
        // a default drawable is chosen by sex.
        if (data?.headPortrait.isNotNullOrEmpty()) {
            Glide.with(context)
                .load(NoQueryGlideUrl(data?.headPortrait))
                .transform(GlideCircleTransform(context))
                .into(imgAvatar ?: return)
        } else {
            // Sex 0 maps to the male avatar and 1 to the female one; -1, null or any other value
            // gives the neutral one.
            when (data?.sex) {
                0 -> {
                    imgAvatar?.loadImage(R.drawable.user_headimg_man)
                }
                1 -> {
                    imgAvatar?.loadImage(R.drawable.user_headimg_woman)
                }
                -1 -> {
                    imgAvatar?.loadImage(R.drawable.user_headimg_nuetral)
                }
                else -> {
                    imgAvatar?.loadImage(R.drawable.user_headimg_nuetral)
                }
            }
        }
        // Login state is read at click time, not bind time, so a user who logs in after binding
        // goes straight to the profile page.
        imgAvatar?.setOnClickListener {
            ClickButtonEvent(
                "platform",
                "LEGO_MY_PAGE",
                "LEGO_MY_PAGE_portrait"
            ).run { HiUBT.getInstance().track(this) }

            if (!com.cytavel.userbundle.utils.isLoggedIn()) {
                LoginActivity.start(context)
            } else {
                HelloRouter.navigate(context, "personCenter/myInfo")
            }
        }

        // Logged-out users see a login prompt instead of the nickname; a logged-in user with a
        // null profile or nickname gets an empty label.
        if (!com.cytavel.userbundle.utils.isLoggedIn()) {
            tvNickName?.text = "点击登录/注册"
        } else {
            tvNickName?.text = data?.nickName
        }
        tvNickName?.setOnClickListener {
            ClickButtonEvent(
                "platform",
                "LEGO_MY_PAGE",
                "LEGO_MY_PAGE_title"
            ).run { HiUBT.getInstance().track(this) }

            if (!com.cytavel.userbundle.utils.isLoggedIn())
                LoginActivity.start(context)
            else
                HelloRouter.navigate(context, "personCenter/myInfo")
        }
    }

    private fun initHeaderMenus(data: MyProfileEntity?) {
        imgService?.setOnClickListener {
            ClickButtonEvent(
                "platform",
                "LEGO_MY_PAGE",
                "LEGO_MY_PAGE_service"
            ).run { HiUBT.getInstance().track(this) }
            // The service action is not run directly; it is handed to runAfterLogin with a
            // callback built from this click listener.
            context.runAfterLogin(serviceLoginCallback(this))
        }
        // A null profile or a null openVip counts as not opened, so the plain service icon is
        // shown.
        val isOpenedVip = data?.openVip ?: false
        if (isOpenedVip)
            imgService?.setImageResource(R.drawable.user_me_v2_service_opened)
        else
            imgService?.setImageResource(R.drawable.user_me_v2_service)

        imgMessage?.setOnClickListener {
            ClickButtonEvent(
                "platform",
                "LEGO_MY_PAGE",
                "LEGO_MY_PAGE_information"
            ).run { HiUBT.getInstance().track(this) }

            context.runAfterLogin(informationLoginCallback(this))
        }
        // Each onBindView call triggers a new message query with the current context.
        UserServiceManager.getUserModuleService().messageService.triggerQueryMessageByResume(context)

        imgSetting?.setOnClickListener {
            ClickButtonEvent(
                "platform",
                "LEGO_MY_PAGE",
                "LEGO_MY_PAGE_install"
            ).run { HiUBT.getInstance().track(this) }
            // Settings opens directly, with no login check, unlike the service and message icons.
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    fun onDestroy() {
        UserServiceManager.getUserModuleService()?.messageService?.unRegisterObserver(this)
    }

    /**
     * This method can be called repeatedly; each call replaces all click listeners and icon states
     * using the new profile.
     */
    fun onBindView(data: MyProfileEntity?) {
        this.data = data
        // An empty listener makes the card clickable, so taps on its blank area are consumed
        // instead of reaching views beneath it.
        vgMyInformation?.setOnClickListener { }
        initAvatarAndNickName(data)
        initHeaderMenus(data)
    }

    /**
     * With a zero count, the saved push-tab flag decides. If it is set, activityStatus true shows
     * count 1 in style 1, and false shows 0 in style 0, and activityStatus is saved back.
     * Otherwise, or for any nonzero count, the real count is shown in style 0.
     */
    override fun onMessageCountChange(messageCount: Int, activityStatus: Boolean) {
        context?.let {
            if (messageCount == 0) {
                val spHandleMsg = SPHandle.newInstance(it, "sp_user_msg_center")
                val msgCenterTagExit = spHandleMsg.getBoolean(
                    "key_sp_user_msg_center_is_show_user_push_msg_tab", false
                )
                if (msgCenterTagExit) {
                    showUnReadMessage(if (activityStatus) 1 else 0, if (activityStatus) 1 else 0)
                    spHandleMsg.putBoolean("key_sp_user_msg_center_has_user_push_msg", activityStatus)
                } else {
                    showUnReadMessage(messageCount, 0)
                }
            } else {
                showUnReadMessage(messageCount, 0)
            }
        }
    }


    /**
     * This expects fadeStart < fadeMiddle < fadeEnd. Below fadeStart the whole bar is hidden;
     * above fadeEnd the bar and both groups are fully opaque.
     */
    fun onScrolled(offsetY: Int) {

        if (offsetY < fadeStart) {
            hide()
            return
        }
        if (offsetY > fadeEnd || offsetY < fadeStart) {
            setAlpha(1f)
            show()
            vgAvatarAndNickName?.show()
            vgAvatarAndNickName?.setAlpha(1f)
            vgIcons?.show()
            vgIcons?.setAlpha(1f)
            return
        }

        // Bar alpha rises linearly over [fadeStart, fadeEnd]; for example, with 100 and 300, an
        // offset of 200 gives 0.5.
        val ratel = 1f * (offsetY - fadeStart) / (fadeEnd - fadeStart)

        show()
        setAlpha(ratel)

        // In the first half the bar fades in with its avatar and icon groups hidden; an offset
        // equal to fadeMiddle still falls here.
        if (offsetY <= fadeMiddle && offsetY >= fadeStart) {
            vgAvatarAndNickName?.hide()
            vgIcons?.hide()
            return
        }
        if (offsetY <= fadeEnd && offsetY >= fadeMiddle) {
            // The groups then fade over [fadeMiddle, fadeEnd]; with middle 200 and end 300, offset
            // 250 gives 0.5 while the bar itself is at 0.75.
            val ratel = 1f * (offsetY - fadeMiddle) / (fadeEnd - fadeMiddle)
            vgAvatarAndNickName?.show()
            vgAvatarAndNickName?.setAlpha(ratel)
            vgIcons?.show()
            vgIcons?.setAlpha(ratel)
        }

    }

    //显示消息数量
    private fun showUnReadMessage(messageCount: Int, showStyle: Int) {
        // The dot view is shown even for a zero count; how zero looks is left to MsgCountDotView's
        // style and count.
        msgCountDotViewWithNum?.show()
        msgCountDotViewWithNum?.setShowStyle(showStyle)
        msgCountDotViewWithNum?.setMsgCount(messageCount)
    }
}
