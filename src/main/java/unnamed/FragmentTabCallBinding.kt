/*
 * Holds the call tab's one RecyclerView, lays it out as a vertical list in init, and in bind hands
 * it CallViewModel's item binding and items. No indexed value is bound, hence the count of 0.
 */
package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmetro.call.R
import com.jalmetro.call.ui2.fragment.call.CallViewModel

/** Binding of fragment_tab_call: the list of call records. */
class FragmentTabCallBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<CallViewModel>(component, root, 0) {
    @JvmField val recyclerView: RecyclerView = find(R.id.recycler_view)

    init {
        recyclerView.layoutManager = LinearLayoutManager(root.context)
    }

    override fun bind(vm: CallViewModel) {
        list(recyclerView, vm.itemBinding, vm.items)
    }
}
