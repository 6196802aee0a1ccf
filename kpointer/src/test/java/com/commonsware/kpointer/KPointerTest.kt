/*
 * Checks KPointer parsing in JSON Pointer, fragment and dot notations, serialization and round
 * trips, segment walking, joining, and relative pointers in both directions. segmentsOf rebuilds
 * the decoded segments by index, so assertions compare segments rather than escaped strings.
 * fooOne, /foo/1, is the base for every relative pointer case.
 */
package com.commonsware.kpointer

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KPointerTest {
  private fun segmentsOf(pointer: KPointer) = (0 until pointer.getDepth()).map { pointer[it] }

  private val fooOne = KPointer.from("/foo/1")

  @Test
  fun parsesEachNotationAndRejectsBadInput() {
    // ~1 decodes to / and ~0 decodes to ~ inside a segment.
    assertEquals(listOf("a/b", "c~d"), segmentsOf(KPointer.from("/a~1b/c~0d")))
    // A leading # selects fragment form, whose segments are percent-decoded.
    assertEquals(listOf("a b", "é"), segmentsOf(KPointer.from("#/a%20b/%C3%A9")))
    // Input with neither a leading slash nor a # is read as dot notation.
    assertEquals(listOf("foo", "bar", "0"), segmentsOf(KPointer.from("foo.bar.0")))
    assertEquals(KPointer.ROOT, KPointer.from(""))

    // Each notation-specific parser rejects input that lacks its own form, such as a missing
    // slash, an empty dot segment or a missing #.
    assertFailsWith<IllegalArgumentException> { KPointer.fromKPointer("a") }
    assertFailsWith<IllegalArgumentException> { KPointer.fromDotNotation("a..b") }
    assertFailsWith<IllegalArgumentException> { KPointer.fromFragment("x") }
  }

  @Test
  fun serializesAndRoundTrips() {
    val pointer = KPointer.from("/a b/é/c~1d/e~0f")
    assertEquals("/a b/é/c~1d/e~0f", pointer.toString())
    // The fragment percent-encodes the space and é but keeps the ~ escapes as they are.
    assertEquals("#/a%20b/%C3%A9/c~1d/e~0f", pointer.toFragment())
    assertEquals(pointer, KPointer.from(pointer.toString()))
    assertEquals(pointer, KPointer.from(pointer.toFragment()))

    val dotted = KPointer.from("/foo/bar/0")
    assertEquals("foo.bar.0", dotted.toDotNotation())
    assertEquals(dotted, KPointer.from(dotted.toDotNotation()))

    // The root's form in every notation must parse back to ROOT.
    for (root in listOf(KPointer.ROOT.toString(), KPointer.ROOT.toFragment(), KPointer.ROOT.toDotNotation())) {
      assertEquals(KPointer.ROOT, KPointer.from(root))
    }
    assertEquals(".", KPointer.ROOT.toDotNotation())
    // A segment that contains a dot has no dot-notation form.
    assertFailsWith<IllegalArgumentException> { KPointer.from("/a.b").toDotNotation() }
  }

  @Test
  fun walksSegments() {
    val pointer = KPointer.from("/a/b/c")
    assertFalse(pointer.isRoot())
    assertTrue(KPointer.ROOT.isRoot())
    assertEquals(3, pointer.getDepth())
    assertEquals("b", pointer[1])
    assertEquals(KPointer.from("/a/b"), pointer.getParent())
    assertEquals(KPointer.ROOT, KPointer.from("/a").getParent())
    // pop splits off the first segment, and popping the last one leaves ROOT.
    assertEquals("a" to KPointer.from("/b/c"), pointer.pop())
    assertEquals("c" to KPointer.ROOT, KPointer.from("/c").pop())

    // ROOT has neither a parent nor a segment to pop, and both report IllegalStateException.
    assertFailsWith<IllegalStateException> { KPointer.ROOT.getParent() }
    assertFailsWith<IllegalStateException> { KPointer.ROOT.pop() }
  }

  @Test
  fun joinsPointers() {
    // Joining appends the right pointer's segments, and ROOT adds none.
    assertEquals(KPointer.from("/a/b/c"), KPointer.from("/a") + KPointer.from("/b/c"))
    assertEquals(KPointer.from("/a"), KPointer.from("/a") + KPointer.ROOT)
  }

  @Test
  fun appliesRelativePointers() {
    assertEquals(RelativePointerResult.Pointer(fooOne), fooOne + "0")
    // The leading number climbs that many levels before the rest is appended: /foo/1 up one level
    // is /foo, plus /0.
    assertEquals(RelativePointerResult.Pointer(KPointer.from("/foo/0")), fooOne + "1/0")
    // An index adjustment changes the last segment: 1 - 1 = 0.
    assertEquals(RelativePointerResult.Pointer(KPointer.from("/foo/0")), fooOne + "0-1")
    assertEquals(
      RelativePointerResult.Pointer(KPointer.from("/highly/nested/objects")),
      fooOne + "2/highly/nested/objects",
    )
    // # asks for the last segment after climbing: 0 levels leaves index 1, and 1 level leaves key
    // "foo".
    assertEquals(RelativePointerResult.Index(1), fooOne + "0#")
    assertEquals(RelativePointerResult.Key("foo"), fooOne + "1#")
  }

  @Test
  fun rejectsBadRelativePointers() {
    // empty, leading zero, sign with no digits, text after '#', past the root, adjustment on the
    // root, adjustment of a non-integer segment, negative index, '#' on the root
    for (relative in listOf("", "01", "0+", "0#x", "3", "2+1", "1+1", "0-2", "2#")) {
      // The relative string is the assertion message, so a failure names its case.
      assertFailsWith<IllegalArgumentException>(relative) { fooOne + relative }
    }
  }

  @Test
  fun computesRelativePointers() {
    val from = KPointer.from("/a/b/c")
    val to = KPointer.from("/a/x")
    // From /a/b/c to /a/x the shared prefix is /a, so the path climbs 2 levels and appends x.
    assertEquals("2/x", from - to)
    assertEquals("1", KPointer.from("/a/b") - KPointer.from("/a"))
    // Applying the computed relative pointer must land back on the target.
    assertEquals(RelativePointerResult.Pointer(to), from + (from - to))
  }

  @Test
  fun rejectsMalformedPercentEncoding() {
    // Both a truncated escape and non-hex digits are rejected.
    assertFailsWith<IllegalArgumentException> { KPointer.fromFragment("#/a%4") }
    assertFailsWith<IllegalArgumentException> { KPointer.fromFragment("#/a%zz") }
  }
}
