/*
 * Base for fragments that inflate a data-binding layout and attach a view model. onCreateView
 * inflates the layout id returned by initContentView. onViewCreated then builds the view model,
 * sets it as the binding variable and adds it as a lifecycle observer. It also forwards the view
 * model's startActivityEvent to startActivity, runs the initData and initViewObservable hooks, and
 * registers the view model on the bus. onDestroyView unregisters the view model from that bus.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.jalmetro.call.base.BaseViewModel

/**
 * Page base, as BaseActivity for a fragment.
 */
abstract class BaseFragment<V : ViewDataBinding, VM : BaseViewModel<*>> : Fragment() {

    lateinit var binding: V
    lateinit var viewModel: VM

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, initContentView(inflater, container, savedInstanceState), container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // viewModel is set only here. Reading it in initContentView, or at any point before
        // onViewCreated, throws UninitializedPropertyAccessException.
        viewModel = initViewModel()
        binding.setVariable(initVariableId(), viewModel)
        binding.lifecycleOwner = viewLifecycleOwner
        lifecycle.addObserver(viewModel)
        viewModel.startActivityEvent.observe(viewLifecycleOwner) { startActivity(it) }
        initData()
        initViewObservable()
        viewModel.registerRxBus()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(viewModel)
    }

    fun startActivity(clz: Class<*>) {
        startActivity(Intent(requireContext(), clz))
    }

    fun getLifecycleActivity(): FragmentActivity? = activity

    abstract fun initContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): Int

    abstract fun initVariableId(): Int

    abstract fun initViewModel(): VM

    open fun initData() {
    }

    open fun initViewObservable() {
    }
}
