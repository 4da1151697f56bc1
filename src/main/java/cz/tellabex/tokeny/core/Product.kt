package cz.tellabex.tokeny.core

/** Product identity: the (source, name) pair. */
internal data class Product(val source: String, val name: String)
