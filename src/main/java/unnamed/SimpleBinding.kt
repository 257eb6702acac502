package unnamed

import android.view.View
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.jalmetro.call.BR
import me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapters
import me.tatarka.bindingcollectionadapter2.ItemBinding

/**
 * Base of the hand-written data bindings (what the databinding compiler would generate). A
 * subclass finds its views in its constructor and shows its view model (BR.viewModel) in bind().
 * Each observable read through the helpers is registered under its own local id, so a change to it
 * marks the binding dirty and binds the views again on the next frame.
 */
abstract class SimpleBinding<VM : Any>(component: DataBindingComponent?, root: View, observables: Int) :
    ViewDataBinding(component, root, observables) {

    protected var vm: VM? = null

    @Volatile
    private var dirty = true

    init {
        // The "layout/<name>_0" tag only served the mapper; the binding itself is kept on the view.
        root.tag = null
        setRootTag(root)
    }

    protected abstract fun bind(vm: VM)

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        if (variableId != BR.viewModel) return false
        @Suppress("UNCHECKED_CAST")
        vm = value as VM?
        invalidateAll()
        return true
    }

    override fun executeBindings() {
        dirty = false
        vm?.let { bind(it) }
    }

    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        dirty = true
        return true
    }

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    override fun hasPendingBindings(): Boolean = dirty

    /** The view with that id in this layout. */
    protected fun <T : View> find(id: Int): T = root.findViewById<T>(id)!!

    protected fun value(id: Int, field: ObservableInt): Int {
        updateRegistration(id, field)
        return field.get()
    }

    protected fun text(id: Int, field: ObservableField<String>, view: TextView) {
        updateRegistration(id, field)
        view.text = field.get()
    }

    protected fun visible(id: Int, field: ObservableInt, view: View) {
        view.visibility = value(id, field)
    }

    /** A string resource formatted with the given values, e.g. "Credits: %1$d". */
    protected fun format(resId: Int, vararg args: Any): String = root.context.getString(resId, *args)

    protected fun click(view: View, command: BindingCommand<*>?) {
        view.setOnClickListener { command?.execute() }
    }

    protected fun <T> list(view: RecyclerView, itemBinding: ItemBinding<in T>, items: List<T>) {
        BindingRecyclerViewAdapters.setAdapter(view, itemBinding, items, null, null, null, null)
    }
}
