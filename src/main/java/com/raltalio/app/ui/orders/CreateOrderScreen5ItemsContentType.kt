package com.raltalio.app.ui.orders

import kotlin.jvm.internal.Lambda

// Maps an item index to the content type of the item at that index.
class CreateOrderScreen5ItemsContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  /**
   * Index must be within 0 until items.size; a null content type passes through unchanged.
   */
  public override fun invoke(index: Int): Any? = contentType(items[index])
}
