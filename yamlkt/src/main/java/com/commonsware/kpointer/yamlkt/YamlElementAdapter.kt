/*
 * Gives a KpaElement its backing yamlkt element and, by default, reports YamlElementFactory as its
 * factory.
 */
package com.commonsware.kpointer.yamlkt

import com.commonsware.kpointer.adapter.KpaElement
import com.commonsware.kpointer.adapter.KpaElementFactory
import net.mamoe.yamlkt.YamlElement

/** A [KpaElement] backed by a yamlkt [YamlElement]. */
internal interface YamlElementAdapter : KpaElement {
  val backing: YamlElement

  override val factory: KpaElementFactory
    get() = YamlElementFactory
}
