package unnamed

import android.graphics.Bitmap
import com.jalmetro.call.ui2.widget.LotterySpanView

/** One roulette segment for LotterySpanView. */
class LotteryItem(
    override val text: String,
    override val icon: Bitmap,
    override val color: Int
) : LotterySpanView.Lottery
