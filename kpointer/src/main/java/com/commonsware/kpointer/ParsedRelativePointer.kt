package com.commonsware.kpointer

/**
 * Decomposition of a relative-JSON-Pointer string into its four parts. The grammar's
 * non-negative-integer rules (digits only, no leading zeros unless the value is exactly `0`) are
 * enforced by [parseRelativePointer] when parsing the string form.
 */
internal data class ParsedRelativePointer(
  /** How many ancestors to ascend before applying [suffix] / [isKey]. `0` = stay at the target. */
  val levelsUp: Int,
  /**
   * Signed integer adjustment applied to the parent's index when the target is an array element.
   */
  val indexAdjustment: Int,
  /** A trailing JSON Pointer to walk from the ascended location, or [KPointer.ROOT]. */
  val suffix: KPointer,
  /** `true` for the `<level><index-adj>#` form, setting up the [RelativePointerResult.Key]. */
  val isKey: Boolean,
)
