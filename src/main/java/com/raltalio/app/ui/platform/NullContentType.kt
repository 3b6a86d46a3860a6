package com.raltalio.app.ui.platform

/**
 * Returns null for every item, so all items share one content type.
 */
internal object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? = null
}
