/*
 * Announcement banner that hands loading and paging to an AnnouncementController and reacts to its
 * listener. An empty result hides the banner. A loaded one fills the text, shows the jump icon
 * only when a skip URL exists and records an exposure event. At construction the layout is
 * inflated and styled attributes are applied. A debounced click is also installed there; it passes
 * the current announcement's URL to AnnouncementManager's handler and records a click.
 */
package com.cytavel.library.announcement

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cytavel.atlas.utils.DoubleTapCheck
import com.cytavel.hiubt.HiUBT
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent
import com.cytavel.library.announcement.inter.IController
import com.cytavel.library.announcement.model.AnnouncementModel
import com.cytavel.majia.R

class AnnouncementView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle), IController {
    /**
     * The controller can be replaced: init registers the listener on the controller held at that
     * moment, while clicks read whichever one is held at click time.
     */
    var announcementController: AnnouncementController = AnnouncementController()

    override fun init(context: Context, noticeType: Int, firstLoadCache: Boolean) {
        announcementController.init(context, noticeType, firstLoadCache)
        announcementController.setOnAnnouncementListener(object : OnAnnouncementListener {
            override fun onAnnouncementEmpty() {
                visibility = View.GONE
            }

            override fun onAnnouncementLoaded(announcementModel: AnnouncementModel) {
                findViewById<TextView>(R.id.tv_content).text = announcementModel.content
                visibility = View.VISIBLE

                val ivJump = findViewById<ImageView>(R.id.iv_jump_icon)
                // The jump icon visibility decided here overrides the value set from attribute
                // index 4 during construction.
                if (announcementModel.skipUrl.isNullOrEmpty()) {
                    ivJump.visibility = View.GONE
                } else {
                    ivJump.visibility = View.VISIBLE
                }
                try {
                    // The id goes both into the event value and into the business info, with the
                    // type sent as scene.
                    HiUBT.getInstance().track(ExposeEvent("platform", "library_announcement",
                            "expose_announcement", announcementModel.id.toString(), 1).also {
                        it.putAllBusinessInfo(mutableMapOf("id" to announcementModel.id.toString(),
                                "scene" to announcementModel.type.toString()))
                    })
                } catch (e: Exception) {
                    // 埋点日志失败，不影响正常业务运行，不上抛
                }
            }
        })
    }

    override fun onPageIn() {
        announcementController.onPageIn()
        try {
            HiUBT.getInstance().track(PageViewEvent("platform", "library_announcement"))
        } catch (e: Exception) {
            // 埋点日志失败，不影响正常业务运行，不上抛
        }
    }

    override fun onPageOut() {
        try {
            HiUBT.getInstance().track(PageViewOutEvent("platform", "library_announcement"))
        } catch (e: Exception) {
            // 埋点日志失败，不影响正常业务运行，不上抛
        }
        announcementController.onPageOut()
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.lib_view_announcement, this)

        val tapCheck = DoubleTapCheck()

        setOnClickListener {
            // A tap rejected by DoubleTapCheck does nothing, and a tap with no current
            // announcement is ignored as well.
            if (!tapCheck.canClick()) {
                return@setOnClickListener
            }
            val announcementModel = announcementController.getCurrentAnnouncement()
            if (announcementModel != null) {
                // A null skip URL is passed as an empty string; with no handler registered nothing
                // navigates, but the click is still tracked.
                AnnouncementManager.getInstance().getSkipUrlHandler()?.invoke(context, announcementModel.skipUrl ?: "")
                try {
                    HiUBT.getInstance().track(ClickButtonEvent("platform", "library_announcement",
                            "click_announcement").also {
                        it.putAllBusinessInfo(mutableMapOf("id" to announcementModel.id.toString(),
                                "scene" to announcementModel.type.toString()))
                    })
                } catch (e: Exception) {
                    // 埋点日志失败，不影响正常业务运行，不上抛
                }
            }
        }

        // Attributes are read by index from the AnnouncementView styleable in another package's R
        // class, and each getter's second argument is the fallback when the attribute is absent.
        val typeArray = context.theme.obtainStyledAttributes(attrs, com.cytavel.hellobikeatlas.R.styleable.AnnouncementView, 0, 0)
        // Any failure while applying attributes is swallowed, leaving the layout's own values in
        // place, and the finally block still recycles the array.
        try {
            val tvContent = findViewById<TextView>(R.id.tv_content)
            tvContent.setTextColor(typeArray.getColor(5, Color.WHITE))
            // The size is applied in raw pixels, so the fallback is 13 px, not 13 sp.
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, typeArray.getDimension(6, 13f))

            findViewById<ImageView>(R.id.iv_notify_icon).setImageResource(typeArray.getResourceId(1, R.drawable.lib_announcement_icon_default))
            findViewById<ImageView>(R.id.iv_jump_icon).setImageResource(typeArray.getResourceId(3, R.drawable.lib_announcement_icon_white_enter))

            findViewById<ImageView>(R.id.iv_notify_icon).visibility = if (typeArray.getBoolean(2, true)) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.iv_jump_icon).visibility = if (typeArray.getBoolean(4, true)) View.VISIBLE else View.GONE

            // Index 0 defaults to true, so without that attribute the banner starts hidden until
            // onAnnouncementLoaded shows it.
            val gone = typeArray.getBoolean(0, true)
            visibility = if (gone) View.GONE else View.VISIBLE

        } catch (e: Exception) {
        } finally {
            // 回收typeArray
            typeArray.recycle()
        }
        // 背景默认值
        if (background == null) {
            // This default applies only when neither XML nor a style has already set a background.
            background = ContextCompat.getDrawable(context, R.drawable.lib_announcement_shape_default_bg)
        }
    }
}
