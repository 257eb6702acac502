package com.jalmetro.call.entity

/**
 * A country as the dial pad shows it: iso code, name, flag drawable, phone code, first letter.
 */
data class CountryCode(
    val iso: String?,
    val countryName: String,
    val icon: Int?,
    val phoneCode: Int,
    val firstLetter: Char
)
