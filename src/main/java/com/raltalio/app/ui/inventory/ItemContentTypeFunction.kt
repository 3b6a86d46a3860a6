/*
 * Returns the content type of the item at an index, which may be null; the index must lie within
 * items.
 */
package com.raltalio.app.ui.inventory

class ItemContentTypeFunction<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
