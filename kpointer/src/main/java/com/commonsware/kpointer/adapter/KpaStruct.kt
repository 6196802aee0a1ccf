package com.commonsware.kpointer.adapter

/** A map of string keys to elements. */
public interface KpaStruct : KpaElement {
  /** @return the element under [key], or `null` if there is none */
  public fun get(key: String): KpaElement?

  /** @return `true` if an element stands under [key] */
  public fun contains(key: String): Boolean

  /** The keys, in document order. */
  public val keys: Set<String>

  /** @return the entries, in document order */
  public fun toMap(): Map<String, KpaElement>
}
