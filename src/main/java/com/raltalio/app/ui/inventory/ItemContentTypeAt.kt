package com.raltalio.app.ui.inventory

/**
 * Bridges `LazyListScope.items(contentType = ...)`: maps an index in [items] to the content
 * type that [contentType] produces for the item at that index.
 */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same index rule as ItemKeyAt; items with equal content types can reuse each other's
     * composition.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
