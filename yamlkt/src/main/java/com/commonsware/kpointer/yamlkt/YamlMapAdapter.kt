/*
 * Exposes a yamlkt YamlMap as a string-keyed KpaStruct. Only entries whose key is a YamlLiteral
 * are visible, matched by that literal's content, and values are converted through toKpaElement on
 * each lookup.
 */
package com.commonsware.kpointer.yamlkt

import com.commonsware.kpointer.adapter.KpaElement
import com.commonsware.kpointer.adapter.KpaElementFactory
import com.commonsware.kpointer.adapter.KpaStruct
import net.mamoe.yamlkt.YamlElement
import net.mamoe.yamlkt.YamlLiteral
import net.mamoe.yamlkt.YamlMap

internal class YamlMapAdapter(override val backing: YamlMap) : YamlElementAdapter, KpaStruct {
  override val factory: KpaElementFactory
    get() = YamlElementFactory

  override fun get(key: String): KpaElement? =
    backing.entries.firstNotNullOfOrNull { (entryKey, entryValue) ->
      if (entryKey is YamlLiteral && entryKey.content == key) {
        entryValue.toKpaElement()
      } else {
        null
      }
    }

  override fun contains(key: String): Boolean {
    for (k in backing.keys) {
      if (k is YamlLiteral && k.content == key) {
        return true
      }
    }
    return false
  }

  override val keys: Set<String>
    get() = backing.keys.mapNotNullTo(LinkedHashSet()) { k -> (k as? YamlLiteral)?.content }

  override fun toMap(): Map<String, KpaElement> {
    val result = LinkedHashMap<String, KpaElement>()

    // Skips non-literal keys. When keys share content, the later entry overwrites the earlier one,
    // unlike get.
    for ((key, value) in backing) {
      if (key is YamlLiteral) {
        result[key.content] = value.toKpaElement()
      }
    }

    return result
  }

  fun toYamlElement(): YamlElement = backing
}
