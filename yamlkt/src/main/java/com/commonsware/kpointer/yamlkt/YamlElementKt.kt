package com.commonsware.kpointer.yamlkt

import com.commonsware.kpointer.adapter.KpaElement
import net.mamoe.yamlkt.YamlElement
import net.mamoe.yamlkt.YamlList
import net.mamoe.yamlkt.YamlMap
import net.mamoe.yamlkt.YamlPrimitive

/** Literals that yamlkt reads as `true`. */
internal val TRUE_LITERALS = setOf("true", "TRUE")

/** Literals that yamlkt reads as `false`. */
internal val FALSE_LITERALS = setOf("false", "FALSE")

/**
 * Only these four spellings count. For example, "True" is in neither set.
 */
internal val BOOLEAN_LITERALS = TRUE_LITERALS + FALSE_LITERALS

/** @return this element read through the [KpaElement] interfaces */
public fun YamlElement.toKpaElement(): KpaElement = when (this) {
  is YamlMap -> YamlMapAdapter(this)
  is YamlList -> YamlListAdapter(this)
  is YamlPrimitive -> YamlPrimitiveAdapter(this)
}
