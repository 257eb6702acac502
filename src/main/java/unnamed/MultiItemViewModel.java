package unnamed;

import com.jalmetro.call.base.BaseViewModel;

/**
 * A list item's view model; its type picks the item's layout.
 */
@SuppressWarnings("rawtypes")
public class MultiItemViewModel<VM extends BaseViewModel> {
    protected VM viewModel;
    protected Object multiType;

    public MultiItemViewModel(VM viewModel) {
        this.viewModel = viewModel;
    }

    public Object getItemType() {
        return multiType;
    }

    public void multiItemType(Object multiType) {
        this.multiType = multiType;
    }
}
