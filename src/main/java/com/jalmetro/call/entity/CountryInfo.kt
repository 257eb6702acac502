package com.jalmetro.call.entity

/**
 * Answer of api/country/list.
 */
data class CountryInfo(val countries: List<CountryAreaCodeRecord> = emptyList())
