/*
 * Wraps a yamlkt YamlList as a KpaList and converts items through toKpaElement on each access
 * instead of caching them.
 */
package com.commonsware.kpointer.yamlkt

import com.commonsware.kpointer.adapter.KpaElement
import com.commonsware.kpointer.adapter.KpaElementFactory
import com.commonsware.kpointer.adapter.KpaList
import net.mamoe.yamlkt.YamlElement
import net.mamoe.yamlkt.YamlList

internal class YamlListAdapter(override val backing: YamlList) : YamlElementAdapter, KpaList {
  override val factory: KpaElementFactory
    get() = YamlElementFactory

  override fun get(index: Int): KpaElement = backing[index].toKpaElement()
  override val size: Int
    get() = backing.size

  /**
   * Keeps the backing order, and builds a fresh converted list on every call.
   */
  override fun toList(): List<KpaElement> = backing.map { it.toKpaElement() }

  fun toYamlElement(): YamlElement = backing
}
