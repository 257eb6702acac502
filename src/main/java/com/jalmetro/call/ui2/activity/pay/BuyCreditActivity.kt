/*
 * Shows purchasable credit products in a two-column grid, plus pay result dialogs driven by view
 * model events. The activity passes itself to the view model, asks it for user and product info,
 * and forwards each buy click by its position. Product updates refill the list the adapter holds.
 * Pay events show one of two dialogs that share a layout, dismissing the other one first. Each
 * handled true event is reset to false, and purchases are queried only after all observers are
 * registered.
 */
package com.jalmetro.call.ui2.activity.pay

import android.content.res.Resources
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import com.jalmetro.call.BR
import com.jalmetro.call.R
import com.jalmetro.call.base.BaseActivity
import com.jalmetro.call.entity.ProductInfo
import unnamed.ActivityBuyCreditBinding
import unnamed.CustomDialog
import unnamed.OnBuyClickListener
import unnamed.ProductRecycleAdapter
import unnamed.ViewModelFactory

class BuyCreditActivity() :
    BaseActivity<ActivityBuyCreditBinding, BuyCreditViewModel>(), OnBuyClickListener {

    /**
     * The adapter is given this same list instance, so the list must be updated in place and never
     * reassigned.
     */
    private lateinit var mData: ArrayList<ProductInfo>
    private lateinit var mProductRecycleAdapter: ProductRecycleAdapter

    private lateinit var mGridLayoutManager: GridLayoutManager

    private val payFailDialogClickListener: PayFailDialogClickListener =
        PayFailDialogClickListener()
    private lateinit var mPayFailDialog: CustomDialog

    private val paySuccessDialogClickListener: PaySuccessDialogClickListener =
        PaySuccessDialogClickListener()
    private lateinit var mPaySuccessDialog: CustomDialog

    override fun onBuyClick(position: Int) {
        viewModel.onBuyClick(position)
    }

    override fun initContentView(savedInstanceState: Bundle?): Int {
        return R.layout.activity_buy_credit
    }

    override fun initVariableId(): Int {
        return BR.viewModel
    }

    override fun initViewModel(): BuyCreditViewModel {
        val factory = ViewModelFactory.getInstance(application)
        return ViewModelProviders.of(this, factory)
            .get(BuyCreditViewModel::class.java)
    }

    override fun initViewObservable() {
        // Passed first, before the info fetches and queryPurchases below.
        viewModel.setActivity(this)
        binding.backButton.setOnClickListener {
            finish()
        }
        mData = arrayListOf()
        mProductRecycleAdapter = ProductRecycleAdapter(this, mData, this)
        mGridLayoutManager = GridLayoutManager(this, 2)
        binding.productsList.layoutManager = mGridLayoutManager
        binding.productsList.adapter = mProductRecycleAdapter

        viewModel.obtainCurrentUserInfo()
        viewModel.obtainProductsInfo()

        // The observers below touch both lateinit dialogs, so these calls must run before any
        // observer is registered.
        initPayFailDialog()
        initPaySuccessDialog()

        viewModel.uc.payFailEvent.observe(
            this
        ) { aBoolean: Boolean ->
            if (aBoolean) {
                showPayFailDialog()
                // Reset to false so that a later delivery of the stored value does not show the
                // dialog again.
                viewModel.uc.payFailEvent.value = false
            }
        }

        viewModel.uc.paySuccessEvent.observe(
            this
        ) { aBoolean: Boolean ->
            if (aBoolean) {
                mPayFailDialog.dismiss()
                mPaySuccessDialog.show()
                viewModel.uc.paySuccessEvent.postValue(false)
            }
        }

        viewModel.uc.paySuccessCreditsEvent.observe(this) {
            // Fills the success dialog's texts with the credits count; it does not show the
            // dialog, since paySuccessEvent does that.
            refreshPaySuccessDialog(it)
        }

        viewModel.uc.payDismissDialogEvent.observe(this) {
            if (it) {
                mPaySuccessDialog.dismiss()
                mPayFailDialog.dismiss()
                viewModel.uc.payDismissDialogEvent.postValue(false)
            }
        }

        viewModel.uc.productsInfoUpdateEvent.observe(this) {
            // Clears and refills the shared list, then refreshes the whole grid; an empty update
            // leaves the grid empty.
            mData.clear()
            mData.addAll(it)
            mProductRecycleAdapter.notifyDataSetChanged()
        }

        // Runs last, after every observer is registered.
        viewModel.queryPurchases()
    }

    private fun initPayFailDialog() {
        mPayFailDialog =
            CustomDialog(
                this, R.layout.dialog_pay_fail, intArrayOf(R.id.tv_cancel), false,
                Gravity.CENTER
            )
        mPayFailDialog.setOnDialogItemClickListener(payFailDialogClickListener)
        // Width is three quarters of the full screen width in pixels, with integer division: 1080
        // px gives 810.
        mPayFailDialog.setDialogWidth((Resources.getSystem().displayMetrics.widthPixels) * 3 / 4)
        mPayFailDialog.setIsDismissTouchOut(false)
        mPayFailDialog.setKeyDownForbid(false)
    }

    private fun initPaySuccessDialog() {
        // Uses the same layout as the fail dialog; its texts are set later by
        // refreshPaySuccessDialog.
        mPaySuccessDialog =
            CustomDialog(
                this,
                R.layout.dialog_pay_fail,
                intArrayOf(R.id.tv_cancel),
                false,
                Gravity.CENTER
            )
        mPaySuccessDialog.setOnDialogItemClickListener(paySuccessDialogClickListener)
        mPaySuccessDialog.setDialogWidth((Resources.getSystem().displayMetrics.widthPixels) * 3 / 4)
        mPaySuccessDialog.setIsDismissTouchOut(false)
        mPaySuccessDialog.setKeyDownForbid(false)
    }

    private fun refreshPaySuccessDialog(Credits: Int) {
        // Colors tv_result and sets its text, and formats PushText22 with the credits value into
        // tv_title.
        val tvCancel: TextView = mPaySuccessDialog.findViewById(R.id.tv_result)
        val tvTitle: TextView = mPaySuccessDialog.findViewById(R.id.tv_title)
        tvCancel.setTextColor(ContextCompat.getColor(this, R.color.c_0272FB))
        tvCancel.text = resources.getText(R.string.PushText89)
        tvTitle.text = resources.getString(R.string.PushText22, Credits)
    }

    private fun showPayFailDialog() {
        // Closes the success dialog first so that only the fail dialog is visible, then fills in
        // its texts after showing it.
        mPaySuccessDialog.dismiss()
        mPayFailDialog.show()
        val tvCancel: TextView = mPayFailDialog.findViewById(R.id.tv_result)
        val tvTitle: TextView = mPayFailDialog.findViewById(R.id.tv_title)
        tvCancel.setTextColor(
            ContextCompat.getColor(
                this,
                R.color.c_DD4747
            )
        )
        tvCancel.text = resources.getText(R.string.PushText18)
        tvTitle.text = resources.getText(R.string.PushText20)
    }
}
