package com.raltalio.app.ui.orders

import kotlin.jvm.internal.Lambda

// Default per-item lambda for the items list: yields no value for any item.
object CreateOrderScreen5ItemsDefaultKey : Lambda<Any?>(1),
  Function1<Any?, Any?> {
  /**
   * Ignores its argument, so every item gets the same null result.
   */
  public override fun invoke(it: Any?): Nothing? = null
}
