package com.jalmetro.call.ui2.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View

/**
 * The roulette's segments. Only an uncalled function of CreditsFragment fills it, so it keeps
 * them and draws nothing.
 */
class LotterySpanView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    /** One segment: its label, its icon and its background colour. */
    interface Lottery {
        val text: String
        val icon: Bitmap
        val color: Int
    }

    private var items: List<Lottery> = emptyList()

    fun setLotteries(lotteries: List<Lottery>) {
        items = lotteries
    }
}
