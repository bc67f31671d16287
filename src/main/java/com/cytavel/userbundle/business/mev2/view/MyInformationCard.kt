/*
 * Renders the one-item profile header of the "me" page: avatar, nickname, VIP and medal chips, and
 * a row of service, message and setting buttons. onDataRefresh turns the module payload into a
 * MyProfileEntity with a Gson round trip, stores it in data and calls show(). onBindViewHolder
 * then fills the VH from data and keeps the holder in viewHolder, where later unread-count
 * callbacks write. The card registers as account and message observer in onCreate and unregisters
 * in onDestroy. For the medal, MyInfoPresenter keeps the last medal text and red-dot state, and
 * the card uses them to choose between a Lottie animation, a red dot or the plain style.
 */
package com.cytavel.userbundle.business.mev2.view

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.reflect.TypeToken
import com.cytavel.bundlelibrary.util.WebStarter
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.imageloader.loadImage
import com.cytavel.library.lego.SimpleCard
import com.cytavel.library.lego.core.LayoutModel
import com.cytavel.library.lego.core.LayoutType
import com.cytavel.library.lego.protocol.LegoDataSource
import com.cytavel.magiccube.utils.isNotNullOrEmpty
import com.cytavel.majia.R
import com.cytavel.platform.service.account.IAccountService
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.router.HelloRouter
import com.cytavel.support.kotlin.extensions.gone
import com.cytavel.support.kotlin.extensions.visible
import com.cytavel.user.service.UserServiceManager
import com.cytavel.user.service.services.message.IMessageChangeObserver
import com.cytavel.userbundle.business.login.LoginActivity
import com.cytavel.userbundle.business.login.doAfterLogin
import com.cytavel.userbundle.business.me.view.shimmer.ShimmerLayout
import com.cytavel.userbundle.business.menu.view.GlideCircleTransform
import com.cytavel.userbundle.business.mev2.model.MyProfileEntity
import com.cytavel.userbundle.business.mev2.model.MyProfileHeaderMenuEntity
import com.cytavel.userbundle.business.mev2.presenter.MyInfoPresenter
import com.cytavel.atlas.business.setting.SettingActivity
import com.cytavel.userbundle.environment.UserH5EnvHelper
import com.cytavel.userbundle.utils.isLoginStatus
import com.cytavel.magiccube.widget.SafeLottieAnimationView

class MyInformationCard : SimpleCard(), IAccountService.Observer, IMessageChangeObserver {

    /**
     * Last parsed profile. It is null when the payload was null or failed to parse; bind then
     * shows the neutral avatar and hides the VIP and medal chips.
     */
    var data: MyProfileEntity? = null

    /**
     * Holder from the latest bind, used by onMessageCountChange, which arrives outside the bind
     * cycle. It stays null until the first bind, so counts delivered before then are dropped by
     * the safe calls.
     */
    var viewHolder: MyInformationCard.VH? = null

    companion object {
        /**
         * Builds the customer-service H5 address for the current environment from a base host, a
         * project segment and a page path; the service button opens it.
         */
        fun getCSUrlWithEnv(): String {
            return UserH5EnvHelper.getUrlWithEnv("https://m.app.example", "AppReactH5", "latest/pr_index_cs-center.html")
        }
    }

    override fun onCreateViewHolder(viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false, so the RecyclerView adds the view itself while layout params
        // still come from parent.
        val v = LayoutInflater.from(context).inflate(R.layout.user_me_v2_my_profile_card, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, viewType: Int) {
        val h = holder as VH
        viewHolder = h
        // The holder is stored before this check, so message counts can still reach it even when
        // binding stops here for lack of a context.
        val context = context ?: return
        initAvatarAndNickName(h, context)
        initVIPAndBadge(h, context)
        initHeaderMenu(h, context)
    }

    override fun getItemCount(): Int {
        return 1
    }

    override fun onDataRefresh(moduleData: Any?, legoDataSource: LegoDataSource) {
        super.onDataRefresh(moduleData, legoDataSource)
        var entity: MyProfileEntity? = null
        if (moduleData != null) {
            // Serializing the payload back to JSON and reading it as MyProfileEntity turns
            // whatever object the data source delivered into the typed entity; any failure only
            // prints the stack trace and leaves entity null.
            try {
                val json = gson.toJson(moduleData)
                entity = gson.fromJson<MyProfileEntity>(json, object : TypeToken<MyProfileEntity>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Assigned even when null, so a failed refresh clears the previous profile instead of
        // keeping it.
        data = entity
        show()
    }

    private var presenter: MyInfoPresenter? = null

    override fun onCreate() {
        super.onCreate()
        // Created before the observers are registered; onLogout and showMedalInfo use it, and
        // showMedalInfo returns early while it is null.
        presenter = MyInfoPresenter(context)

        // 监听未读消息变化
        UserServiceManager.getUserModuleService()?.messageService?.registerObserver(this)
        //用户登录、登出状态监听
        HelloRouter.getService(IAccountService::class.java)?.registerObserver(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消监听未读消息变化
        UserServiceManager.getUserModuleService()?.messageService?.unRegisterObserver(this)
        // Mirrors both registrations from onCreate so neither service keeps a reference to a
        // destroyed card.
        HelloRouter.getService(IAccountService::class.java)?.unregisterObserver(this)
    }

    /**
     * Login callbacks do nothing; only logout acts, delegating to the presenter.
     */
    override fun onLoginSuccess() {
    }

    override fun onLoginFailure() {
    }

    override fun onLoginCancel() {

    }

    override fun onLogout() {
        presenter?.onLogout()
    }


    override fun onValidExpose(position: Int) {
        super.onValidExpose(position)
        // Fires one exposure event each time the base class reports a valid exposure of this card.
        HiUBT.getInstance().track(ExposeEvent("platform", "LEGO_MY_PAGE", "LEGO_MY_PAGE_MY_Navi", "LEGO_MY_PAGE_MY_Navi", 1))
    }

    override fun layout(): LayoutModel {
        return LayoutModel(LayoutType.SIMPLE)
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Every view lookup is nullable and every use goes through a safe call, so an id missing
         * from the layout only skips that part of the binding.
         */
        var vgContainer: ViewGroup? = view.findViewById(R.id.vgContainer)
        var imgAvatar: ImageView? = view.findViewById(R.id.imgAvatar)
        var tvNickName: TextView? = view.findViewById(R.id.tvNickName)

        var vgVIPAndBadge: ViewGroup? = view.findViewById(R.id.vgVIPAndBadge)
        //会员身份、V特权
        var vgVIP: ViewGroup? = view.findViewById(R.id.vgVIP)
        var imgVIP: ImageView? = view.findViewById(R.id.imgVIP)
        var tvVIP: TextView? = view.findViewById(R.id.tvVIP)
        var shimmerVIP: ShimmerLayout? = view.findViewById(R.id.shimmerVIP)
        var imgLine: ImageView? = view.findViewById(R.id.imgLine)
        //勋章
        var vgBadge: ViewGroup? = view.findViewById(R.id.vgBadge)
        var imgBadge: ImageView? = view.findViewById(R.id.imgBadge)
        var tvBadge: TextView? = view.findViewById(R.id.tvBadge)
        var shimmerBadge: ShimmerLayout? = view.findViewById(R.id.shimmerBadge)



        //操作栏
        var vgService: ViewGroup? = view.findViewById(R.id.vgService)
        var imgService: ImageView? = view.findViewById(R.id.imgService)
        var tvService: TextView? = view.findViewById(R.id.tvService)
        var vgMessage: ViewGroup? = view.findViewById(R.id.vgMessage)
        var imgMessage: ImageView? = view.findViewById(R.id.imgMessage)
        /**
         * Not touched during bind; only showUnReadMessage writes to it.
         */
        var msgCountDotViewWithNum: MsgCountDotView? = view.findViewById(R.id.msgCountDotViewWithNum)
        var vgSetting: ViewGroup? = view.findViewById(R.id.vgSetting)
        var imgSetting: ImageView? = view.findViewById(R.id.imgSetting)
        var redDotIv: ImageView? = view.findViewById(R.id.redDotIv)
        var ltView: SafeLottieAnimationView? = view.findViewById(R.id.ltView)
    }

    private fun initAvatarAndNickName(h: VH, context: Context) {


        //如果用户有头像，直接显示
        if (data?.headPortrait.isNotNullOrEmpty()) {
            // If imgAvatar is null, the elvis return leaves initAvatarAndNickName entirely,
            // skipping the click listeners, the chip row layout and the nickname.
            Glide.with(context)
                    .load(NoQueryGlideUrl(data?.headPortrait))
                    .transform(GlideCircleTransform(context))
                    .into(h.imgAvatar ?: return)
        } else {
            //如果用户没有头像，则根据数据性别，显示默认头像
            when (data?.sex) {
                // sex 0 loads the man drawable and 1 the woman drawable; any other value,
                // including null, falls to the neutral one.
                0 -> h.imgAvatar?.loadImage(R.drawable.user_headimg_man)
                1 -> h.imgAvatar?.loadImage(R.drawable.user_headimg_woman)
                else -> h.imgAvatar?.loadImage(R.drawable.user_headimg_nuetral)
            }
        }

        h.imgAvatar?.setOnClickListener {
            HiUBT.getInstance().track(ClickButtonEvent("platform", "LEGO_MY_PAGE", "LEGO_MY_PAGE_portrait"))
            if (!isLoginStatus()) {
                LoginActivity.start(context)
                return@setOnClickListener
            }
            HelloRouter.navigate(context, "personCenter/myInfo")
        }
        //VIP是否为空
        val isVipEmpty = data?.vipInfo == null
        //勋章是否为空
        val isBadgeEmpty = data?.medalInfo == null
        // Only null objects are checked here, not empty text, so a vipInfo with empty text keeps
        // the row visible while initVIPAndBadge hides the VIP chip inside it.
        if (isVipEmpty && isBadgeEmpty) {
            //隐藏vip和勋章
            h.vgVIPAndBadge?.gone()
            val lp = h.tvNickName?.layoutParams
            if (lp is RelativeLayout.LayoutParams) {
                // -1 is RelativeLayout.TRUE. With no chips the nickname is centred vertically;
                // otherwise it is aligned to the top of vgAvatar.
                lp.addRule(RelativeLayout.CENTER_VERTICAL, -1)
                lp.removeRule(RelativeLayout.ALIGN_TOP)
            }
        } else {
            h.vgVIPAndBadge?.visible()
            val lp = h.tvNickName?.layoutParams
            if (lp is RelativeLayout.LayoutParams) {
                lp.removeRule(RelativeLayout.CENTER_VERTICAL)
                lp.addRule(RelativeLayout.ALIGN_TOP, R.id.vgAvatar)
            }
        }
        //用户未登录时，NickName的显示
        if (!isLoginStatus()) {
            // The login state alone decides the label, so a logged-out user sees the prompt even
            // if data holds a nickname.
            h.tvNickName?.setText("点击登录/注册")
        } else {
            h.tvNickName?.setText(data?.nickName)
        }
        // Same tracking and login redirect as the avatar click, with its own tracking key.
        h.tvNickName?.setOnClickListener {
            HiUBT.getInstance().track(ClickButtonEvent("platform", "LEGO_MY_PAGE", "LEGO_MY_PAGE_title"))
            if (!isLoginStatus()) {
                LoginActivity.start(context)
                return@setOnClickListener
            }
            HelloRouter.navigate(context, "personCenter/myInfo")
        }
    }

    private fun initVIPAndBadge(h: MyInformationCard.VH, context: Context) {

        //用户有VIP身份、V特权信息
        if (data?.vipInfo != null && !TextUtils.isEmpty(data?.vipInfo?.text)) {
            h.vgVIP?.visible()
            h.imgLine?.visible()
            Glide.with(context)
                    .load(data?.vipInfo?.iconUrl)
                    .dontAnimate()
                    .into(h.imgVIP ?: return)
            h.tvVIP?.text = data?.vipInfo?.text
            h.vgVIP?.setOnClickListener {
                HiUBT.getInstance().track(ClickButtonEvent("platform", "LEGO_MY_PAGE", "LEGO_MY_PAGE_fellow"))
                // jumpUrl is read from data at click time, so it reflects the latest refresh
                // rather than the one at bind.
                WebStarter.create(context).url(data?.vipInfo?.jumpUrl).start()
            }
            // Shimmer is stopped explicitly otherwise, because a reused holder may still be
            // animating from an earlier bind.
            if (data?.vipInfo?.shimmerAnim == true)
                h.shimmerVIP?.startShimmerAnimation()
            else
                h.shimmerVIP?.stopShimmerAnimation()
        } else { //用户没有VIP身份、V特权信息
            h.vgVIP?.gone()
            h.imgLine?.gone()
        }
        populateModel(h,context)
    }

    /**
     * Reads the "user_my_medal_anim" switch of the Platform module, defaulting to true when it is
     * absent; it gates both the text-change handling and the scale animation.
     */
    private fun isGrayHit():Boolean{
      return ConfigCenterManager.requireInstance()
            .getModuleAccessor("Platform")
            .getBoolean("user_my_medal_anim",true) ?:true
    }


    /**
     * The medal uses the same rule as VIP (object present, text non-empty). The plain style is
     * drawn first; when the switch is on, showMedalInfo and the pop animation follow.
     */
    private fun populateModel(h:VH,context:Context){
        if (data?.medalInfo != null && !TextUtils.isEmpty(data?.medalInfo?.text)) {
            showMedalNormalStyle(h,context)
            if(isGrayHit()){
                showMedalInfo(context,h,data?.medalInfo)
                showMedalAnimation(h)
            }
        } else { //用户没有勋章信息
            h.vgBadge?.gone()
        }
    }


    private fun showMedalAnimation(h:VH){
        //勋章动画
        val keyframe1 = Keyframe.ofFloat(0f, 0F)
        // Over 600 ms the badge grows from 0 to 1.15 at 33% (about 198 ms), dips to 0.9 at 80%
        // (480 ms) and settles at 1, giving an overshoot-and-bounce pop.
        val keyframe2 = Keyframe.ofFloat(0.33f, 1.15F)
        val keyframe3 = Keyframe.ofFloat(0.8f, 0.9F)
        val keyframe4 = Keyframe.ofFloat(1f, 1F)
        val scaleXHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_X.name, keyframe1, keyframe2, keyframe3, keyframe4)
        val scaleYHolder = PropertyValuesHolder.ofKeyframe(View.SCALE_Y.name, keyframe1, keyframe2, keyframe3, keyframe4)
        // X and Y share the same keyframes, so the badge scales evenly; a new animator starts on
        // every bind.
        val animator = ObjectAnimator.ofPropertyValuesHolder(h.imgBadge, scaleXHolder, scaleYHolder)
        animator.duration=600
        animator.start()
    }

    private fun showMedalInfo(context: Context,h:VH,medalInfo: MyProfileHeaderMenuEntity?){
        if(medalInfo == null) return
        val presenter=presenter?:return
        // On a text change the red dot is hidden and the Lottie plays once (repeatCount 0). The
        // lambda given to playLottie hides the Lottie view and brings the red dot back.
        if (presenter.isMedalTextChanged(medalInfo.text)) {
            //勋章文案不一致，显示lottie动画
            h.redDotIv?.visibility = View.INVISIBLE
            val lottieAnimationView = h.ltView
            if (lottieAnimationView != null) {
                lottieAnimationView.repeatCount = 0
                lottieAnimationView.visibility = View.VISIBLE
                presenter.playLottie(lottieAnimationView, medalInfo.lottieNewJson, {
                    lottieAnimationView.visibility = View.GONE
                    h.redDotIv?.visibility = View.VISIBLE
                })
            }
        } else {
            h.ltView?.visibility = View.GONE
            // Unchanged text: the presenter decides whether the red dot remains. If it does not,
            // its state is cleared and the plain style is redrawn.
            if (presenter.needShowRedDot()) {
                //显示红点
                h.redDotIv?.visibility = View.VISIBLE
            } else {
                //显示普通样式
                h.redDotIv?.visibility = View.INVISIBLE
                presenter.clearRedDot()
                showMedalNormalStyle(h,context)
            }
        }
        // Saved after the check above, whichever branch ran, so the next bind compares against
        // this text.
        presenter.saveMedalText(medalInfo.text)
    }

    private fun showMedalNormalStyle(h:VH,context: Context){
        h.vgBadge?.visible()
        Glide.with(context)
                .load(data?.medalInfo?.iconUrl)
                .dontAnimate()
                .into(h.imgBadge ?: return)
        h.tvBadge?.text = data?.medalInfo?.text
        // Clicking clears the red dot both on screen and in the presenter, stops the Lottie and
        // detaches its listeners so its end callback cannot show the dot again, then tracks and
        // opens jumpUrl.
        h.vgBadge?.setOnClickListener {
            h.redDotIv?.visibility = View.GONE
            presenter?.clearRedDot()
            h.ltView?.run {
                visibility = View.GONE
                this.cancelAnimation()
                removeAllAnimatorListeners()
                removeAllUpdateListeners()
            }
            trackClickMedal()
            WebStarter.create(context).url(data?.medalInfo?.jumpUrl).start()
        }

        if (data?.medalInfo?.shimmerAnim == true)
            h.shimmerBadge?.startShimmerAnimation()
        else
            h.shimmerBadge?.stopShimmerAnimation()
    }

    private fun initHeaderMenu(h: VH, context: Context) {
        // Tracking runs before the login gate, so the click is recorded even for a logged-out
        // user.
        h.vgService?.setOnClickListener {
            HiUBT.getInstance().track(ClickButtonEvent("platform", "LEGO_MY_PAGE", "LEGO_MY_PAGE_service"))
            context.doAfterLogin {
                WebStarter.create(context).url(getCSUrlWithEnv()).start()
            }
        }
        // openVip only switches the icon and label; the click target stays the same URL.
        if (data?.openVip == true) {
            h.imgService?.setImageResource(R.drawable.user_me_v2_service_opened)
            h.tvService?.text = "专属客服"
        } else {
            h.imgService?.setImageResource(R.drawable.user_me_v2_service)
            h.tvService?.text = "客服"
        }

        h.vgMessage?.setOnClickListener {
            HiUBT.getInstance().track(ClickButtonEvent("platform", "LEGO_MY_PAGE", "LEGO_MY_PAGE_information"))
            context.doAfterLogin {
                HelloRouter.navigate(context, "/user/message")
            }
        }

        // Runs on every bind; unread counts themselves are drawn only in onMessageCountChange.
        val messageService = UserServiceManager.getUserModuleService().messageService
        messageService.triggerQueryMessageByResume(context)

        // Settings opens directly, without a login gate.
        h.vgSetting?.setOnClickListener {
            HiUBT.getInstance().track(ClickButtonEvent("platform", "LEGO_MY_PAGE", "LEGO_MY_PAGE_install"))
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun onMessageCountChange(messageCount: Int, activityStatus: Boolean) {
        val context = context ?: return

        // When the count is 0 and the push-tab flag is set, activityStatus drives both count and
        // style, and is stored. Example: count 0, flag true, activityStatus true gives
        // showUnReadMessage(1, 1) and stores true; count 3 always gives (3, 0).
        if (messageCount == 0 && SPHandle.getInstance(context, "sp_user_msg_center")
                        .getBoolean("key_sp_user_msg_center_is_show_user_push_msg_tab", false)) {
            showUnReadMessage(if (activityStatus) 1 else 0, if (activityStatus) 1 else 0)
            SPHandle.getInstance(context, "sp_user_msg_center")
                    .putBoolean("key_sp_user_msg_center_has_user_push_msg", activityStatus)
        } else {
            showUnReadMessage(messageCount, 0)
        }
    }

    private fun showUnReadMessage(count: Int, style: Int) {
        // Writes through the holder kept from the last bind, setting the style before the count.
        viewHolder?.msgCountDotViewWithNum?.visible()
        viewHolder?.msgCountDotViewWithNum?.setShowStyle(style)
        viewHolder?.msgCountDotViewWithNum?.setMsgCount(count)
    }

    private fun trackClickMedal(){
        // Called from the medal click listener, before the jump.
        HiUBT.getInstance().track(ClickButtonEvent("platform", "LEGO_MY_PAGE", "LEGO_MY_PAGE_gong"))
    }


}
