package com.jalmetro.call.entity

/**
 * One product row as the buy-credits screen shows it: credits, store price, pre-discount price,
 * "N%OFF" text and the two badges.
 */
data class ProductInfo(
    val credits: String,
    val price: String,
    val prePrice: String,
    val discount: String,
    val most_choose: Boolean,
    val discount_status: Boolean
)
