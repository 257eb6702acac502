package unnamed

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.RecyclerView
import com.jalmetro.call.R
import com.jalmetro.call.ui2.activity.pay.BuyCreditViewModel

/** Binding of activity_buy_credit: balance, the products list and the loading indicator. */
class ActivityBuyCreditBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<BuyCreditViewModel>(component, root, 3) {
    /** The back button. */
    @JvmField val backButton: ImageView = find(R.id.back_button)
    /** The products list; the screen gives it its adapter. */
    @JvmField val productsList: RecyclerView = find(R.id.products_list)
    @JvmField val currentCreditsText: TextView = find(R.id.current_credits_text)
    @JvmField val loadingView: ProgressBar = find(R.id.loading_view)

    override fun bind(vm: BuyCreditViewModel) {
        currentCreditsText.text = format(R.string.layout_current_credits, value(0, vm.currentCredits))
        visible(1, vm.productsStatus, productsList)
        visible(2, vm.loadingStatus, loadingView)
    }
}
