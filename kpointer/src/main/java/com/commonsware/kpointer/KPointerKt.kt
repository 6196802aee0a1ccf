package com.commonsware.kpointer

/**
 * Set of codepoints that are safe to emit raw inside a URI-fragment without percent-encoding.
 */
private val FRAGMENT_SAFE: Set<Int> =
  buildSet {
    for (c in 'A'..'Z') add(c.code)
    for (c in 'a'..'z') add(c.code)
    for (c in '0'..'9') add(c.code)
    for (c in "-._~!\$&'()*+,;=:@/?") add(c.code)
  }

/** Uppercase hex digits — index equals nibble value. Used by the encoder. */
private val HEX = "0123456789ABCDEF"

/** Byte-level mask — extracts one byte's worth of bits for downstream unsigned comparisons. */
private const val BYTE_MASK = 0xFF

/** Number of bits to shift right to extract the high nibble of a byte. */
private const val HEX_SHIFT_HIGH = 4

/** Mask isolating the low nibble of a byte. */
private const val HEX_MASK_LOW = 0x0F

/** Radix passed to `digitToIntOrNull` when parsing the two hex digits in a `%XX` escape. */
private const val HEX_RADIX = 16

/** Length of a `%XX` percent-escape: one `%` followed by two hex digits. */
private const val PERCENT_ESCAPE_LENGTH = 3

/**
 * Percent-encodes the given [pointer] for use in a URI fragment:
 *
 * - Unreserved characters (`A-Z a-z 0-9 - . _ ~`) pass through unchanged.
 * - JSON Pointer specials that are legal unescaped in a fragment (`/ ? : @ & = + , ; ~ * ( ) ' ! $`)
 *   also pass through unchanged.
 * - Anything else is encoded as `%XX` for each UTF-8 byte, uppercase hex.
 *
 * The leading `#` is not included; this function returns only the encoded value.
 */
internal fun percentEncodeFragment(pointer: String): String {
  val sb = StringBuilder()

  pointer.encodeToByteArray().forEach { b ->
    val unsigned = b.toInt() and BYTE_MASK

    if (unsigned in FRAGMENT_SAFE) {
      sb.append(unsigned.toChar())
    } else {
      sb.append('%')
      sb.append(HEX[unsigned ushr HEX_SHIFT_HIGH])
      sb.append(HEX[unsigned and HEX_MASK_LOW])
    }
  }

  return sb.toString()
}

/**
 * Percent-decodes a URI-fragment value (no leading `#`) back to a JSON Pointer string. `%XX`
 * sequences are collected into a byte buffer and then UTF-8 decoded, so multi-byte codepoints split
 * across `%XX` groups reassemble correctly. Malformed input — a `%` not followed by two hex
 * digits — is rejected with [IllegalArgumentException].
 */
internal fun percentDecodeFragment(encoded: String): String {
  val bytes = mutableListOf<Byte>()
  var i = 0

  while (i < encoded.length) {
    if (encoded[i] == '%') {
      require(i + 2 < encoded.length) {
        "Truncated percent-encoding in fragment at index $i"
      }

      val hi =
        requireNotNull(encoded[i + 1].digitToIntOrNull(HEX_RADIX)) {
          "Invalid percent-encoding in fragment at index ${i + 1}: '${encoded[i + 1]}'"
        }

      val lo =
        requireNotNull(encoded[i + 2].digitToIntOrNull(HEX_RADIX)) {
          "Invalid percent-encoding in fragment at index ${i + 2}: '${encoded[i + 2]}'"
        }

      // Assemble the byte from its two hex nibbles.
      bytes.add(((hi shl HEX_SHIFT_HIGH) or lo).toByte())
      i += PERCENT_ESCAPE_LENGTH
    } else {
      bytes.addAll(encoded[i].toString().encodeToByteArray().toList())
      i++
    }
  }

  return bytes.toByteArray().decodeToString()
}

/**
 * Escapes a [segment] (`~` as `~0`, `/` as `~1`) in accordance with the rules of JSON Pointer.
 *
 * @return the escaped [segment]
 */
internal fun encodeSegment(segment: String): String =
  segment.map { char ->
    when (char) {
      '/' -> "~1"
      '~' -> "~0"
      else -> char
    }
  }.joinToString("")

/**
 * Decodes an escaped [segment] in accordance with the rules of JSON Pointer.
 *
 * @return the decoded [segment]
 */
internal fun decodeSegment(segment: String): String = segment.replace("~1", "/").replace("~0", "~")

/**
 * Parses the non-negative integer prefix (the "i" in a relative pointer). Returns the parsed value
 * and the index where parsing stopped. Enforces JSON-number rules for `non-negative-integer`:
 * digits only, no leading zeros unless the value is exactly `0`. Values that don't fit in an [Int]
 * are rejected.
 */
private fun parseRelativePointerPrefix(rel: String): Pair<Int, Int> {
  var i = 0

  while (i < rel.length && rel[i].isDigit()) {
    i++
  }

  val levelStr = rel.substring(0, i)

  require(!(levelStr.length > 1 && levelStr[0] == '0')) {
    "Relative JSON Pointer prefix must not have leading zeros: '$rel'"
  }

  val levelsUp = requireNotNull(levelStr.toIntOrNull()) {
    "Relative JSON Pointer prefix is too large: '$rel'"
  }

  return Pair(levelsUp, i)
}

/**
 * Parses the optional `index-adjustment` (sign + digits), beginning at [startIdx]. Returns the
 * signed adjustment and the index where parsing stopped. The default `0` is returned when no sign
 * is present. Index-adjustment follows the same non-negative-integer rules as the prefix, except
 * the sign is allowed.
 */
private fun parseRelativePointerSuffix(
  rel: String,
  startIdx: Int,
): Pair<Int, Int> {
  var i = startIdx
  var indexAdj = 0

  if (rel[i] == '+' || rel[i] == '-') {
    val sign = if (rel[i] == '+') 1 else -1

    i++

    require(i < rel.length && rel[i].isDigit()) {
      "Expected digits after index adjustment sign in relative pointer: '$rel'"
    }

    val adjStart = i

    while (i < rel.length && rel[i].isDigit()) {
      i++
    }

    val adjStr = rel.substring(adjStart, i)

    require(!(adjStr.length > 1 && adjStr[0] == '0')) {
      "Index adjustment must not have leading zeros: '$rel'"
    }

    val adjValue = requireNotNull(adjStr.toIntOrNull()) {
      "Index adjustment value is too large: '$rel'"
    }

    indexAdj = sign * adjValue
  }

  return Pair(indexAdj, i)
}

/** Parses a relative-JSON-Pointer string into its four components. */
internal fun parseRelativePointer(rel: String): ParsedRelativePointer {
  require(rel.isNotEmpty()) { "Relative JSON Pointer must not be empty" }
  require(rel[0].isDigit()) {
    "Relative JSON Pointer must start with a non-negative integer, got: '$rel'"
  }

  val (levelsUp, afterPrefix) = parseRelativePointerPrefix(rel)

  // No tail: `0`, `2`, …
  if (afterPrefix >= rel.length) {
    return ParsedRelativePointer(levelsUp, 0, KPointer.ROOT, false)
  }

  // Bare key form: `1#` or `2#`.
  if (rel[afterPrefix] == '#') {
    require(afterPrefix == rel.length - 1) {
      "Unexpected characters after '#' in relative pointer: '$rel'"
    }

    return ParsedRelativePointer(levelsUp, 0, KPointer.ROOT, true)
  }

  val (indexAdj, afterSuffix) = parseRelativePointerSuffix(rel, afterPrefix)

  if (afterSuffix >= rel.length) {
    return ParsedRelativePointer(levelsUp, indexAdj, KPointer.ROOT, false)
  }

  if (rel[afterSuffix] == '#') {
    require(afterSuffix == rel.length - 1) {
      "Unexpected characters after '#' in relative pointer: '$rel'"
    }

    // Combined form: `<level><index-adj>#`
    return ParsedRelativePointer(levelsUp, indexAdj, KPointer.ROOT, true)
  }

  require(rel[afterSuffix] == '/') {
    "Expected '/', '#', or end of string in relative pointer at position $afterSuffix: '$rel'"
  }

  val suffix = KPointer.from(rel.substring(afterSuffix))

  return ParsedRelativePointer(levelsUp, indexAdj, suffix, false)
}
