package com.cytavel.backend

import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.impl.WorkManagerImpl
import com.blankj.utilcode.util.Utils
import com.cytavel.abtest.core.CytaVelAbTest
import com.cytavel.actionqueue.ActionQueueManager
import com.cytavel.ads.HBMobileAds
import com.cytavel.ads.plugincore.hello.HBHelloReportManager
import com.cytavel.advertbundle.AdvActivityCenter
import com.cytavel.advertbundle.interact.TCPCenter
import com.cytavel.atlas.business.portal.presenter.PortalPresenterImpl
import com.cytavel.bifrost.bifrostmanager.BifrostManagerV2
import com.cytavel.bifrost.bifrostmanager.IBifrostManager
import com.cytavel.bifrost.services.BiFrostServiceManager
import com.cytavel.bundlelibrary.support.dialogpriority.DialogPriorityShowUtil
import com.cytavel.configcenterclient.ConfigCenterManager
import com.cytavel.lumos.core.LumosWrapper
import com.cytavel.middle.securitycenter.audiorecord.AudioUploader
import com.cytavel.middle.securitycenter.audiorecord.SCAudioManager
import com.cytavel.middle.securitycenter.video.VideoUploader
import com.cytavel.middleware.tablibrary.manager.RegisterManager
import com.cytavel.push.register.PushRegister
import com.cytavel.vehicle.DialogManager
import com.cytavel.vehicle.SyncChannelCmdManager
import com.cytavel.vehicle.SyncRecordManager
import com.sankuai.waimai.router.service.ServiceLoader
import java.lang.reflect.Modifier
import kotlinx.coroutines.sync.Mutex
import kotlin.concurrent.thread
import org.robolectric.internal.ClassTracker
import org.robolectric.internal.ShadowProvider
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Every test as a start of its own process, though all share one JVM and Robolectric sandbox: Robolectric calls
 * [reset] after each test, which drops what the program and its libraries keep for the life of a process (registered
 * in META-INF/services; a custom shadow's @Resetter is called only from a ShadowProvider that the annotation
 * processor generates, which this build does not run).
 */
class FreshProcess : ShadowProvider, TestEnvironmentLifecyclePlugin {

    override fun reset(tracker: ClassTracker?) {
        // the test's pages, which its end leaves shown: an answer that comes late would lay one out as the next test starts
        (WindowManagerGlobal::class.java.getDeclaredField("sDefaultWindowManager").apply { isAccessible = true }.get(null) as WindowManagerGlobal?)
            ?.run { viewRootNames.forEach { name -> runCatching { removeView(getRootView(name), true) } } }
        // libraries: WorkManager's instance (Advert.init sets it up), the local broadcasts' receivers, blankj's app, FileProvider's roots
        forget(WorkManagerImpl::class.java, "sDelegatedInstance", "sDefaultInstance")
        forget(LocalBroadcastManager::class.java, "mInstance")
        forget(Utils::class.java, "sApp")
        forget(FileProvider::class.java, "sCache")
        // the router's services as the program registers them (a test may put its own), and the singletons made of them,
        // among them the H5 container, which tells its init only to those waiting
        forget(ServiceLoader::class.java, "SINGLETONS", "LOADERS", "initialized")
        if (!unsafe.shouldBeInitialized(BiFrostServiceManager::class.java)) {
            ServiceLoader.put(IBifrostManager::class.java, BiFrostServiceManager.SERVICE_KEY, BifrostManagerV2::class.java, true)
        } // (BiFrostServiceManager registers the H5 container as it starts, once a process)
        BiFrostServiceManager.customUserAgent = null
        ConfigCenterManager.clearInstance()
        renew(ActionQueueManager.getInstance())
        renew(RegisterManager.getInstance()) // the bottom tabs' callbacks (a test may set its own)
        renew(CytaVelAbTest.getInstance()) // the A/B client: its Application (whose prefs keep the versions fetched) and what it has fetched
        LumosWrapper.channelHolder = null
        PortalPresenterImpl.launched = false
        forget(PortalPresenterImpl::class.java, "mainReady") // set once the portal's main step has run
        forget(DialogPriorityShowUtil::class.java, "waiting", "showing") // the home page's dialog queue: a shown dialog holds it
        forget(HBMobileAds::class.java, "isMutual", "hasShownMutual") // the splash/popup mutex: its switch as read at start, and a shown splash
        // the ads' waiting reports and the popup centres' receivers (TCPCenter the pages'), registered on the Application of its time
        forget(HBHelloReportManager::class.java, "pending")
        forget(AdvActivityCenter::class.java, "receiver", "registerMap\$delegate", "eventMap\$delegate")
        forget(TCPCenter::class.java, "instance")
        PushRegister.setAlias("")
        PushRegister.setTags(emptySet())
        // the throttled taps' one clock: SystemClock starts again with each test
        forget(Class.forName("com.cytavel.support.kotlin.extensions.ActionExtensionsKt"), "lastThrottledRun")
        // the sync channel's pull position and the syncIds it has seen (kept on disk, which a test starts without)
        forget(SyncChannelCmdManager::class.java, "lastSyncId", "lastCheckTime", "pendingInboxMap")
        // and its lock, held by a push that the test's end left waiting on the main looper (which a new test empties)
        if (!unsafe.shouldBeInitialized(SyncChannelCmdManager::class.java)) {
            (SyncChannelCmdManager::class.java.getDeclaredField("mutex").apply { isAccessible = true }.get(null) as Mutex)
                .run { if (isLocked) unlock() }
        }
        forget(SyncRecordManager::class.java, "records", "loaded")
        // the uploads' storage tokens (a later test's gateway may even answer on a stopped storage's port)
        forget(AudioUploader::class.java, "cachedToken", "lastTokenRefreshTime")
        forget(VideoUploader::class.java, "cachedToken", "lastTokenRefreshTime")
        // the trip recording's listeners, among them the pages that a test's end leaves undestroyed
        forget(SCAudioManager::class.java, "listeners")
        // the page messages' one DialogManager (made once a process): its messages, and its listeners, the TaskManagerFragments
        // of a test's activities, which the test's end never destroys
        if (!unsafe.shouldBeInitialized(DialogManager::class.java)) {
            (DialogManager::class.java.getDeclaredField("shared\$delegate").apply { isAccessible = true }.get(null) as Lazy<*>)
                .takeIf { it.isInitialized() }?.let { (it.value as DialogManager).run { listeners().clear(); pendingMessages().clear(); (allMessages() as MutableMap<*, *>).clear() } }
        }
    }

    /**
     * Before each test: blankj's lifecycle class makes a stub Activity (so a Handler) as it loads, which fails for
     * good in a thread without a looper (a coroutine's Utils.getApp() in a test on a plain Application); a device
     * loads it in the main thread as the start asks for the app. Loaded here once a sandbox, in a looper's thread.
     */
    override fun onSetupApplicationState() {
        if (!blankjLoaded) thread { Looper.prepare(); Class.forName("com.blankj.utilcode.util.UtilsActivityLifecycleImpl") }.join()
        blankjLoaded = true
    }

    /**
     * Empties [type]'s static [fields]: a map or collection (also one `by lazy`) is cleared, anything else is set to its
     * type's default. A class that nothing has started yet is left alone (reading its fields would start it).
     */
    private fun forget(type: Class<*>, vararg fields: String) {
        if (unsafe.shouldBeInitialized(type)) return
        fields.forEach { name ->
            val field = type.getDeclaredField(name).apply { isAccessible = true }
            when (val value = field.get(null).let { if (it is Lazy<*>) it.value else it }) {
                is MutableMap<*, *> -> value.clear()
                is MutableCollection<*> -> value.clear()
                else -> field.set(null, java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(field.type, 1), 0))
            }
        }
    }

    /** A new instance's fields into [singleton], a singleton held in a final field. */
    private fun renew(singleton: Any) {
        val fresh = singleton.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        singleton.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }
            .forEach { it.isAccessible = true; it.set(singleton, it.get(fresh)) }
    }

    override fun getProvidedPackageNames(): Array<String> = emptyArray()

    override fun getShadows(): Collection<Map.Entry<String, String>> = emptyList()

    companion object {
        private var blankjLoaded = false
        @Suppress("DEPRECATION")
        private val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as sun.misc.Unsafe
    }
}
