package com.commonsware.kpointer.adapter

/** A node of a document, read through one of [KpaList], [KpaStruct] or [KpaPrimitive]. */
public interface KpaElement {
  /** The factory of the document format that this element adapts. */
  public val factory: KpaElementFactory
}
