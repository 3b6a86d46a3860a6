/*
 * A no-argument callback that stores the chosen customer's id in shared Compose state and hides
 * the customer list.
 */
package com.raltalio.app.ui.orders

import androidx.compose.runtime.MutableState
import com.raltalio.app.core.model.CustomerBalance

// Picks the customer and closes the customer list.
internal class SelectCustomerAction(
  private val customer: CustomerBalance,
  private val customerId: MutableState<String>,
  private val showCustomers: MutableState<Boolean>,
) : Function0<Unit> {
  /**
   * Each call rewrites both states, so repeated calls leave the same values.
   */
  public override fun invoke(): Unit {
    customerId.value = customer.customerId
    showCustomers.value = false
  }
}
