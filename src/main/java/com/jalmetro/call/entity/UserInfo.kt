/*
 * Holds a server reply as a numeric code, a message and a Result of the user's check-in, roulette,
 * reward and credit counters, most of them paired with a maximum. Both classes have only a full
 * constructor and mutable properties. Their toString methods render every field for logging.
 */
package com.jalmetro.call.entity

import java.util.Arrays

class UserInfo {

    var code: Int = 0
    var msg: String = ""
    /**
     * Has no default value, so it can only be given through the constructor; total_checkin_array
     * below follows the same rule.
     */
    var result: Result

    constructor(code: Int, msg: String, result: Result) {
        this.code = code
        this.msg = msg
        this.result = result
    }

    override fun toString(): String {
        return "UserInfo(code=$code, msg='$msg', result=$result)"
    }

    /**
     * Nested, not inner, so a Result can be created before the UserInfo that holds it.
     */
    class Result {
        var checkin_count: Int = 0
        var roulette_count: Int = 0
        var rewards_count: Int = 0
        var credits: Int = 0
        var daily_earn_credits: Int = 0
        var max_roulette_count: Int = 0
        var max_rewards_count: Int = 0
        var max_checkin_count: Int = 0
        var today_checkin: Boolean = false
        var total_checkin_array: IntArray
        var invited_one_credits: Int = 0

        constructor(checkin_count: Int, roulette_count: Int, rewards_count: Int, credits: Int, daily_earn_credits: Int, max_roulette_count: Int, max_rewards_count: Int, max_checkin_count: Int, today_checkin: Boolean, total_checkin_array: IntArray, invited_one_credits: Int) {
            this.checkin_count = checkin_count
            this.roulette_count = roulette_count
            this.rewards_count = rewards_count
            this.credits = credits
            this.daily_earn_credits = daily_earn_credits
            this.max_roulette_count = max_roulette_count
            this.max_rewards_count = max_rewards_count
            this.max_checkin_count = max_checkin_count
            this.today_checkin = today_checkin
            // Keeps the caller's array itself rather than a copy, so later writes to that array
            // show up here.
            this.total_checkin_array = total_checkin_array
            this.invited_one_credits = invited_one_credits
        }

        override fun toString(): String {
            // Arrays.toString prints the array's elements; plain string interpolation of an
            // IntArray would print only its identity.
            return "Result(checkin_count=$checkin_count, roulette_count=$roulette_count, rewards_count=$rewards_count, credits=$credits, daily_earn_credits=$daily_earn_credits, max_roulette_count=$max_roulette_count, max_rewards_count=$max_rewards_count, max_checkin_count=$max_checkin_count, today_checkin=$today_checkin, total_checkin_array=${Arrays.toString(total_checkin_array)},invited_one_credits=$invited_one_credits)"
        }
    }
}
