// Stand-in for the analytics service (also named EventReporter): no analytics backend here, so
// each event is written to the log (tag "Analytics") with its name and values.
package unnamed

import android.util.Log

/**
 * Each send method writes one debug line: the event name, then its values joined by commas inside
 * braces. For example, sendCallFinishEvent("30", null, "hang") logs call_finish {duration=30,
 * country=null, reason=hang}, and an event with no values, such as rate_popup_expose, ends in {}.
 */
object AnalyticsUtils {

    private fun log(event: String, vararg values: Pair<String, String?>) {
        Log.d("Analytics", event + values.joinToString(prefix = " {", postfix = "}") { "${it.first}=${it.second}" })
    }

    @JvmStatic fun sendPageExposeEvent(page: String?) = log("page_expose", "page" to page)
    @JvmStatic fun sendPushSentEvent(type: String?) = log("push_sent", "type" to type)
    @JvmStatic fun sendCheckInPushSettingEvent(status: String?) = log("checkin_push_setting", "status" to status)
    @JvmStatic fun sendSpinPushSettingEvent(status: String?) = log("spin_push_setting", "status" to status)
    @JvmStatic fun sendRatePopupExposeEvent() = log("rate_popup_expose")
    @JvmStatic fun sendRatePopupSubmitEvent(rate: String?) = log("rate_popup_submit", "rate" to rate)
    @JvmStatic fun sendFeedbackInfoEvent(info: String?) = log("feedback_info", "info" to info)
    @JvmStatic fun sendCallClickEvent(from: String?) = log("call_click", "from" to from)
    @JvmStatic fun sendCallStatusEvent(status: String?) = log("call_status", "status" to status)
    @JvmStatic fun sendCallFinishEvent(duration: String?, country: String?, reason: String?) =
        log("call_finish", "duration" to duration, "country" to country, "reason" to reason)
    @JvmStatic fun sendCreditCheckInClickEvent() = log("credit_checkin_click")
    @JvmStatic fun sendCreditCheckInFinishEvent(credits: String?, day: String?) =
        log("credit_checkin_finish", "credits" to credits, "day" to day)
    @JvmStatic fun sendCreditSpinClickEvent() = log("credit_spin_click")
    @JvmStatic fun sendCreditSpinFinishEvent(credits: String?) = log("credit_spin_finish", "credits" to credits)
    @JvmStatic fun sendCreditRewardClickEvent() = log("credit_reward_click")
    @JvmStatic fun sendCreditRewardFinishEvent(credits: String?) = log("credit_reward_finish", "credits" to credits)
    @JvmStatic fun sendCreditInviteClickEvent() = log("credit_invite_click")
    @JvmStatic fun sendAdShouldDisplayEvent(placement: String?) = log("ad_should_display", "placement" to placement)
    @JvmStatic fun sendAdDisplayEvent(placement: String?) = log("ad_display", "placement" to placement)
    @JvmStatic fun sendAdOnclickEvent(placement: String?) = log("ad_click", "placement" to placement)
}
