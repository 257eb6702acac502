// Replacement for NewbieGuide's OnLayoutInflatedListener (see NewbieGuide.kt): called with the guide
// page's inflated layout and the controller that can remove it.
package com.app.hubert.guide.listener

import android.view.View
import com.app.hubert.guide.core.Controller

interface OnLayoutInflatedListener {
    fun onLayoutInflated(view: View, controller: Controller?)
}
