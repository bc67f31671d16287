/*
 * Persists one page's module list and pre-layout list as Gson JSON files keyed by pageKey, and
 * reads them back. Writes run as coroutines on the IO dispatcher through one lazily created
 * CoroutineSupport, so the save functions return before the file is written. Both load functions
 * read on the caller's thread and give null when the file is missing or fails to parse.
 * loadFromCache does the module read on IO and hands the result to a callback on Main. clearCache
 * only calls cancel on the shared CoroutineSupport and deletes no files.
 */
package com.cytavel.library.lego.engine.support.cache

import android.content.Context
import android.util.TypedValue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cytavel.library.lego.api.model.ModuleEntity
import com.cytavel.library.lego.api.model.PreLayoutEntity
import com.cytavel.library.lego.engine.support.CoroutineSupport
import com.cytavel.library.lego.utils.FileUtil
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ModuleCacheManager(private val context: Context, private val pageKey: String) {

    /**
     * Every launch below uses this one instance, so clearCache affects saves and loadFromCache
     * alike.
     */
    private val coroutineSupport: CoroutineSupport by lazy {
        CoroutineSupport()
    }

    companion object {
        private const val cachePrefix = "hb_lego_cache"
        private const val preLayoutFilePrefix = "hb_lego_pre_layout_file"
    }

    /**
     * Each page gets its own file under FileUtil.dir, e.g. pageKey "home" gives
     * hb_lego_cache_home; the pre-layout file uses a different prefix, so the two never collide.
     */
    private fun cacheFile(ctx: Context): File {
        return File(FileUtil.dir(ctx), "${cachePrefix}_$pageKey")
    }

    private fun preLayoutFile(ctx: Context): File {
        return File(FileUtil.dir(ctx), "${preLayoutFilePrefix}_$pageKey")
    }

    private fun getPageName(pageId: Int): String {
        return try {
            val value = TypedValue()
            context.resources.getValue(pageId, value, true)

            val ref = value.string.toString()
            val begin = ref.indexOf("/") + 1
            val end = ref.length - 4 //去掉末尾4个字符

            ref.substring(begin, end)
        } catch (ignore: Exception) {
            ""
        }
    }

    //将字节流转化为utf8格式的字符串数据
    private fun decodeUtf8(byteArray: ByteArray) = try {
        String(byteArray, Charsets.UTF_8)
    } catch (e: Exception) {
        ""
    }

    //纯粹删除文件
    private fun deleteQuietly(file: File) {
        try {
            FileUtil.delete(file)
        } catch (e: Exception) {
        }
    }

    /**
     * Failures are swallowed: if FileUtil.prepare returns false or writing throws, the caller is
     * not told and the old file may remain.
     */
    private fun writeJson(file: File, entity: Any?) {
        try {
            if (!FileUtil.prepare(file)) return

            val json = Gson().toJson(entity)

            BufferedOutputStream(FileOutputStream(file)).use {
                // Kotlin's toByteArray encodes as UTF-8, which matches decodeUtf8 on read.
                it.write(json.toByteArray())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //读取并解析模块缓存数据
    fun loadModulesCache(): List<ModuleEntity>? {
        var stream: BufferedInputStream? = null
        return try {
            val file = cacheFile(context)

            if (!file.exists()) return null

            stream = BufferedInputStream(FileInputStream(file))
            val jsonStr = decodeUtf8(stream.readBytes())

            // TypeToken keeps the List element type that erasure would drop; any IO or parse error
            // yields null.
            Gson().fromJson<List<ModuleEntity>>(jsonStr, object : TypeToken<List<ModuleEntity>>() {}.type)
        } catch (e: Exception) {
            null
        } finally {
            try {
                stream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    //保存模块数据缓存到本地
    fun saveModulesCache(modules: List<ModuleEntity>?) {
        coroutineSupport.launch(Dispatchers.IO) {
            // A null needCache counts as false, so only modules flagged true are written.
            val cacheModules = modules?.filter { it.needCache == true }
            val file = cacheFile(context)
            // Deleting the file when nothing qualifies stops a stale cache from being loaded
            // later.
            if (cacheModules.isNullOrEmpty()) {
                deleteQuietly(file)
                return@launch
            } else {
                writeJson(file, cacheModules)
            }
        }
    }

    //在单独的协程中保存预布局数据，不阻塞后续流程
    fun savePreLayoutCache(list: CopyOnWriteArrayList<PreLayoutEntity>) {
        // Gson iterates a snapshot of the CopyOnWriteArrayList, so concurrent edits to list do not
        // break serialization.
        coroutineSupport.launch(Dispatchers.IO) {
            writeJson(preLayoutFile(context), list)
        }
    }

    //缓存数据回调
    fun loadFromCache(onSuccess: (List<ModuleEntity>?) -> Unit) {
        coroutineSupport.launch(Dispatchers.IO) {
            val cacheData = loadModulesCache()
            // The callback runs on Main and receives null when no cache exists or it cannot be
            // read.
            withContext(Dispatchers.Main) {
                onSuccess(cacheData)
            }
        }
    }

    //清除所有协程
    fun clearCache() {
        coroutineSupport.cancel()
    }

    //加载预布局/预加载数据
    fun loadPreLayoutCache(): List<PreLayoutEntity>? {
        var stream: BufferedInputStream? = null
        return try {
            val file = preLayoutFile(context)
            if (!file.exists()) return null
            stream = BufferedInputStream(FileInputStream(file))
            val jsonStr = decodeUtf8(stream.readBytes())
            Gson().fromJson<List<PreLayoutEntity>>(jsonStr, object : TypeToken<List<PreLayoutEntity>>() {}.type)
        } catch (e: Exception) {
            null
        } finally {
            try {
                stream?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
