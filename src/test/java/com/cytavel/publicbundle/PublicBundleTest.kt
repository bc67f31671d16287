/*
 * Exercises the public bundle utilities under Robolectric's application: JsonUtils serialising and
 * parsing, SPHandle typed preference reads and writes, TipUtils per-day show counting, and the
 * UUtils identity-card check. The SPHandle and TipUtils tests write to shared storage, so their
 * assertions follow the order of the writes.
 */
package com.cytavel.publicbundle

import com.cytavel.publicbundle.sp.SPHandle
import com.cytavel.publicbundle.utils.JsonUtils
import com.cytavel.publicbundle.utils.TipUtils
import com.cytavel.publicbundle.utils.UUtils
import org.codehaus.jackson.type.TypeReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PublicBundleTest {

    /**
     * Null defaults give Contact a no-argument form and let Contact("a") equal a parsed object
     * that has no phone.
     */
    data class Contact(val name: String? = null, val phone: String? = null)

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun jsonRoundTripFillsValsAndBadInputGivesNull() {
        val json = JsonUtils.toJson(Contact("Li", null))
        /**
         * The null phone is left out of the output entirely.
         */
        assertEquals("{\"name\":\"Li\"}", json)
        assertEquals(Contact("Li", null), JsonUtils.fromJson(json, Contact::class.java))
        /**
         * The unknown "extra" field is ignored instead of failing the parse.
         */
        val list = JsonUtils.fromJson("[{\"name\":\"a\",\"extra\":1}]", object : TypeReference<List<Contact>>() {})
        assertEquals(listOf(Contact("a")), list)
        assertEquals(listOf(Contact("b")), JsonUtils.parseList("[{\"name\":\"b\"}]", Contact::class.java))
        /**
         * Malformed JSON and empty input both come back as null rather than throwing.
         */
        assertNull(JsonUtils.fromJson("{name:", Contact::class.java))
        assertNull(JsonUtils.fromJson("", Contact::class.java))
    }

    @Test
    fun spHandleTypedReadsTakeDefaults() {
        val sp = SPHandle.getInstance(app, "test_sp")
        // The one-argument read falls back to an empty string, while an explicit null default
        // comes back as null.
        assertEquals("", sp.getString("missing"))
        assertNull(sp.getString("missing", null))
        assertEquals(-1, sp.getInt("missing", -1))
        // Each put returns the handle, so writes chain.
        sp.putInt("n", 3).putBoolean("b", true).putString("s", "x")
        // get and getInstance with the same name read the same stored data.
        assertEquals(3, SPHandle.get(app, "test_sp").getInt("n"))
        assertTrue(SPHandle.getInstance(app, "test_sp").getBoolean("b"))
        // Reading a string entry as a boolean returns the given default instead of throwing.
        assertEquals(false, sp.getBoolean("s", false))
        assertEquals(0L, SPHandle.getInstance(app).getLong("s", 0L))
        sp.putString("obj", JsonUtils.toJson(Contact("c")))
        assertEquals(Contact("c"), sp.getObject("obj", Contact::class.java))
        // putObject stores a serializable list, and the untyped getObject returns an equal list.
        sp.putObject("ser", arrayListOf("x", "y"))
        assertEquals(listOf("x", "y"), sp.getObject("ser"))
        sp.remove("n")
        assertFalse(sp.contains("n"))
    }

    @Test
    fun tipsCountPerDayUpToTheLimit() {
        // With a limit of 2, one recordShow still allows a show; the following recordTip blocks
        // it, and clearTips for the same pair allows it again.
        assertTrue(TipUtils.canShowToday(app, "c", "d", 2))
        TipUtils.recordShow(app, "c", "d")
        assertTrue(TipUtils.canShowToday(app, "c", "d", 2))
        TipUtils.recordTip(app, "c", "d")
        assertFalse(TipUtils.canShowToday(app, "c", "d", 2))
        TipUtils.clearTips(app, "c", "d")
        assertTrue(TipUtils.canShowToday(app, "c", "d", 2))
    }

    @Test
    fun idCardNeedsItsCheckCharacter() {
        // A lowercase x is accepted as the last character.
        assertTrue(UUtils.isIdCard("11010519491231002x"))
        assertTrue(UUtils.isIdCard("440301199001011234"))
        // Same digits as the accepted number except the last character, and rejected.
        assertFalse(UUtils.isIdCard("440301199001011235"))
        // Sixteen characters, too short to be accepted.
        assertFalse(UUtils.isIdCard("4403011990010112"))
    }
}
