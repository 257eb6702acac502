// Replacement for NewbieGuide's GuidePage, HighLight and HighlightOptions (see NewbieGuide.kt): the
// page's layout, its highlighted view (shape, corner radius, padding, click options), and whether a
// tap elsewhere closes the guide.
package com.app.hubert.guide.model

import android.view.View
import com.app.hubert.guide.listener.OnLayoutInflatedListener

class GuidePage private constructor() {
    internal var highLightView: View? = null
    internal var shape = HighLight.Shape.RECTANGLE
    internal var round = 0
    internal var padding = 0
    internal var options: HighlightOptions? = null
    internal var cancelable = true
    internal var layout = 0
    internal var inflatedListener: OnLayoutInflatedListener? = null

    /**
     * Holds one highlight, so each call replaces the view, shape and options set before. The
     * library's GuidePage keeps every highlight added to it.
     */
    fun addHighLightWithOptions(view: View, shape: HighLight.Shape, round: Int, padding: Int, options: HighlightOptions) = apply {
        highLightView = view
        this.shape = shape
        this.round = round
        this.padding = padding
        this.options = options
    }

    fun setEverywhereCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

    fun setLayoutRes(layoutRes: Int) = apply { layout = layoutRes }

    fun setOnLayoutInflatedListener(listener: OnLayoutInflatedListener) = apply { inflatedListener = listener }

    companion object {
        @JvmStatic
        fun newInstance() = GuidePage()
    }
}

interface HighLight {
    enum class Shape { CIRCLE, RECTANGLE, OVAL, ROUND_RECTANGLE }
}

class HighlightOptions private constructor(internal val onClickListener: View.OnClickListener?) {
    class Builder {
        private var onClickListener: View.OnClickListener? = null

        fun setOnClickListener(listener: View.OnClickListener) = apply { onClickListener = listener }

        fun build() = HighlightOptions(onClickListener)
    }
}
