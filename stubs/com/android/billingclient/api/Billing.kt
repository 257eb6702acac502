// Stand-ins for the billing library's results, products, purchases, parameters and listeners
// (see BillingClient.kt).
package com.android.billingclient.api

/**
 * Plain holders: SkuDetails carries only an id and a price, and Purchase only a token, an order id
 * and one sku. The library builds both from a JSON string (Purchase also from a signature) and
 * reports more, such as a product's title or a purchase's state.
 */
class BillingResult internal constructor(val responseCode: Int, val debugMessage: String = "") {
    override fun toString() = "BillingResult{$responseCode, $debugMessage}"
}

class SkuDetails internal constructor(val sku: String, val price: String)

class Purchase internal constructor(val purchaseToken: String, val orderId: String, sku: String) {
    val skus = arrayListOf(sku)

    override fun toString() = "Purchase{$orderId, $skus}"
}

class SkuDetailsParams private constructor(internal val skus: List<String>, internal val type: String?) {
    class Builder internal constructor() {
        private var skus: List<String> = emptyList()
        private var type: String? = null

        fun setSkusList(skus: List<String>) = apply { this.skus = ArrayList(skus) }

        fun setType(type: String) = apply { this.type = type }

        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(internal val skuDetails: SkuDetails?) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null

        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }

        fun build() = BillingFlowParams(skuDetails)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class ConsumeParams private constructor(internal val purchaseToken: String) {
    class Builder internal constructor() {
        private var purchaseToken = ""

        fun setPurchaseToken(purchaseToken: String) = apply { this.purchaseToken = purchaseToken }

        fun build() = ConsumeParams(purchaseToken)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface ConsumeResponseListener {
    fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: MutableList<Purchase>)
}
