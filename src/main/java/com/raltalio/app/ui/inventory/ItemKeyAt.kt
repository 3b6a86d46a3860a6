package com.raltalio.app.ui.inventory

/**
 * Bridges `LazyListScope.items(key = ...)`: maps an index in [items] to the key that [key]
 * produces for the item at that index.
 */
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must lie within items, or the lookup throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
