/*
 * Grows a view's height in proportion to the interpolated time (for example, 200 px halfway toward
 * 400), then sets WRAP_CONTENT on the final frame.
 */
package dev.andro.video.photo

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class ExpandAnimation(
    private val v: View,
    private val targetHeight: Int
) : Animation() {
    override fun applyTransformation(
        interpolatedTime: Float,
        t: Transformation
    ) {
        v.layoutParams.height =
            if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else
                (targetHeight * interpolatedTime).toInt()
        v.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }

}
