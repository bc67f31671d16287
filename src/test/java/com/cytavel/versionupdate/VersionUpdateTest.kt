/*
 * Tests the version update module. DefaultUpdateDownloader hands the APK to DownloadManager, and
 * HelloVersionUpdateActivity shows its dialog fragment, keeps a forced update open on Back, asks
 * before downloading off Wi-Fi, and shows a single dialog after recreation. A progress callback
 * that arrives after DownloadProgressFragment has closed must not throw. Each test first calls
 * InitDataHolder.init with the AppUpdateConfig it needs, such as background download or a custom
 * downloader, and most of them use the forced update in info.
 */
package com.cytavel.versionupdate

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import com.cytavel.versionupdate.entity.UpdateInfo
import com.cytavel.versionupdate.init.InitDataHolder
import com.cytavel.versionupdate.init.config.AppUpdateConfig
import com.cytavel.versionupdate.listener.OnDownloadUpdateListener
import com.cytavel.versionupdate.module.downloader.DefaultUpdateDownloader
import com.cytavel.versionupdate.module.downloader.IUpdateDownloader
import com.cytavel.versionupdate.module.downloader.plug.DownloadModel
import com.cytavel.versionupdate.view.activity.HelloVersionUpdateActivity
import com.cytavel.versionupdate.view.fragment.DownloadProgressFragment
import com.cytavel.versionupdate.view.fragment.UpdateDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VersionUpdateTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * isForce = true marks the update as forced; the Wi-Fi test uses a copy with isForce = false.
     */
    private val info = UpdateInfo("https://dl.example/app/majia-9.9.apk", "9.9", "fixes", isForce = true)

    @Test
    fun downloaderEnqueuesApkRequestAndReportsStart() {
        InitDataHolder.init(app, AppUpdateConfig())
        val events = mutableListOf<String>()
        DefaultUpdateDownloader(app).startDownload(info, object : OnDownloadUpdateListener {
            override fun onStartDownload() { events += "start" }
            override fun onProgress(progress: Int) {}
            override fun onDownloadSuccess(file: File) {}
            override fun onDownloadFailed() {}
        })
        val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Exactly one request is enqueued. Its URI, its APK MIME type and a destination ending in
        // the URL's last path segment are checked, and onStartDownload is the only callback that
        // has fired by then.
        assertEquals(1, dm.requestCount)
        val request = shadowOf(dm.getRequest(0))
        assertEquals("https://dl.example/app/majia-9.9.apk", request.uri.toString())
        assertEquals("application/vnd.android.package-archive", request.mimeType)
        assertTrue(request.destination.toString().endsWith("majia-9.9.apk"))
        assertEquals(listOf("start"), events)
    }

    @Test
    fun openActivityShowsUpdateDialogAndForcedUpdateKeepsScreenOnBack() {
        InitDataHolder.init(app, AppUpdateConfig())
        HelloVersionUpdateActivity.openActivity(app, info)
        val started = shadowOf(app).nextStartedActivity
        // The screen is started from the application context, where Android requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val activity = Robolectric.buildActivity(HelloVersionUpdateActivity::class.java, started).setup().get()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("update_dialog") as? UpdateDialogFragment)
        // For a forced update, Back must leave the screen open.
        activity.onBackPressed()
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun updateOffWifiAsksFirstThenBackgroundDownloadClosesScreen() {
        val config = AppUpdateConfig().apply { isBackgroundDownload = true }
        InitDataHolder.init(app, config)
        // Granted up front so the download path is not held up by a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(app, HelloVersionUpdateActivity::class.java)
            .putExtra(HelloVersionUpdateActivity.KEY_UPDATE_ENTITY, info.copy(isForce = false))
        val activity = Robolectric.buildActivity(HelloVersionUpdateActivity::class.java, intent).setup().get()
        activity.startDownload()
        // The latest dialog is expected to be the prompt about downloading without Wi-Fi;
        // confirming it with background download on must close the screen and enqueue one request.
        val wifiDialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        assertTrue(wifiDialog.isShowing)
        wifiDialog.findViewById<android.view.View>(com.cytavel.majia.R.id.confirmBtn)!!.performClick()
        assertTrue(activity.isFinishing)
        val dm = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, dm.requestCount)
    }

    @Test
    fun recreatedScreenShowsOneUpdateDialog() {
        InitDataHolder.init(app, AppUpdateConfig())
        val intent = Intent(app, HelloVersionUpdateActivity::class.java)
            .putExtra(HelloVersionUpdateActivity.KEY_UPDATE_ENTITY, info)
        // recreate() rebuilds the activity from saved state, so the fragment manager brings back
        // the saved dialog; the screen must not add another, and the count must be exactly 1.
        val activity = Robolectric.buildActivity(HelloVersionUpdateActivity::class.java, intent).setup().recreate().get()
        assertEquals(1, activity.supportFragmentManager.fragments.count { it is UpdateDialogFragment })
    }

    @Test
    fun progressAfterProgressDialogClosedIsIgnored() {
        var listener: OnDownloadUpdateListener? = null
        InitDataHolder.init(app, AppUpdateConfig().apply {
            // This downloader only stores the listener the screen hands it, so the test can fire
            // download callbacks itself.
            downloader = object : IUpdateDownloader {
                override fun getDownloadCache(updateInfo: UpdateInfo): DownloadModel? = null
                override fun startDownload(updateInfo: UpdateInfo, downloadListener: OnDownloadUpdateListener?) { listener = downloadListener }
                override fun cancelDownload() {}
            }
        })
        val intent = Intent(app, HelloVersionUpdateActivity::class.java)
            .putExtra(HelloVersionUpdateActivity.KEY_UPDATE_ENTITY, info)
        val activity = Robolectric.buildActivity(HelloVersionUpdateActivity::class.java, intent).setup().get()
        val progress = DownloadProgressFragment().apply {
            // The fragment gets the update entity through its arguments, under the same key the
            // activity intent uses.
            arguments = android.os.Bundle().apply { putSerializable(HelloVersionUpdateActivity.KEY_UPDATE_ENTITY, info) }
        }
        progress.show(activity.supportFragmentManager)
        progress.dismiss()
        // Runs the dismissal to completion before the late onProgress(50); the test passes as long
        // as that call throws nothing.
        activity.supportFragmentManager.executePendingTransactions()
        listener!!.onProgress(50)
    }
}
