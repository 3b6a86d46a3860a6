package com.raltalio.app.ui.platform

/**
 * Maps a position to its item's key. An index outside items throws.
 */
internal class ItemKeyLookup<T>(
    private val key: Function1<T?, Any?>,
    private val items: List<T?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
