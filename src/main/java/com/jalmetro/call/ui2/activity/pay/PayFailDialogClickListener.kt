/*
 * Dismisses the dialog it is given when the clicked view is tv_cancel; a null view or any other
 * view is ignored.
 */
package com.jalmetro.call.ui2.activity.pay

import android.view.View
import com.jalmetro.call.R
import unnamed.CustomDialog

class PayFailDialogClickListener() :
    CustomDialog.OnDialogItemClickListener {


    override fun onCustomDialogItemClick(dialog: CustomDialog?, view: View?) {
        when (view?.id) {
            R.id.tv_cancel -> {
                dialog?.dismiss()
            }
        }
    }
}
