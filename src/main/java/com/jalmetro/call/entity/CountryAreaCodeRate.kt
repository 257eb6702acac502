package com.jalmetro.call.entity

/**
 * Answer of api/call/rate: credits per minute for a country.
 */
data class CountryAreaCodeRate(val code: Int = -1, val credits: Int = 0)
