/*
 * Runs scripts in QuickJS and checks conversion in both directions. A script's object result
 * becomes maps, lists and boxed values, and a Kotlin map becomes a JS object that scripts read and
 * setValueAtPath writes. Function-valued properties are dropped, and a null property stays as a
 * key with a null value.
 */
package com.cytavel.magiccube.v2.js

import com.quickjs.JSArray
import com.quickjs.JSObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QuickJsManagerTest {

    @Test
    fun scriptResultComesBackAsNativeValues() {
        // The object literal is wrapped in parentheses so it is evaluated as an expression rather
        // than a block, making it the script's result.
        val result = QuickJsManager.getInstance().executeScript(
            "console.log('card script'); ({ title: 'Ride', count: 3, price: 1.5, on: true, none: null," +
                " list: [1, 'two', { k: 'v' }], nested: { a: { b: 2 } }, skip: function () {}," +
                " hasBridge: typeof Wukong === 'object' })"
        )

        val map = JsValueConverter.toHashMap(result)!!
        assertEquals("Ride", map["title"])
        // A whole number comes back as Int 3 and a fractional one as Double 1.5.
        assertEquals(3, map["count"])
        assertEquals(1.5, map["price"])
        assertEquals(true, map["on"])
        assertTrue(map.containsKey("none"))
        assertNull(map["none"])
        assertEquals(listOf<Any?>(1, "two", hashMapOf("k" to "v")), map["list"])
        assertEquals(hashMapOf("a" to hashMapOf("b" to 2)), map["nested"])
        assertFalse("functions are not data", map.containsKey("skip"))
        assertEquals(true, map["hasBridge"])
    }

    @Test
    fun nativeDataIsReadAndWrittenByScripts() {
        val context = QuickJsManager.createJsContext()
        val data = JsValueConverter.toJsObject(
            mapOf("name" to "card", "items" to listOf(1, 2, 3), "style" to mapOf("color" to "#fff")),
            context
        )
        // Bound as the global data, so the scripts below reach it by name.
        context.set("data", data)

        assertEquals("card:3:#fff", context.executeStringScript(
            "data.name + ':' + data.items.length + ':' + data.style.color", "test.js"))

        // The dotted path is walked key by key, and the write lands in the nested JS object that
        // later scripts read.
        assertTrue(JsValueConverter.setValueAtPath(data, "style.color", "#000"))
        assertEquals("#000", context.executeStringScript("data.style.color", "test.js"))
        // Writing is refused for an array index on the path and for a missing intermediate object,
        // each returning false.
        assertFalse("arrays are not written into", JsValueConverter.setValueAtPath(data, "items.0", 9))
        assertFalse("no object on the path", JsValueConverter.setValueAtPath(data, "missing.key", 1))

        val items = JsValueConverter.toArrayList(data.get("items") as JSArray)
        assertEquals(arrayListOf<Any?>(1, 2, 3), items)
        // A JS null converts to null rather than to an empty map.
        assertNull(JsValueConverter.toHashMap(JSObject.NULL()))
    }
}
