package com.jalmetro.call.entity

/**
 * Answer of api/call/info: the country of a number and its rate in credits per minute.
 */
data class CallInfo(
    val code: Int = -1,
    val country: String = "",
    val country_code: String = "",
    val credits: Int = 0
)
