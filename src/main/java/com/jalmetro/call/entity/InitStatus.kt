package com.jalmetro.call.entity

/**
 * Answer of api/user/init: 0 new user, 1 known user, 2 device fault.
 */
data class InitStatus(val code: Int = -1)
