package com.commonsware.kpointer

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toPersistentList

/**
 * Represents a JSON Pointer per RFC 6901.
 *
 * A JSON Pointer is an immutable sequence of string path segments. Instances
 * are parsed from, and serialized to, JSON Pointer strings. Segments are stored
 * in their unescaped form; encoding and escaping are handled by the class.
 *
 * @property segments the list of unescaped path segments
 */
@JvmInline
value class KPointer private constructor(private val segments: ImmutableList<String>) {

    /** @return `true` if this pointer refers to the root of the document */
    fun isRoot() = segments.isEmpty()

    /** @return the depth of this pointer, i.e. the number of path segments */
    fun getDepth() = segments.size

    /**
     * @return a [KPointer] representing the parent pointer. Parent of a root-level
     * pointer is the root. Raises an error if the pointer represents the root.
     */
    fun getParent() = when {
        isRoot() -> error("Root pointer has no parent")
        // Returns the shared ROOT instead of building an empty sublist.
        segments.size == 1 -> ROOT
        else -> KPointer(segments.subList(0, segments.size - 1))
    }

    /**
     * @param index segment index
     * @return the unescaped segment label at the given index
     */
    operator fun get(index: Int): String = segments[index]

    @Deprecated("Renamed to get(index)", ReplaceWith("get(index)"))
    fun getSegment(index: Int): String = get(index)

    /**
     * Joins another KPointer onto this one.
     *
     * A root pointer is a JSON Pointer with no path segments.
     *
     * @param other the relative pointer to append
     * @return a new pointer equal to the current pointer followed by [other]
     */
    operator fun plus(other: KPointer) = KPointer((segments + other.segments).toPersistentList())

    /**
     * Applies a relative pointer pattern to this pointer.
     *
     * The pattern can move up a number of levels, adjust the last index, and
     * either append a suffix pointer or, with a `#` suffix, yield the last
     * key or index.
     */
    operator fun plus(other: String): RelativePointerResult {
        val parsed = parseRelativePointer(other)

        // Going up more levels than there are segments has no target, so it is rejected before
        // subList would fail.
        if (parsed.levelsUp > getDepth()) {
            throw IllegalArgumentException(
                "Cannot navigate ${parsed.levelsUp} levels up from a pointer " +
                        "of depth ${getDepth()}"
            )
        }

        // Keeps the first depth minus levelsUp segments; levelsUp equal to the depth yields the
        // root.
        val afterTraversal =
            KPointer(segments.subList(0, getDepth() - parsed.levelsUp).toPersistentList())

        val afterAdjustment =
            if (parsed.indexAdjustment != 0) {
                if (afterTraversal.isRoot())
                    throw IllegalArgumentException(
                        "Cannot apply index adjustment to the root pointer"
                    )
                // Only the last segment after traversal is adjusted; segments that do not parse as
                // an Int are rejected.
                val lastSeg = afterTraversal[afterTraversal.getDepth() - 1]
                val idx = lastSeg.toIntOrNull()
                    ?: throw IllegalArgumentException(
                        "Index adjustment requires an integer segment, got: '$lastSeg'"
                    )
                // Integer addition is unchecked, so a very large segment plus a positive
                // adjustment can wrap to a negative value and is then rejected below.
                val newIdx = idx + parsed.indexAdjustment
                if (newIdx < 0) {
                    throw IllegalArgumentException(
                        "Index adjustment would result in negative index: $newIdx"
                    )
                }
                // Replaces the last segment with the adjusted index, e.g. /a/3 with adjustment -1
                // becomes /a/2.
                afterTraversal.getParent() + KPointer(persistentListOf(newIdx.toString()))
            } else {
                afterTraversal
            }

        // With the '#' suffix the result is the last key or index, not a pointer.
        return if (parsed.isKey) {
            if (afterAdjustment.isRoot()) {
                throw IllegalArgumentException(
                    "Cannot use '#' suffix when resolved pointer is root"
                )
            }
            val lastSeg = afterAdjustment[afterAdjustment.getDepth() - 1]
            val idx = lastSeg.toIntOrNull()

            // A non-negative integer segment is reported as an array index; anything else,
            // including "-1", is reported as an object key.
            if (idx != null && idx >= 0) {
                RelativePointerResult.Index(idx)
            } else {
                RelativePointerResult.Key(lastSeg)
            }
        } else {
            // Without '#', the parsed suffix is appended to the adjusted pointer.
            RelativePointerResult.Pointer(afterAdjustment + parsed.suffix)
        }
    }

    /**
     * Computes the relative pointer
     * @param other an absolute pointer to make relative to the current path
     */
    operator fun minus(other: KPointer): String {
        // find how many leading segments both pointers share in common
        var commonLength = 0
        val minDepth = minOf(getDepth(), other.getDepth())
        while (commonLength < minDepth && get(commonLength) == other.get(commonLength)) {
            commonLength++
        }

        // number of levels to go up from this pointer to the shared prefix
        val levelsUp = getDepth() - commonLength
        // Segments of other past the shared prefix, e.g. this=/a/b/c, other=/a/x gives
        // commonLength 1, levelsUp 2 and result "2/x".
        val remaining = other.segments.drop(commonLength)

        // When other is this pointer or one of its ancestors, only the level count is emitted,
        // e.g. /a/b minus /a gives "1".
        return if (remaining.isEmpty()) {
            levelsUp.toString()
        } else {
            "${levelsUp}/${remaining.joinToString("/") { encodeSegment(it) }}"
        }
    }

    /** @return the JSON Pointer serialized as an escaped string */
    override fun toString() = when {
        // The root serializes to the empty string, which fromKPointer reads back as ROOT.
        segments.isEmpty() -> ""
        else -> "/" + segments.joinToString("/") { encodeSegment(it) }
    }

    /**
     * @return the JSON pointer transformed into a URI fragment with
     * percent-encoded special characters
     */
    fun toFragment() = "#" + percentEncodeFragment(toString())


    /**
     * Converts the pointer to dot notation.
     *
     * The unescaped segments are joined by `.`. The root pointer maps to `.`.
     *
     * @return the dot notation representation of this pointer
     * @throws IllegalArgumentException if a segment contains `.`
     */
    fun toDotNotation() = when {
        // Root maps to "." so that fromDotNotation reads it back as the root.
        isRoot() -> "."
        // A '.' inside a segment would be read back as a separator, so such pointers cannot
        // round-trip.
        segments.any { it.contains('.') } -> {
            throw IllegalArgumentException(
                "Cannot represent JSON Pointer as dot notation: a segment contains '.'"
            )
        }
        else -> segments.joinToString(separator = ".")
    }

    /**
     * Removes the first segment and returns it together with the rest.
     *
     * @return a pair of `(segment, restPointer)` where `segment` is the
     * first segment label and `restPointer` is the pointer to the
     * remaining segments. Raises an error if this pointer is the root.
     */
    fun pop(): Pair<String, KPointer> = when {
        segments.isEmpty() -> error("cannot pop from the root KPointer")
        // A single segment leaves ROOT as the rest.
        segments.size == 1 -> segments.first() to ROOT
        else -> segments.first() to KPointer(segments.drop(1).toPersistentList())
    }

    companion object {
        /** a JSON Pointer for accessing the root of a document */
        val ROOT = KPointer(persistentListOf())

        /**
         * Parses the input path into a [KPointer].
         *
         * @param path a URI fragment identifier (starting with `#`),
         * a JSON Pointer (starting with `/`), or a dot notation path
         * @return a [KPointer] instance
         */
        fun from(path: String) = when {
            // Checked in this order, so a path starting with neither '/' nor '#', including "", is
            // read as dot notation.
            path.startsWith("/") -> fromKPointer(path)
            path.startsWith("#") -> fromFragment(path)
            else -> fromDotNotation(path)
        }

        /**
         * Creates a [KPointer] from a JSON Pointer string.
         *
         * An empty string represents the root.
         *
         * @param path an escaped JSON Pointer (per RFC 6901)
         * @return a [KPointer] instance
         * @throws IllegalArgumentException if [path] is non-empty and does not start with `/`
         */
        fun fromKPointer(path: String): KPointer {
            if (path.isEmpty()) return ROOT
            require(path.startsWith("/")) {
                "JSON Pointers must be the empty string or start with '/'"
            }

            // Dropping the leading '/' before splitting means "/" yields one empty segment and
            // "/a/" ends with an empty segment; empty segments are valid keys here.
            val segments = path.substring(1).split('/')
            // Each segment is unescaped after splitting, so an escaped '/' inside a segment does
            // not split it.
            return KPointer(segments.map { decodeSegment(it) }.toPersistentList())
        }

        /**
         * Creates a KPointer from dot notation.
         *
         * Segments are separated by `.`, with an optional leading `.`.
         * A path made only of dots (or empty) represents the root.
         *
         * @param path a dot notation pointer (e.g. `foo.bar.123` or `.foo.bar.123`)
         * @return a KPointer instance
         * @throws IllegalArgumentException if the path has empty segments
         */
        fun fromDotNotation(path: String): KPointer {
            // Also true for an empty string, since all() holds on no characters; so "", "." and
            // ".." all give the root.
            if (path.all { it == '.' }) return ROOT

            // Only one leading '.' is stripped, so "..a" leaves ".a" and fails the empty-segment
            // check.
            val p = if (path.startsWith(".")) path.substring(1) else path

            val segments = p.split('.')

            // Dot notation cannot express empty keys, unlike fromKPointer.
            require(segments.none { s -> s.isEmpty() }) {
                "Dot pointer must not contain empty segments: '$path'"
            }

            return KPointer(segments.toPersistentList())
        }

        /**
         * Converts a URI fragment identifier, as defined in RFC 6901,
         * into a [KPointer].
         *
         * @param fragment a URI fragment identifier starting with `#`,
         * followed by a percent-encoded JSON Pointer
         * @return a [KPointer] instance
         * @throws IllegalArgumentException if [fragment] does not start with `#`
         */
        fun fromFragment(fragment: String): KPointer {
            require(fragment.startsWith("#")) { "URI fragment must start with '#', got: $fragment" }

            // percent-decode first, then parse the result as a JSON Pointer
            val decoded = percentDecodeFragment(fragment.substring(1))
            // Percent-decoding runs before pointer parsing, so a percent-encoded '/' acts as a
            // separator.
            return fromKPointer(decoded)
        }
    }
}
