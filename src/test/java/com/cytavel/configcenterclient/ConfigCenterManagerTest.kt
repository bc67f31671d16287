/*
 * Starts the ConfigCenterManager singleton with the modules "Platform" and "abTest", a fetcher
 * lambda and a version-range matcher that reads the mutable version field. Updates run off the
 * test thread, so awaitUpdate registers a listener and blocks until the next outcome. The tests
 * then read stored values through module accessors and evaluate A/B tweaks built from stored
 * condition lists. The singleton is cleared after each test so the next start begins fresh.
 */
package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.abtest.AppVersionRangeConditionMatcher
import com.cytavel.configcenterclient.abtest.Tweak
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConfigCenterManagerTest {

    /**
     * Read on each match, so changing it later changes tweak results without a new fetch.
     */
    private var version = "3.0.0"

    private fun start(fetcher: ConfigFetcher): ConfigCenterManager {
        ConfigCenterManager.init(RuntimeEnvironment.getApplication())
        val manager = ConfigCenterManager.requireInstance()
        val appVersion = object : AppVersionRangeConditionMatcher() {
            override fun getAppVersion() = version
        }
        // The extra matcher is passed with the configuration, so version conditions use the test's
        // version field.
        manager.applyConfiguration(Configuration(UpdateConfig(arrayOf("Platform", "abTest"), fetcher), listOf(appVersion)))
        return manager
    }

    /** Waits for the module's next update outcome. */
    private fun ConfigCenterManager.awaitUpdate(moduleCode: String): Boolean? {
        val outcome = LinkedBlockingQueue<Boolean>()
        addListener(moduleCode, object : ModuleConfigListener {
            override fun onUpdateSuccess() { outcome.add(true) }
            override fun onUpdateFailed() { outcome.add(false) }
        })
        return outcome.poll(5, TimeUnit.SECONDS)
    }

    @After
    fun tearDown() {
        // Without this, the next test's init would find the previous instance and its stored data.
        ConfigCenterManager.clearInstance()
    }

    @Test
    fun updateStoresModuleValuesAndFiresListeners() {
        val askedVersions = mutableListOf<Map<String, Long>>()
        // The fetcher gets a map from module code to stored version. The first call answers
        // Platform version 3; every later call throws IOException.
        val manager = start { versions ->
            askedVersions.add(versions)
            if (askedVersions.size > 1) throw IOException("offline")
            """{"modules":[{"moduleCode":"Platform","version":3,"configs":{"me_lego_config":"8","title":"hi"}}]}"""
        }
        assertEquals(true, manager.awaitUpdate("Platform"))
        assertTrue(manager.isModuleUpdated("Platform"))
        val accessor = manager.getModuleAccessor("Platform")
        // The string "8" is read as an Int, so the default 12 is not used.
        assertEquals(8, accessor.getValue("me_lego_config", 12))
        // Reading "hi" with a Boolean default gives true, the default passed in.
        assertEquals(true, accessor.getValue("title", true))
        assertEquals("hi", accessor.getString("title", ""))

        // A failed update keeps the stored values; the next request carries the stored version.
        manager.updateModule("Platform")
        assertEquals(false, manager.awaitUpdate("Platform"))
        // The second request reports the stored version 3 for Platform.
        assertEquals(3L, askedVersions[1]["Platform"])
        // The accessor taken before the failed update still returns the stored value.
        assertEquals("hi", accessor.getString("title", ""))
    }

    @Test
    fun abTweaksEvaluateStoredConditionsAndKeepTheDraw() {
        // Each tweak maps to a list of conditions given as a type and a value; the lists are
        // stored as JSON strings.
        val tweaks = configsJson(
            "new_home" to """[{"type":"versionRange","value":{"minVersion":"3.0.0"}},{"type":"ABValue","value":{"A":{"percent":1,"value":"true"},"B":{"value":"false"}}}]""",
            "old_app" to """[{"type":"versionRange","value":{"maxVersion":"2.0.0"}}]""",
            "city" to """[{"type":"inCitys","value":["310000"]}]""",
            "half" to """[{"type":"percent","value":"0.5"}]"""
        )
        val manager = start { """{"modules":[{"moduleCode":"abTest","version":1,"configs":$tweaks}]}""" }
        assertEquals(true, manager.awaitUpdate("abTest"))
        val ab = manager.abTweaks
        // 3.0.0 meets the minimum and A's share of 1 picks "true", so the tweak is true against a
        // default of false.
        assertEquals(true, ab.getTweak("new_home", false).getValue())
        // 3.0.0 is above the maximum 2.0.0, so the result is false even though the default is
        // true.
        assertEquals(false, ab.getTweak("old_app", true).getValue())
        // The test gives no ad code for "inCitys", so the reason is CONDITION_LACK and the value
        // falls back to the default true.
        val lacking = ab.getTweak("city", true)
        assertEquals(Tweak.Reason.CONDITION_LACK, lacking.getReason())
        assertEquals(true, lacking.getValue())
        // An unknown key reports reason DEFAULT.
        assertEquals(Tweak.Reason.DEFAULT, ab.getTweak("absent", 1).getReason())
        val first = ab.getTweak("half", false).getValue()
        // A share of 0.5 could go either way, but twenty more reads return the first result, so
        // the draw is kept and not repeated.
        repeat(20) { assertEquals(first, ab.getTweak("half", false).getValue()) }
    }

    @Test
    fun aTweakBelowItsMinimumVersionTurnsTrueAfterTheUpgrade() {
        version = "2.9.0"
        val tweaks = configsJson("new_home" to """[{"type":"versionRange","value":{"minVersion":"3.0.0"}},{"type":"percent","value":"1"}]""")
        val manager = start { """{"modules":[{"moduleCode":"abTest","version":1,"configs":$tweaks}]}""" }
        assertEquals(true, manager.awaitUpdate("abTest"))
        // 2.9.0 is below the minimum 3.0.0, so the tweak is false even with a percent of 1.
        assertEquals(false, manager.abTweaks.getTweak("new_home", false).getValue())
        version = "3.0.0"
        // Only the version field changed and nothing was fetched again, so conditions are
        // evaluated again on each read.
        assertEquals(true, manager.abTweaks.getTweak("new_home", false).getValue())
    }

    @Test
    fun gatewayUrlNamesTheEnvironmentOutsideProduction() {
        assertEquals("https://mobileconfig-gateway.example/api", ConfigCenterManager.buildGatewayUrl("pro", "pro"))
        // Production gives the plain host; any other environment is added as a "dev-" style
        // prefix.
        assertEquals("https://dev-mobileconfig-gateway.example/api", ConfigCenterManager.buildGatewayUrl("pro", "dev"))
    }

    /**
     * JSONObject stores each condition list as a string value, so the configs object maps keys to
     * JSON text.
     */
    private fun configsJson(vararg pairs: Pair<String, String>) = org.json.JSONObject(pairs.toMap()).toString()
}
