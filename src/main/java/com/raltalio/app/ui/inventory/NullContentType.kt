/*
 * One shared instance, so every caller passes the same function object.
 */
package com.raltalio.app.ui.inventory

/** Default content type for list items: always null. */
object NullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
