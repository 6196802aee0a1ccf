package com.commonsware.kpointer.adapter

/** A scalar value: a string, boolean, number or null. */
public interface KpaPrimitive : KpaElement {
  /**
   * Type checks for the scalar; each typed accessor below returns null when the value is not of
   * its type.
   */
  public val isString: Boolean
  public val isBoolean: Boolean
  public val isNumber: Boolean
  public val isNull: Boolean

  /** The value if it is a string, else `null`. */
  public val stringOrNull: String?

  /** The value if it is a boolean, else `null`. */
  public val booleanOrNull: Boolean?

  /** The value if it reads as a [Double], else `null`. */
  public val doubleOrNull: Double?

  /** The value if it reads as a [Long], else `null`. */
  public val longOrNull: Long?

  /** @return the value as it is written in the document */
  public fun renderedString(): String
}
