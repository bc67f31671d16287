/*
 * Checks that a BaseSimpleView shows its single view in a RecyclerView only after refreshComplete.
 * It then checks that hiding the view through the adapter calls onViewDetach after onViewAttach,
 * and that BaseDiffCallBack matches items by diffKey. Each change is followed by idling the main
 * looper so the RecyclerView lays out before its children are checked.
 */
package com.cytavel.adapter.compose

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.adapter.compose.diff.BaseDiffCallBack
import com.cytavel.adapter.compose.diff.IDifference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseSimpleViewTest {

    @Test
    fun viewShowsAfterRefreshAndItsVisibilityDrivesAttachAndDetach() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        val module = object : BaseSimpleView() {
            override fun createView(): View = TextView(activity)
            override fun onViewAttach() { calls.add("attach") }
            override fun onViewDetach() { calls.add("detach") }
        }
        val list = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(list)
        module.onCreate()
        list.adapter = module.getAdapter()
        shadowOf(Looper.getMainLooper()).idle()
        // Before refreshComplete the adapter shows nothing.
        assertEquals(0, list.childCount)

        module.refreshComplete()
        shadowOf(Looper.getMainLooper()).idle()
        // The row shown is the module's own view instance, not a copy.
        assertTrue(list.getChildAt(0) === module.mView)
        module.simpleAdapter.isShowView = false
        shadowOf(Looper.getMainLooper()).idle()
        // Exactly one attach and one detach, in that order.
        assertEquals(listOf("attach", "detach"), calls)
    }

    /**
     * Item does not override equals, so two Items with the same key are still different objects.
     */
    private class Item(val key: String, val text: String) : IDifference {
        override fun diffKey() = key
    }

    @Test
    fun diffMatchesItemsByKeyAndNeverMatchesNull() {
        val a = Item("k", "old")
        val b = Item("k", "new")
        val diff = BaseDiffCallBack(listOf(a, null), listOf(b, null))
        assertTrue(diff.areItemsTheSame(0, 0))
        // The same key makes them the same item, yet their contents compare unequal.
        assertFalse(diff.areContentsTheSame(0, 0))
        // A null at both positions is never counted as the same item.
        assertFalse(diff.areItemsTheSame(1, 1))
    }
}
