/*
 * Binds a keypad key's digit and letters and makes the whole key clickable. It is open so the
 * in-call keypad binding reuses it unchanged.
 */
package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import com.jalmetro.call.R

/** Binding of recycle_keyboard_item_dial: one key of the dial pad. */
open class RecycleKeyboardItemDialBinding(component: DataBindingComponent?, root: View) :
    SimpleBinding<KeyBoardItemViewModel>(component, root, 0) {
    @JvmField val numberText: TextView = find(R.id.number_text)
    @JvmField val lettersText: TextView = find(R.id.letters_text)

    override fun bind(vm: KeyBoardItemViewModel) {
        numberText.text = vm.number
        lettersText.text = vm.letters
        click(root, vm.onItemClickCommand)
    }
}
