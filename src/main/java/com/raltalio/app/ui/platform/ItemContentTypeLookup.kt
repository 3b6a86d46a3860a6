package com.raltalio.app.ui.platform

/**
 * Maps a position to its item's content type. An index outside items throws.
 */
internal class ItemContentTypeLookup<T>(
    private val contentType: Function1<T?, Any?>,
    private val items: List<T?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
