package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent

/** Binding of recycle_keyboard_item_dialing: one key of the in-call keypad, bound as a dial-pad key. */
class RecycleKeyboardItemDialingBinding(component: DataBindingComponent?, root: View) :
    RecycleKeyboardItemDialBinding(component, root)
