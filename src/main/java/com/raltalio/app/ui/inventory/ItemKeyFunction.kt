/*
 * Adapts a per-item key function to index-based lookup; an index outside items throws.
 */
package com.raltalio.app.ui.inventory

/** Maps an item index to the key of the item at that index. */
class ItemKeyFunction<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
