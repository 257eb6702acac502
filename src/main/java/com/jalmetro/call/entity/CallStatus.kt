package com.jalmetro.call.entity

/**
 * Answer of api/call/status: code "0" when the call is known; answered once it is connected.
 */
data class CallStatus(val code: String = "", val answered: Boolean = false)
