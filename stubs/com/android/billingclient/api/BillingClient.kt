// Stand-in for the store's in-app billing client (com.android.billingclient.api): the store can't be
// reached here. Product details come from the stand-in's own price list (unknown ids get none).
// A launched purchase answers unpaid (USER_CANCELED, no purchase) unless a test has called
// setNextPurchasePaid(true): then OK with a new Purchase, owned until consumed. Callbacks arrive on
// the main looper.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.security.SecureRandom
import java.util.UUID

/**
 * Answers from lists held in the process instead of the store. Setup always succeeds at once,
 * launchBillingFlow opens no purchase screen, and owned purchases live in one list shared by every
 * client until consumeAsync removes them.
 */
class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    fun startConnection(stateListener: BillingClientStateListener) {
        onMain { stateListener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, responseListener: SkuDetailsResponseListener) {
        val details = params.skus.filter { params.type == SkuType.INAPP && it in PRICES }
            .map { SkuDetails(it, PRICES.getValue(it)) }.toMutableList()
        onMain { responseListener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails?.sku
        if (sku == null || sku !in PRICES) return BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Item unavailable")
        val paid = nextPurchasePaid
        nextPurchasePaid = false
        if (paid) {
            val orderId = "GPA." + (1..20).joinToString("") { random.nextInt(10).toString() }
            val purchase = Purchase(UUID.randomUUID().toString(), orderId, sku)
            synchronized(owned) { owned.add(purchase) }
            onMain { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(purchase)) }
        } else {
            onMain { listener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "Unpaid"), null) }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun consumeAsync(params: ConsumeParams, responseListener: ConsumeResponseListener) {
        val consumed = synchronized(owned) { owned.removeAll { it.purchaseToken == params.purchaseToken } }
        val result = if (consumed) BillingResult(BillingResponseCode.OK)
        else BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned")
        onMain { responseListener.onConsumeResponse(result, params.purchaseToken) }
    }

    /** The owned purchases not yet consumed. */
    fun queryPurchasesAsync(skuType: String, responseListener: PurchasesResponseListener) {
        // skuType is ignored here, so every owned purchase is copied out, while the library
        // returns only purchases of the type asked for.
        val purchases = synchronized(owned) { owned.toMutableList() }
        onMain { responseListener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases) }
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        /**
         * Does nothing here, while in the library it turns on support for pending purchases.
         */
        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener)
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
        const val ITEM_UNAVAILABLE = 4
        const val ERROR = 6
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
    }

    companion object {
        private val PRICES = mapOf(
            "credits_100" to "US$0.99",
            "credits_550" to "US$4.99",
            "credits_1200" to "US$9.99",
            "credits_2500" to "US$19.99"
        )
        private val owned = mutableListOf<Purchase>()
        private val random = SecureRandom()

        @Volatile
        private var nextPurchasePaid = false

        /** For tests only: the next launched purchase is paid (the switch then turns itself off). */
        @JvmStatic
        fun setNextPurchasePaid(paid: Boolean) {
            nextPurchasePaid = paid
        }

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        private fun onMain(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post { block() }
        }
    }
}
