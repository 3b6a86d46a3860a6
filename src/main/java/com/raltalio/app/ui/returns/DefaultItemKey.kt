package com.raltalio.app.ui.returns

/**
 * Yields null for every item, whatever the argument.
 */
val NullItemKey: (Any?) -> Any? = { null }
