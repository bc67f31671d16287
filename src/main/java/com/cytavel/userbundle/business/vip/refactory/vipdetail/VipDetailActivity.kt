/*
 * Shows the member level detail as one padded text: the level card (name and description), the
 * growth figure, then each right's name, with the blocks split by blank lines. Missing extras fall
 * back to empty text, 0 or no rights.
 */
package com.cytavel.userbundle.business.vip.refactory.vipdetail

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.cytavel.majia.R
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.PropertyEntity
import com.cytavel.userbundle.business.vip.refactory.vipcenter.model.UserLevelEntity

/**
 * The member level detail: extras "level" (UserLevelEntity), "properties" (its rights) and "index"
 * (0 the level card, 1 the growth points, shown first).
 */
class VipDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it applies to the window being created.
        setTheme(R.style.AppTheme_NoTitleActivity)
        super.onCreate(savedInstanceState)
        val level = intent.getParcelableExtra<UserLevelEntity>("level")
        val rights = intent.getParcelableArrayListExtra<PropertyEntity>("properties").orEmpty()
        val card = "${level?.currentLevel?.levelName.orEmpty()}\n${level?.currentLevel?.levelDesc.orEmpty()}"
        // The target is the next level's threshold, else the current level's, else 0. For example,
        // 120 points towards a next level at 500 reads "120 / 500".
        val growth = "${level?.currentPoint ?: 0} / ${level?.nextLevel?.growthPoint ?: level?.currentLevel?.growthPoint ?: 0}"
        val parts = listOf(card, growth)
        // Any other index is clamped: 5 puts growth first and -1 puts the card first. The other
        // part always follows the chosen one.
        val first = intent.getIntExtra("index", 0).coerceIn(0, 1)
        setContentView(TextView(this).apply {
            id = R.id.contentTv
            setPadding(40, 40, 40, 40)
            text = (listOf(parts[first], parts[1 - first]) + rights.map { it.propName.orEmpty() }).joinToString("\n\n")
        })
    }
}
