package com.jalmetro.call.entity

/**
 * Answer of api/products.
 */
data class CreditProductsType(val code: Int = -1, val data: List<CreditProduct> = emptyList()) {

    data class CreditProduct(
        val store_product_id: String = "",
        /** Replaced by the store's price text when the store knows the product. */
        var price: String = "",
        val off_discount_rate: String = "0",
        val credits: Int = 0,
        val most_choose: Boolean = false,
        val discount_status: Boolean = false
    )
}
