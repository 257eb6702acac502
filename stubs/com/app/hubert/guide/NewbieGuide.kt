// Small working replacement for the NewbieGuide library (not served here): one guide page laid over
// the screen with one highlighted view (see core/Controller.kt). Labels only name a guide here; the
// caller decides when to show it.
package com.app.hubert.guide

import androidx.fragment.app.Fragment
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage

object NewbieGuide {
    @JvmStatic
    fun with(fragment: Fragment) = Builder(fragment)

    class Builder internal constructor(private val fragment: Fragment) {
        private var page = GuidePage.newInstance()

        fun setLabel(label: String) = this

        /** The replacement shows one page: the one added last. */
        fun addGuidePage(page: GuidePage) = apply { this.page = page }

        fun show() = Controller(fragment.requireActivity(), page).also { it.show() }
    }
}
