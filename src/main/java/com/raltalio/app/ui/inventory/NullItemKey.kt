package com.raltalio.app.ui.inventory

/**
 * Ignores its argument: every item maps to null, so no item gets a distinct key.
 */
object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
