package com.raltalio.app.ui.orders

import kotlin.jvm.internal.Lambda

// Maps an item index to the key of the item at that index.
class CreateOrderScreen7ItemsKey(
  private val key: (Any?) -> Any,
  private val items: List<Any?>,
) : Lambda<Any>(1), Function1<Int, Any> {
  /**
   * Index must be within 0 until items.size, or the list lookup throws.
   */
  public override fun invoke(index: Int): Any = key(items[index])
}
