/*
 * Converts each enum column to and from its constant name as text for Room. Writing stores the
 * name. Reading keeps null as null and maps any text that names no constant to a fixed fallback
 * instead of throwing, so rows with unknown values still load.
 */
package com.raltalio.app.core.db

import androidx.room.TypeConverter
import com.raltalio.app.core.model.LedgerType
import com.raltalio.app.core.model.MovementType
import com.raltalio.app.core.model.OrderStatus
import com.raltalio.app.core.model.PaymentMode
import com.raltalio.app.core.model.ReturnReason
import com.raltalio.app.core.model.ReturnSettlement
import com.raltalio.app.core.model.SubscriptionStatus
import com.raltalio.app.core.model.TenantStatus
import com.raltalio.app.core.model.UserRole

class Converters {
    private inline fun <reified T : Enum<T>> parse(value: String?, fallback: T): T? =
        value?.let { runCatching { enumValueOf<T>(it) }.getOrElse { fallback } }

    @TypeConverter fun roleToString(v: UserRole?): String? = v?.name
    /**
     * Unknown role text reads as SALES. The stored text stays as it is until that row is saved
     * again.
     */
    @TypeConverter fun stringToRole(v: String?): UserRole? = v?.let { runCatching { UserRole.valueOf(it) }.getOrElse { UserRole.SALES } }

    @TypeConverter fun tenantStatusToString(v: TenantStatus?): String? = v?.name
    @TypeConverter fun stringToTenantStatus(v: String?): TenantStatus? = v?.let {
        // Unknown tenant status text reads as SUSPENDED.
        runCatching { TenantStatus.valueOf(it) }.getOrElse { TenantStatus.SUSPENDED }
    }

    @TypeConverter fun orderStatusToString(v: OrderStatus?): String? = v?.name
    @TypeConverter
    fun stringToOrderStatus(v: String?): OrderStatus? =
        v?.let { runCatching { OrderStatus.valueOf(it) }.getOrElse { OrderStatus.DRAFT } }

    @TypeConverter fun paymentModeToString(v: PaymentMode?): String? = v?.name
    /**
     * The text "UPI" is matched before parsing and reads as BKASH, so a row holding "UPI" is
     * stored as "BKASH" once it is saved again. Other unknown text reads as CREDIT.
     */
    @TypeConverter fun stringToPaymentMode(v: String?): PaymentMode? = when (v) {
        "UPI" -> PaymentMode.BKASH
        else -> v?.let { runCatching { PaymentMode.valueOf(it) }.getOrElse { PaymentMode.CREDIT } }
    }

    @TypeConverter fun movementTypeToString(v: MovementType?): String? = v?.name
    /**
     * Movement and ledger types both fall back to their own ADJUSTMENT constant.
     */
    @TypeConverter fun stringToMovementType(v: String?): MovementType? = v?.let { runCatching { MovementType.valueOf(it) }.getOrElse { MovementType.ADJUSTMENT } }

    @TypeConverter fun ledgerTypeToString(v: LedgerType?): String? = v?.name
    @TypeConverter fun stringToLedgerType(v: String?): LedgerType? = v?.let { runCatching { LedgerType.valueOf(it) }.getOrElse { LedgerType.ADJUSTMENT } }

    @TypeConverter fun subscriptionStatusToString(v: SubscriptionStatus?): String? = v?.name
    @TypeConverter fun stringToSubscriptionStatus(v: String?): SubscriptionStatus? =
        v?.let { runCatching { SubscriptionStatus.valueOf(it) }.getOrElse { SubscriptionStatus.ACTIVE } }

    @TypeConverter fun returnReasonToString(v: ReturnReason?): String? = v?.name
    @TypeConverter fun stringToReturnReason(v: String?): ReturnReason? =
        v?.let { runCatching { ReturnReason.valueOf(it) }.getOrElse { ReturnReason.OTHER } }

    @TypeConverter fun returnSettlementToString(v: ReturnSettlement?): String? = v?.name
    @TypeConverter fun stringToReturnSettlement(v: String?): ReturnSettlement? =
        v?.let { runCatching { ReturnSettlement.valueOf(it) }.getOrElse { ReturnSettlement.ACCOUNT_CREDIT } }
}
