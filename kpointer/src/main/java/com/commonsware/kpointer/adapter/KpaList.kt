package com.commonsware.kpointer.adapter

/** An ordered list of elements, addressed by index. */
public interface KpaList : KpaElement {
  /** @return the element at [index] */
  public fun get(index: Int): KpaElement

  /** The number of elements. */
  public val size: Int

  /** @return the elements in order */
  public fun toList(): List<KpaElement>
}
