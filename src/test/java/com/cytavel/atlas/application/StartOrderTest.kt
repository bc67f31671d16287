package com.cytavel.atlas.application

import androidx.work.impl.WorkManagerImpl
import com.cytavel.ads.HBMobileAds
import com.cytavel.configcenterclient.ConfigCenterManager
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The manifest's application, started after a run that stored the ads' mutual switch (released to everyone), with
 * the config centre coming late: its creation waits two seconds for a lock.
 */
class LateConfigCentreApplication : CytaVelApplication() {
    override fun onCreate() {
        // as in a new process: Advert.init may set WorkManager up, and no mutual switch is read yet
        WorkManagerImpl.setDelegate(null)
        HBMobileAds.isMutual = false
        ConfigCenterManager(this).repository.saveModule("grayRelease", 1, mapOf(HBMobileAds.MUTUAL_KEY to "[]"))
        ConfigCenterManager.clearInstance()
        val held = CountDownLatch(1)
        thread { synchronized(ConfigCenterManager::class.java) { held.countDown(); Thread.sleep(2000) } }
        held.await()
        super.onCreate()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = LateConfigCentreApplication::class)
class StartOrderTest {

    /** The next start's Advert.init sets WorkManager up again instead of failing on the one this start set up. */
    @After
    fun tearDown() = WorkManagerImpl.setDelegate(null)

    @Test
    fun theAdsReadTheConfigCentreOnlyOnceItExists() {
        assertTrue(HBMobileAds.isMutual)
    }
}
