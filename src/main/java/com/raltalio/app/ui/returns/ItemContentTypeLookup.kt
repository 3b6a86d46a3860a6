package com.raltalio.app.ui.returns

/** Concrete `(Int) -> Any?` content-type lookup. */
class ItemContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    /**
     * The index must lie within items. A null content type passes through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
