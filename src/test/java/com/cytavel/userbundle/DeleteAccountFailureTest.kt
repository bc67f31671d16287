/*
 * Checks the page that lists why an account cannot be deleted. open puts the reasons as a
 * serializable ArrayList under "interceptList" in a Bundle, stores it as the "bundle" extra, and
 * builds the activity with create() only. reason builds one DeleteAccountCheckData from a code, a
 * message and an optional redirect URL. One test reads the rows of the page's RecyclerView; the
 * other shows that an empty list makes the page finish at once.
 */
package com.cytavel.userbundle

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.majia.R
import com.cytavel.userbundle.business.deleteaccount.failure.DeleteAccountFailureActivity
import com.cytavel.userbundle.business.deleteaccount.model.entity.DeleteAccountCheckData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeleteAccountFailureTest {

    // Created but not resumed: BaseActivity.onResume calls UMeng, whose jar does not verify on the JVM.
    private fun open(vararg reasons: DeleteAccountCheckData): DeleteAccountFailureActivity {
        val bundle = Bundle().apply { putSerializable("interceptList", arrayListOf(*reasons)) }
        val intent = Intent(RuntimeEnvironment.getApplication(), DeleteAccountFailureActivity::class.java).putExtra("bundle", bundle)
        return Robolectric.buildActivity(DeleteAccountFailureActivity::class.java, intent).create().get()
    }

    /**
     * url defaults to null, the case with no handle button.
     */
    private fun reason(code: Int, msg: String?, url: String? = null) =
        DeleteAccountCheckData().apply { this.code = code; this.msg = msg; redirectUrl = url }

    @Test
    fun listsEachReasonWithAWayToSortItOutWhenThereIsOne() {
        // The three reasons cover a message with a URL, a message without one, and a null message.
        val page = open(reason(3001, "有未完成的订单", "https://m.app.example/orders"), reason(3002, "余额未提现"), reason(3003, null))
        val rv = page.findViewById<RecyclerView>(R.id.user_str_delete_failure_reasons)
        // A RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition below depends on these two calls.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 1920)
        fun row(i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
        // Only the row with a redirect URL shows the handle view, and its separator is hidden.
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.user_delete_failure_reason_handle).visibility)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.user_delete_failure_reason_separate).visibility)
        assertEquals(View.GONE, row(1).findViewById<View>(R.id.user_delete_failure_reason_handle).visibility)
        // A reason with a null message hides its whole row.
        assertEquals(View.GONE, row(2).visibility)
    }

    @Test
    fun closesWhenThereIsNoReason() {
        // With an empty interceptList, the page finishes during create.
        assertTrue(open().isFinishing)
    }
}
