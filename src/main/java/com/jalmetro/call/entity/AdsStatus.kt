package com.jalmetro.call.entity

/**
 * Which ad the credits page is showing.
 */
enum class AdsStatus {
    RouletteAds, CheckInAds, RewardVideoAds
}
