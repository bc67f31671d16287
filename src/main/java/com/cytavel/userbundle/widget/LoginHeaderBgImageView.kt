/*
 * Inflates a fixed layout into this frame and picks the title image from a stored boolean. When
 * the "sp_hello_bike_app" preferences hold true under "is_app_not_first_login", it shows the
 * second-login image; otherwise it shows the first-login image. The choice is made once, at
 * construction.
 */
package com.cytavel.userbundle.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle

class LoginHeaderBgImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(
    context, attrs, defStyleAttr
) {

    init {
        //第一次进入app页面, 展示text = user_icon_first_login_text
        //app第二次或者更多次进入页面, 展示text = user_icon_second_login_text
        LayoutInflater.from(context).inflate(R.layout.user_view_login_header_bg_image, this)
        val sp = SPHandle.getNamedInstance(context, "sp_hello_bike_app")
        // This view only reads the flag and never writes it, so the image changes only when other
        // code sets the flag.
        val hasFirstLoginTag = sp.readBoolean("is_app_not_first_login")
        val titleImageView = findViewById<ImageView>(R.id.loginTitleIv)
        if (hasFirstLoginTag) {
            // If the layout lacks loginTitleIv, the safe call leaves the header with no image
            // instead of throwing.
            titleImageView?.setImageResource(R.drawable.user_icon_second_login_text)
        } else {
            titleImageView?.setImageResource(R.drawable.user_icon_first_login_text)
        }
    }
}
