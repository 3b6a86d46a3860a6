/*
 * Renders a customer's balance summary in white text, built from the signed outstanding amount,
 * the customer's credit limit and a caller-supplied overLimit flag. The sign of outstanding picks
 * the heading, and only its magnitude is shown as the amount. When the credit limit is positive, a
 * progress bar and a line below it compare the outstanding amount with that limit. The bar's
 * colour and the final line follow overLimit as passed in, not a comparison made here.
 */
package com.raltalio.app.ui.customers

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.raltalio.app.core.db.Customer
import com.raltalio.app.core.util.formatPaise

@Composable
fun CustomerDetailContent(outstanding: Long, customer: Customer, overLimit: Boolean) { Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                                // A negative outstanding means the customer has paid ahead, so the
                                // label switches and the next amount is negated; for example,
                                // -5000 paise reads "Advance with us" with formatPaise(5000).
                                Text(if (outstanding >= 0) "Outstanding" else "Advance with us", color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.labelMedium)
                                Spacer(Modifier.height(4.dp))
                                Text(formatPaise(if (outstanding >= 0) outstanding else -outstanding), style = MaterialTheme.typography.headlineLarge, color = Color.White)
                                Spacer(Modifier.height(10.dp))
                                // The weight on the credit-limit text lets it take the spare row
                                // width, which keeps the contact name at the far end.
                                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                    Text(
                                        if (customer.creditLimitPaise > 0) "Credit limit ${formatPaise(customer.creditLimitPaise)}" else "No credit line",
                                        style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.82f), modifier = Modifier.weight(1f)
                                    )
                                    // A blank contact name falls back to the customer
                                    // name.
                                    Text(
                                        customer.contactName.takeUnless { it.isBlank() } ?: customer.name,
                                        style = MaterialTheme.typography.labelSmall, color = Color.White.copy(alpha = 0.82f)
                                    )
                                }
                                // This guard also keeps the later division by the limit away from
                                // zero and negative limits.
                                if (customer.creditLimitPaise > 0) {
                                    Spacer(Modifier.height(8.dp))
                                    // Clamping keeps the fill width between empty and full, so an
                                    // advance shows an empty bar and any excess shows a full one;
                                    // 7500 of a 10000 limit fills 0.75.
                                    val frac = (outstanding.toFloat() / customer.creditLimitPaise).coerceIn(0f, 1f)
                                    Box(modifier = Modifier.fillMaxWidth().height(6.dp).clip(CircleShape).background(Color.White.copy(alpha = 0.24f))) {
                                        Box(modifier = Modifier.fillMaxWidth(frac).height(6.dp).clip(CircleShape).background(if (overLimit) Color(0xFFFFC9C9) else Color.White))
                                    }
                                    Spacer(Modifier.height(4.dp))
                                    // Available is floored at zero; with a 10000 limit, 12000
                                    // outstanding and overLimit true, the line reads over by 2000.
                                    Text(
                                        if (overLimit) "Over limit by ${formatPaise(outstanding - customer.creditLimitPaise)}"
                                        else "Available ${formatPaise((customer.creditLimitPaise - outstanding).coerceAtLeast(0L))}",
                                        style = MaterialTheme.typography.labelSmall,
                                        color = Color.White.copy(alpha = 0.85f)
                                    )
                                }
                            } }
