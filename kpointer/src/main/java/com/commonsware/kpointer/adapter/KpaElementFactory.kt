package com.commonsware.kpointer.adapter

/** Identifies the document format that a [KpaElement] adapts. */
public interface KpaElementFactory
