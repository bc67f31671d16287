/*
 * Builds the medal home screen in code as a single ranking TextView. The screen reads userNewId
 * from the intent that start fills. Tapping the text opens the medal ranking for that id.
 */
package com.cytavel.userbundle.business.medal.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.medal.ranking.MedalRankingActivity

/**
 * A member's medal home (route /user/medalHome: the signed-in member's own). Its ranking entry opens
 * the city's medal ranking, for the member this home belongs to.
 */
class MedalHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it applies to the window that is created
        // there.
        setTheme(R.style.AppTheme_NoTitleActivity)
        super.onCreate(savedInstanceState)
        // A missing extra becomes "", which is passed to the ranking as it stands.
        val userNewId = intent.getStringExtra(EXTRA_USER_NEW_ID).orEmpty()
        setContentView(TextView(this).apply {
            id = R.id.tvRanking
            // The padding values are raw pixels, not dp.
            setPadding(40, 40, 40, 40)
            setText(R.string.user_str_medal_ranking)
            setOnClickListener { MedalRankingActivity.start(this@MedalHomeActivity, userNewId) }
        })
    }

    companion object {
        const val EXTRA_USER_NEW_ID = "userNewId"
        const val EXTRA_IS_SELF = "isSelf"

        /**
         * Puts both extras on the intent; onCreate reads only EXTRA_USER_NEW_ID.
         */
        fun start(context: Context, userNewId: String, isSelf: Boolean) {
            context.startActivity(Intent(context, MedalHomeActivity::class.java)
                .putExtra(EXTRA_USER_NEW_ID, userNewId).putExtra(EXTRA_IS_SELF, isSelf))
        }
    }
}
