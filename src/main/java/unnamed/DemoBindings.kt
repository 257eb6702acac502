/*
 * Gives each demo layout a binding class whose methods all do nothing. No variable is accepted, no
 * binding runs and no field change is reported. The 19 classes differ only in name. Each passes
 * its component and root to DemoLayoutBinding, which gives ViewDataBinding a local field count of
 * 0.
 */
package unnamed

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * Bindings of the demo layouts that only DataBinderMapperImpl names (no screen shows them): each
 * binds no variable and no view.
 */
abstract class DemoLayoutBinding(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 0) {
    /**
     * Returning false tells the data-binding caller that no variable with that id exists, so
     * setVariable on these layouts never stores a value.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean = false
    override fun executeBindings() {}
    /**
     * With zero local fields there is nothing to observe, so no field change ever asks for a
     * rebind.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean = false
    override fun invalidateAll() {}
    /**
     * invalidateAll is empty, so nothing ever marks a binding as pending, which matches this
     * constant false.
     */
    override fun hasPendingBindings(): Boolean = false
}

/**
 * Each class below adds nothing to DemoLayoutBinding, so the classes can be told apart only by
 * their type.
 */
class ActivityDemoBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class ActivityLoginBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class ActivityTabBarBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentBasePagerBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentDetailBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentFormBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentMultiRvBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentNetworkBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentTabBar1Binding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentTabBar2Binding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentTabBar3Binding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentTabBar4Binding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class FragmentViewpagerBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class ItemMultiHeadBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class ItemMultiRvLeftBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class ItemMultiRvRightBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class ItemNetworkBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class ItemViewpagerBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
class LayoutToolbarBinding(component: DataBindingComponent?, root: View) : DemoLayoutBinding(component, root)
