/*
 * Queues layout inflation requests, inflates them one at a time on a single background thread, and
 * keeps the finished views in per-key queues for later pickup. Requests become PreloadViewItem
 * entries in mViews, added directly by addView or preloadLayout, or read from a module cache by
 * resource name; startInflate then hands every pending entry to the executor. A successful
 * inflation moves the view into viewMap under its layout key and drops the entry from mViews,
 * while a failed one stays in mViews. Nothing is inflated until setEnable(true) is called, and
 * getLayout hands out each cached view at most once.
 */
package com.cytavel.library.lego.service.cache

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.LayoutInflaterCompat
import com.cytavel.library.lego.engine.service.IPreLoadLayoutService
import com.cytavel.library.lego.engine.support.cache.ModuleCacheManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingDeque

class PreloadViewManager : IPreLoadLayoutService {
    /**
     * A single worker thread runs inflations one after another, in the order they were submitted.
     */
    private val mThreadPool = Executors.newSingleThreadExecutor()
    /**
     * Copy-on-write lets the worker thread remove entries while forEach on the caller's thread
     * walks a snapshot, without a concurrent modification error.
     */
    var mViews: MutableList<PreloadViewItem> = CopyOnWriteArrayList()
    /**
     * Each key owns a FIFO deque, so views come out in the order they were inflated.
     */
    private val viewMap: ConcurrentHashMap<String, LinkedBlockingDeque<View>> =
        ConcurrentHashMap<String, LinkedBlockingDeque<View>>()

    /**
     * False by default, so every preload call returns without inflating until setEnable(true);
     * queued entries wait until then.
     */
    private var enable = false

    override fun addView(layoutKey: String, layoutId: Int, parent: ViewGroup?, count: Int) {
        // A count of zero or less adds nothing; this only queues entries and starts no inflation.
        repeat(count) {
            mViews.add(PreloadViewItem(layoutKey, layoutId, parent))
        }
    }

    override fun getLayout(key: String, context: Context?): View? {
        // The context is unused; poll removes the head view and returns null when the key is
        // unknown or its queue is empty.
        return viewMap[key]?.poll()
    }

    override fun preloadByModuleCache(context: Context?, pageKey: String, parent: ViewGroup?) {
        if (context == null) {
            return
        }
        // Entries with an empty name are skipped, as are names that resolve to 0, the value
        // getIdentifier returns for a missing layout.
        ModuleCacheManager(context, pageKey).loadPreLayoutCache()?.forEach { item ->
            if (item.layoutResName.isEmpty()) {
                return@forEach
            }

            val layoutId = getLayoutId(context, item.layoutResName)
            if (layoutId == 0) {
                return@forEach
            }

            repeat(item.count) {
                mViews.add(PreloadViewItem(item.layoutKey, layoutId, parent))
            }
        }
        // Runs even when nothing was added, and submits every pending entry, including ones queued
        // earlier.
        startInflate(context)
    }

    override fun preloadLayout(context: Context?, layoutKey: String, layoutId: Int, parent: ViewGroup?, count: Int) {
        addView(layoutKey, layoutId, parent, count)
        startInflate(context)
    }

    override fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    override fun startInflate(context: Context?) {
        inflateViews(context)
    }

    private fun inflateViews(context: Context?) {
        if (mViews.isNullOrEmpty() || !enable) {
            return
        }
        context?.run {
            mViews.forEach {
                asyncInflate(this, it)
            }
        }
    }

    private fun asyncInflate(context: Context, item: PreloadViewItem?) {
        // This flag check can pass twice for one item before the worker sets isInflating, so the
        // worker checks the flags again before inflating.
        if (item != null && item.layoutId != 0 && !item.isInflating && enable) {
            inflateWithThreadPool(context, item)
        }
    }

    private fun inflateWithThreadPool(context: Context, item: PreloadViewItem) {
        mThreadPool.execute {
            if (item.isInflating || item.isInflated) {
            } else {
                try {
                    onAsyncInflateStart(item)
                    // With attachToRoot false the parent only supplies layout params and the view
                    // stays unattached.
                    item.view = BasicInflater(context).inflate(item.layoutId, item.parent, false)
                    onAsyncInflateEnd(item, true)
                } catch (exception: RuntimeException) {
                    onAsyncInflateEnd(item, false)
                }
            }
        }
    }

    private fun onAsyncInflateStart(item: PreloadViewItem) {
        item.isInflating = true
    }

    private fun onAsyncInflateEnd(item: PreloadViewItem, hasView: Boolean) {
        item.isInflating = false
        if (hasView) {
            setView(item.layoutKey, item.view)
            // Reference equality removes exactly this entry, not another entry that merely
            // compares equal.
            val index = mViews.indexOfFirst { it === item }
            if (index >= 0) mViews.removeAt(index)
        }
    }

    private fun setView(key: String, view: View?) {
        //忽略view为null的缓存对象
        view ?: return
        //将缓存对象保存到hashmap中，已有对象的列表中追加本次生成的对象
        var list = viewMap[key]
        if (list == null) {
            //创建有序线程安全队列。当获取缓存对象时，用poll获取队列头部对象，从列表中移除
            list = LinkedBlockingDeque<View>()
            viewMap[key] = list
        }
        list!!.add(view)
    }


    /**
     * Returns 0 both when the name is not found and when the lookup throws.
     */
    private fun getLayoutId(context: Context, layoutName: String?): Int {
        var layoutId = 0
        try {
            layoutId = context.resources.getIdentifier(layoutName, "layout", context.packageName)
        } catch (e: Exception) {
        }
        return layoutId
    }

    /**
     * Inflater that resolves bare XML tag names against several framework packages.
     */
    private class BasicInflater(context: Context) : LayoutInflater(context) {

        init {
            // For an AppCompatActivity the activity's delegate is installed as Factory2, so its
            // widget replacements apply to preloaded views.
            if (context is AppCompatActivity) {
                val factory2 = context.delegate
                if (factory2 is LayoutInflater.Factory2) {
                    LayoutInflaterCompat.setFactory2(this, factory2)
                }
            }
        }

        override fun cloneInContext(newContext: Context): LayoutInflater {
            return BasicInflater(newContext)
        }

        override fun onCreateView(name: String, attrs: AttributeSet): View {
            // Tries each prefix in order; a ClassNotFoundException moves on to the next one.
            for (prefix in viewPackagePrefixes) {
                try {
                    val view: View = createView(name, prefix, attrs)
                    if (view != null) {
                        return view
                    }
                } catch (e: ClassNotFoundException) {
                    // In this case we want to let the base class take a crack
                    // at it.
                }
            }
            // The base implementation tries the android.view. prefix.
            return super.onCreateView(name, attrs)
        }

        companion object {
            private val viewPackagePrefixes = arrayOf(
                    "android.widget.",
                    "android.webkit.",
                    "android.app."
            )
        }
    }

}
