package com.jalmetro.call.entity

/**
 * Answer of api/invite/info.
 */
data class InviteInfo(
    val invited_user_count: Int = 0,
    val invited_earn_credits: Int = 0,
    val invite_url: String = ""
)
