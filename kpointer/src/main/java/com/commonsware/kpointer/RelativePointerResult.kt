package com.commonsware.kpointer

/**
 * The result of navigating a relative JSON Pointer against JSON data.
 */
public sealed interface RelativePointerResult {
  /** Points to a location in the JSON output, which may be the root. */
  public class Pointer(public val pointer: KPointer) : RelativePointerResult {
    /**
     * Equality is by pointer value, not identity, so two results for the same location compare
     * equal; keep hashCode in step with this.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Pointer) return false
      return pointer == other.pointer
    }

    override fun hashCode(): Int = pointer.hashCode()

    override fun toString(): String = "Pointer(pointer=$pointer)"
  }

  /** Points to an index in an array in the JSON output. */
  public class Index(public val index: Int) : RelativePointerResult {
    /**
     * Two Index results are equal when they hold the same index, whichever instance produced them.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Index) return false
      return index == other.index
    }

    /**
     * The index itself serves as the hash, consistent with equals comparing only index.
     */
    override fun hashCode(): Int = index

    override fun toString(): String = "Index(index=$index)"
  }

  /** Points to a key or property name in an object in the JSON output. */
  public class Key(public val key: String) : RelativePointerResult {
    /**
     * Keys compare by string content, so the same property name from different navigations is
     * equal.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is Key) return false
      return key == other.key
    }

    override fun hashCode(): Int = key.hashCode()

    override fun toString(): String = "Key(key=$key)"
  }
}
