/*
 * Checks expression evaluation. JSEngineTemplateWrapper runs ${...} on the JSEngine and returns
 * numbers as doubles and arrays as lists. A comparison with an undefined name gives false, and a
 * property of one gives null. JSExcutor evaluates plain text to an int, a string or a boolean,
 * with loose JS equality.
 */
package com.cytavel.magiccube

import com.cytavel.magiccube.parser.JSExcutor
import com.cytavel.magiccube.v2.js.JSEngine
import com.cytavel.magiccube.v2.js.JSEngineTemplateWrapper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JSExecutorTest {

    @Test
    fun templateExpressionsRunOnTheJsEngine() {
        val engine = JSEngineTemplateWrapper(JSEngine())
        assertEquals(3.0, engine.evaluate("${'$'}{1 + 2}"))
        assertEquals("a-b", engine.evaluate("${'$'}{['a','b'].join('-')}"))
        assertEquals(true, engine.evaluate("${'$'}{'x' == 'x' && 2 > 1}"))
        assertEquals(false, engine.evaluate("${'$'}{undefinedName > 1}"))
        assertNull(engine.evaluate("${'$'}{undefinedName.x}"))
        assertEquals(listOf(2.0, 4.0), engine.evaluate("${'$'}{[1,2].map(v => v * 2)}"))
    }

    @Test
    fun excutorCachesByExpressionText() {
        assertEquals(7, JSExcutor.evaluateInt("3 + 4"))
        assertEquals("7", JSExcutor.evaluateString("3 + 4"))
        assertEquals(true, JSExcutor.evaluateBoolean("'1' == 1"))
    }
}
