/*
 * Parses a layout style into virtual nodes with VNodeParserV2 and checks m-if and m-for. An m-if
 * node holds its child only while its condition is true. An m-for node makes one child per list
 * item, each with its own scope data and index. update reuses children and parks the unneeded ones
 * in pendingChildren.
 */
package com.cytavel.magiccube

import com.cytavel.magiccube.parser.DSLParser
import com.cytavel.magiccube.v2.data.Data
import com.cytavel.magiccube.v2.js.JSEngine
import com.cytavel.magiccube.v2.js.JSEngineTemplateWrapper
import com.cytavel.magiccube.v2.node.VForNode
import com.cytavel.magiccube.v2.node.VIfNode
import com.cytavel.magiccube.v2.node.VNodeParserV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VNodeParserTest {

    /**
     * The m-if child shows while count is above 1, and the m-for child repeats over items with
     * each entry reachable as item.
     */
    private val style = DSLParser.parseStyle(
        """{"type":"layout","children":[
             {"type":"text","m-if":"${'$'}{count > 1}","text":"many"},
             {"type":"text","m-for":"${'$'}{items}","scopePrefixName":"item","text":"${'$'}{item.name}"}]}"""
    )!!

    private fun data(count: Int, vararg names: String) =
        Data(hashMapOf<String, Any?>("count" to count, "items" to names.map { mapOf("name" to it) }))

    @Test
    fun ifAndForExpandAndFollowDataUpdates() {
        val parser = VNodeParserV2.create()
        // Parsing needs a JS engine set first; without one it throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { parser.parse(style, data(2)) }
        parser.setJsEngine(JSEngineTemplateWrapper(JSEngine()))

        val root = parser.parse(style, data(2, "a", "b", "c"))
        val ifNode = root.children[0] as VIfNode
        val forNode = root.children[1] as VForNode
        assertEquals(1, ifNode.children.size)
        assertEquals(listOf("a", "b", "c"), forNode.children.map { it.findData("${'$'}{item.name}").asString() })
        assertEquals(listOf(0, 1, 2), forNode.children.map { it.scopeData!!.index })

        // Kept to show that update reuses the first child and rebinds its data instead of building
        // a new one.
        val first = forNode.children[0]
        parser.update(root, data(1, "x"))
        assertTrue(ifNode.children.isEmpty())
        assertEquals(1, ifNode.pendingChildren.size)
        assertEquals(listOf(first), forNode.children)
        assertEquals("x", first.findData("${'$'}{item.name}").asString())
        // The two surplus children wait in pendingChildren, as does the if node's hidden child.
        assertEquals(2, forNode.pendingChildren.size)

        // count 3 brings the if child back, and with no items the for node has no children.
        parser.update(root, data(3))
        assertEquals(1, ifNode.children.size)
        assertTrue(forNode.children.isEmpty())
    }

    @Test
    fun keywordTemplatesAreLiteralsNotDataKeys() {
        val parser = VNodeParserV2.create().apply { setJsEngine(JSEngineTemplateWrapper(JSEngine())) }
        val root = parser.parse(DSLParser.parseStyle(
            """{"type":"layout","children":[{"type":"text","m-if":"${'$'}{true}","text":"always"}]}""")!!, data(0))
        assertEquals(1, (root.children[0] as VIfNode).children.size)
        // ${false} is read as the literal false, not as a lookup of a key named false.
        assertEquals(false, root.findData("${'$'}{false}").value)
    }
}
