/*
 * Classifies a yamlkt YamlPrimitive for KpaPrimitive by testing its literal text. A YamlNull
 * reports isNull. For a YamlLiteral, exactly one of boolean, number or string holds, checked in
 * that priority.
 */
package com.commonsware.kpointer.yamlkt

import com.commonsware.kpointer.adapter.KpaPrimitive
import net.mamoe.yamlkt.YamlElement
import net.mamoe.yamlkt.YamlLiteral
import net.mamoe.yamlkt.YamlNull
import net.mamoe.yamlkt.YamlPrimitive

internal class YamlPrimitiveAdapter(override val backing: YamlPrimitive) : YamlElementAdapter,
  KpaPrimitive {
  private val literalContent: String?
    get() = (backing as? YamlLiteral)?.content

  override val isString: Boolean
    get() = backing is YamlLiteral &&
      !isBoolean &&
      !isNumber
  override val isBoolean: Boolean
    get() = literalContent in BOOLEAN_LITERALS
  override val isNumber: Boolean
    get() = numericLiteralContent != null
  override val isNull: Boolean
    get() = backing is YamlNull

  override val stringOrNull: String?
    get() = if (isString) literalContent else null

  /**
   * Maps the text through TRUE_LITERALS and FALSE_LITERALS, and text found in neither gives null.
   */
  override val booleanOrNull: Boolean?
    get() = when (literalContent) {
      in TRUE_LITERALS -> true
      in FALSE_LITERALS -> false
      else -> null
    }

  override val doubleOrNull: Double?
    get() = numericLiteralContent?.toDoubleOrNull()

  /**
   * A literal like 1.5 gives null here, while doubleOrNull gives 1.5.
   */
  override val longOrNull: Long?
    get() = numericLiteralContent?.toLongOrNull()

  override fun renderedString(): String = when (backing) {
    is YamlNull -> "null"
    is YamlLiteral -> backing.content
  }

  private val numericLiteralContent: String?
    get() {
      // Excludes booleans first so a literal can never be both boolean and number, which keeps
      // isString's checks disjoint.
      if (isBoolean) {
        return null
      }

      val literal = literalContent ?: return null

      return literal.takeIf {
        it.toLongOrNull() != null || it.toDoubleOrNull() != null
      }
    }

  fun toYamlElement(): YamlElement = backing
}
