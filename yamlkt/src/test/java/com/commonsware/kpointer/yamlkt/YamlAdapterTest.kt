/*
 * Decodes one YAML document with yamlkt, adapts it, and checks the struct, list and primitive
 * views against it. The document mixes plain and quoted scalars, integer, decimal and exponent
 * numbers, boolean spellings and null, so each typed accessor is checked against values it should
 * accept and values it should refuse.
 */
package com.commonsware.kpointer.yamlkt

import com.commonsware.kpointer.adapter.KpaList
import com.commonsware.kpointer.adapter.KpaPrimitive
import com.commonsware.kpointer.adapter.KpaStruct
import net.mamoe.yamlkt.Yaml
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class YamlAdapterTest {
  private val document = """
    name: kpointer
    count: 42
    ratio: 1.5
    big: 1e3
    on: true
    off: FALSE
    nothing: null
    quoted: "42"
    truthy: "true"
    items:
      - a
      - b
  """.trimIndent()

  @Test
  fun readsYamlThroughKpaInterfaces() {
    val root = Yaml.Default.decodeYamlFromString(document).toKpaElement() as KpaStruct
    // Keys must keep document order, not sorted or hash order.
    assertEquals(
      listOf("name", "count", "ratio", "big", "on", "off", "nothing", "quoted", "truthy", "items"),
      root.keys.toList(),
    )
    assertTrue(root.contains("count"))
    assertFalse(root.contains("missing"))
    // A missing key yields null instead of throwing.
    assertNull(root.get("missing"))
    assertEquals(root.keys, root.toMap().keys)

    fun primitive(key: String) = root.get(key) as KpaPrimitive

    assertEquals("kpointer", primitive("name").stringOrNull)
    assertEquals(42L, primitive("count").longOrNull)
    assertEquals(1.5, primitive("ratio").doubleOrNull)
    // A decimal value has no Long form.
    assertNull(primitive("ratio").longOrNull)
    assertEquals(1000.0, primitive("big").doubleOrNull)
    // 1e3 reads as the double 1000.0 but not as a Long.
    assertNull(primitive("big").longOrNull)
    assertEquals(true, primitive("on").booleanOrNull)
    // The uppercase FALSE counts as a boolean literal, not a number.
    assertEquals(false, primitive("off").booleanOrNull)
    assertFalse(primitive("off").isNumber)
    assertTrue(primitive("nothing").isNull)
    // A null value still renders as the text null.
    assertEquals("null", primitive("nothing").renderedString())
    // stringOrNull stays null for numbers, booleans and null, and for the quoted "42" and "true"
    // as well.
    for (key in listOf("count", "on", "nothing", "quoted", "truthy")) {
      assertNull(primitive(key).stringOrNull, key)
    }

    val items = root.get("items") as KpaList
    assertEquals(2, items.size)
    assertEquals("b", (items.get(1) as KpaPrimitive).stringOrNull)
    // toList keeps list order, as the rendered values a and b show.
    assertEquals(listOf("a", "b"), items.toList().map { (it as KpaPrimitive).renderedString() })
  }
}
