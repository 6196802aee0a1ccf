package com.commonsware.kpointer.yamlkt

import com.commonsware.kpointer.adapter.KpaElementFactory

/** The factory of elements adapted from yamlkt. */
internal object YamlElementFactory : KpaElementFactory
