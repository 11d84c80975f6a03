// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
// A plain, empty FrameLayout (layouts name it).
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class MediaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun setListener(listener: MediaViewListener?) {}

    fun destroy() {}
}
