// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
// A plain, empty LinearLayout.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class AdOptionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    constructor(context: Context, ad: NativeAdBase, nativeAdLayout: NativeAdLayout?) : this(context)
}
