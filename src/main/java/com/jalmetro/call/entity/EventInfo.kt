package com.jalmetro.call.entity

/**
 * Answer of api/event.
 */
data class EventInfo(val code: Int = -1, val credits: Int = 0, val event_id: Int = -1)
