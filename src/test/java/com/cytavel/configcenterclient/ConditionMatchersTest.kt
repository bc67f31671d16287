/*
 * Tests single condition matchers: version range, percent, phone-number suffix, city code, and the
 * built-in "ABValue" and "multipleABValue" taken from a ConfigCenterManager. Each match returns a
 * TweakValue whose value is a Boolean, or the chosen string for the A/B matchers. Anonymous
 * subclasses fix the device inputs (app version, phone number, ad code, city code), so every
 * result depends on the given condition alone.
 */
package com.cytavel.configcenterclient

import com.cytavel.configcenterclient.abtest.AppVersionRangeConditionMatcher
import com.cytavel.configcenterclient.abtest.CityAdCodeConditionMatcher
import com.cytavel.configcenterclient.abtest.PercentConditionMatcher
import com.cytavel.configcenterclient.abtest.Tweak
import com.cytavel.configcenterclient.abtest.TweakValue
import com.cytavel.configcenterclient.abtest.UserPhoneNumberSuffixConditionMatcher
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ConditionMatchersTest {

    @Test
    fun versionRangeBoundsAreInclusiveAndCompareNumerically() {
        val matcher = object : AppVersionRangeConditionMatcher() {
            // The app version is fixed at "3.0.0" for every match below.
            override fun getAppVersion() = "3.0.0"
        }
        fun match(range: String) = matcher.match(JSONObject(range)).value
        // Both bounds are inclusive: min = max = 3.0.0 still matches.
        assertEquals(true, match("""{"minVersion":"3.0.0","maxVersion":"3.0.0"}"""))
        assertEquals(false, match("""{"minVersion":"3.0.1"}"""))
        // A max of 2.10.0 is below 3.0.0 because 2 < 3 in the first part.
        assertEquals(false, match("""{"maxVersion":"2.10.0"}"""))
        // A range with neither bound matches any version.
        assertEquals(true, match("{}"))
        // Missing parts count as zero, so "3.0" equals "3.0.0".
        assertEquals(0, matcher.compareVersions("3.0", "3.0.0"))
        assertEquals(1, matcher.compareVersions("3.0.0.1", "3.0"))
        // 9 < 10 in the second part puts "2.9.10" before "2.10".
        assertEquals(-1, matcher.compareVersions("2.9.10", "2.10"))
    }

    @Test
    fun percentMatchesBelowItsShare() {
        val matcher = PercentConditionMatcher()
        // A share of "1" always matches, with reason CONDITION_MATCH, and a share of "0" never
        // matches.
        assertEquals(TweakValue(true, Tweak.Reason.CONDITION_MATCH), matcher.match("1"))
        assertEquals(false, matcher.match("0").value)
        // A value that is not a number is not caught; NumberFormatException reaches the caller.
        assertThrows(NumberFormatException::class.java) { matcher.match("half") }
    }

    @Test
    fun phoneNumberMatchesBySuffix() {
        // getSuffix returns the given string, which is the number being tested; the match value is
        // the suffix to look for.
        fun matcher(suffix: String?) = object : UserPhoneNumberSuffixConditionMatcher() {
            override fun getSuffix() = suffix
        }
        assertEquals(true, matcher("13800005678").match("5678").value)
        // "1380" is the start of the number, not its end, so it does not match.
        assertEquals(false, matcher("13800005678").match("1380").value)
        assertEquals(false, matcher(null).match("5678").value)
        // An empty number makes the matcher invalid.
        assertFalse(matcher("").isValid())
    }

    @Test
    fun builtInAbValuesFollowCumulativeShares() {
        val manager = ConfigCenterManager(RuntimeEnvironment.getApplication())
        // A configuration with no module codes and a fetcher that returns "{}" is enough to
        // register the built-in matchers.
        manager.applyConfiguration(Configuration(UpdateConfig(emptyArray()) { "{}" }))
        val ab = manager.getConditionMatcher("ABValue")!!
        // A share of 1 picks A's value. With a share of 0 for A, B, which has no percent, is used.
        assertEquals("a", ab.match(JSONObject("""{"A":{"percent":1,"value":"a"},"B":{"value":"b"}}""")).value)
        assertEquals("b", ab.match(JSONObject("""{"A":{"percent":0,"value":"a"},"B":{"value":"b"}}""")).value)
        val multiple = manager.getConditionMatcher("multipleABValue")!!
        val abc = """"A":{"percent":0,"value":"a"},"B":{"percent":0,"value":"b"},"C":{"percent":1,"value":"c"}"""
        // Shares add up in order: A 0, B 0 and C 1 reach 1 at C, so "c" is chosen before the
        // fallback D.
        assertEquals("c", multiple.match(JSONObject("""{$abc,"D":{"value":"d"}}""")).value)
        assertEquals("d", multiple.match(JSONObject("""{"A":{"percent":0,"value":"a"},"D":{"value":"d"}}""")).value)
        // With no entry lacking a percent to fall back on, the result is an empty string.
        assertEquals("", multiple.match(JSONObject("""{"A":{"percent":0,"value":"a"}}""")).value)
    }

    @Test
    fun inCitysMatchesAdCodeOrAdCodeWithCityCode() {
        // Both device codes are overridden; either may be null.
        fun matcher(adCode: String?, cityCode: String?) = object : CityAdCodeConditionMatcher() {
            override fun getAdCode() = adCode
            override fun getCityCode() = cityCode
        }
        // An entry is either a plain ad code ("310000") or an ad code followed by a city code
        // ("110000" then "021").
        val cities = JSONArray(listOf("310000", "110000021"))
        assertEquals(true, matcher("310000", null).match(cities).value)
        assertEquals(true, matcher("110000", "021").match(cities).value)
        // Neither "120000" nor "120000022" is listed.
        assertEquals(false, matcher("120000", "022").match(cities).value)
        // A null ad code gives false with reason CONDITION_LACK.
        assertEquals(TweakValue(false, Tweak.Reason.CONDITION_LACK), matcher(null, "").match(cities))
    }
}
