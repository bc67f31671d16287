/*
 * Checks two sign-in header views. LoginHeaderBgImageView picks its title drawable from the
 * is_app_not_first_login flag in the sp_hello_bike_app preferences. titleImage builds a fresh view
 * on each call and reads the resource id its drawable was made from. LoginHeaderBgTextView takes
 * its title and content from the headerTitle and headerContent attributes.
 */
package com.cytavel.userbundle

import android.widget.ImageView
import android.widget.TextView
import com.cytavel.majia.R
import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.userbundle.widget.LoginHeaderBgImageView
import com.cytavel.userbundle.widget.LoginHeaderBgTextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginHeaderViewsTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun titleImage() =
        shadowOf((LoginHeaderBgImageView(app).findViewById<ImageView>(R.id.loginTitleIv)!!).drawable).createdFromResId

    @Test
    fun titleImageFollowsWhetherTheAppWasEnteredBefore() {
        assertEquals(R.drawable.user_icon_first_login_text, titleImage())
        // The flag is written between the two builds, so the second view is expected to show the
        // other drawable.
        SPHandle.getNamedInstance(app, "sp_hello_bike_app").putBoolean("is_app_not_first_login", true)
        assertEquals(R.drawable.user_icon_second_login_text, titleImage())
    }

    @Test
    fun headerTextTakesTitleAndContentFromTheirOwnAttributes() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.headerTitle, "Title").addAttribute(R.attr.headerContent, "Content").build()
        val view = LoginHeaderBgTextView(app, attrs)
        assertEquals("Title", view.findViewById<TextView>(R.id.header_title_tv)!!.text.toString())
        assertEquals("Content", view.findViewById<TextView>(R.id.header_content_tv)!!.text.toString())
        // A null content is shown as an empty string.
        view.setHeaderContentText(null)
        assertEquals("", view.findViewById<TextView>(R.id.header_content_tv)!!.text.toString())
    }
}
