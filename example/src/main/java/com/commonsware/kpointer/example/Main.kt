/*
 * Loads a YAML file, adapts it to the KpaElement interfaces and parses a pointer in whichever
 * notation KPointer.from accepts. It then prints that pointer in three notations along with the
 * element it resolves to. With a third argument it applies a relative pointer, and only a Pointer
 * result is resolved again and turned back into a relative pointer toward the start. Any exception
 * in the body ends the process with status 1 through fail.
 */
package com.commonsware.kpointer.example

import com.commonsware.kpointer.KPointer
import com.commonsware.kpointer.RelativePointerResult
import com.commonsware.kpointer.adapter.KpaElement
import com.commonsware.kpointer.adapter.KpaList
import com.commonsware.kpointer.adapter.KpaPrimitive
import com.commonsware.kpointer.adapter.KpaStruct
import com.commonsware.kpointer.yamlkt.toKpaElement
import java.io.File
import kotlin.system.exitProcess
import net.mamoe.yamlkt.Yaml

/**
 * Prints a pointer in each notation, what it finds in a YAML file and, optionally, where a
 * relative pointer leads from it.
 *
 * Usage: `<yaml-file> <pointer> [relative-pointer]`
 */
fun main(args: Array<String>) {
  // Exactly two or three arguments are allowed; fail never returns, so the code below can index
  // args[0] and args[1].
  if (args.size !in 2..3) fail("usage: <yaml-file> <pointer> [relative-pointer]")

  try {
    val document = Yaml.Default.decodeYamlFromString(File(args[0]).readText()).toKpaElement()
    val pointer = KPointer.from(args[1])

    println("JSON Pointer: \"$pointer\"")
    println("URI fragment: ${pointer.toFragment()}")
    try {
      // Not every pointer has a dot form (for example /a.b throws), so the failure is printed
      // inline instead of ending the run.
      println("Dot notation: ${pointer.toDotNotation()}")
    } catch (e: IllegalArgumentException) {
      println("Dot notation: none (${e.message})")
    }
    println("Found: ${describe(find(document, pointer))}")

    if (args.size == 3) {
      // The result may be a Pointer, an Index or a Key; from /foo/1, "0#" gives Index(1) and "1#"
      // gives Key("foo").
      val result = pointer + args[2]
      println("Relative ${args[2]}: $result")
      if (result is RelativePointerResult.Pointer) {
        println("Found there: ${describe(find(document, result.pointer))}")
        // a - b yields the relative pointer leading from a to b, so this one leads from the new
        // place back to pointer.
        println("Back from there: ${result.pointer - pointer}")
      }
    }
  } catch (e: Exception) {
    // Catches file, YAML and pointer parse errors as well as the NoSuchElementException thrown by
    // find.
    fail("error: ${e.message}")
  }
}

/** Walks [pointer]'s segments from [document], one [KPointer.pop] at a time. */
private fun find(document: KpaElement, pointer: KPointer): KpaElement {
  var element = document
  var rest = pointer

  // Each pass consumes one leading segment, so the loop ends once the remainder is ROOT; for
  // /a/b/c, pop gives "a" and /b/c.
  while (!rest.isRoot()) {
    val (segment, next) = rest.pop()
    // A val copy, so that current smart-casts inside the lambda below, which a captured var would
    // not allow.
    val current = element

    element = when (current) {
      is KpaStruct -> current.get(segment)
      is KpaList -> segment.toIntOrNull()?.takeIf { it in 0 until current.size }?.let { current.get(it) }
      else -> null
    } ?: throw NoSuchElementException("\"$pointer\" is not in the document: nothing at '$segment'")
    rest = next
  }

  return element
}

/**
 * Primitives show as written, maps by their keys and lists by their size.
 */
private fun describe(element: KpaElement) = when (element) {
  is KpaPrimitive -> element.renderedString()
  is KpaStruct -> "map with keys ${element.keys}"
  is KpaList -> "list of size ${element.size}"
  else -> element.toString()
}

/**
 * The Nothing return type lets callers treat a call as ending control flow.
 */
private fun fail(message: String): Nothing {
  System.err.println(message)
  exitProcess(1)
}
