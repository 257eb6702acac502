package com.jalmetro.call.entity

/**
 * Answer of api/token: code "0" on success; token is the encrypted access token.
 */
class TokenInfo(val code: String = "", val token: String = "") {
    override fun toString(): String = "TokenInfo(code=$code)"
}
