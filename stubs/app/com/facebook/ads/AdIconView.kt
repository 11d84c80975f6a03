// Stand-in for the Facebook Audience Network SDK: no ad ever fills.
// A plain, empty MediaView (layouts name it).
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet

class AdIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MediaView(context, attrs, defStyleAttr)
