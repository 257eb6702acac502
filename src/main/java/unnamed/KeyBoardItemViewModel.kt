package unnamed

import com.jalmetro.call.base.BaseViewModel

/**
 * One key of a dial pad: its digit, its letters, and a click that hands the digit on.
 */
class KeyBoardItemViewModel(
    viewModel: BaseViewModel<*>,
    val number: String,
    val letters: String,
    listener: OnKeyBoardClickListener
) : MultiItemViewModel<BaseViewModel<*>>(viewModel) {

    val onItemClickCommand = BindingCommand<Any> { listener.onKeyBoardClick(number) }
}
