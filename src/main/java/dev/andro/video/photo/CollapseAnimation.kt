/*
 * Shrinks a view's height linearly from originalHeight toward zero, requesting layout each frame,
 * and on the final frame hides the view with GONE.
 */
package dev.andro.video.photo

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class CollapseAnimation(
    private val v: View,
    private val originalHeight: Int
) : Animation() {
    override fun applyTransformation(
        interpolatedTime: Float,
        t: Transformation
    ) {
        if (interpolatedTime == 1f) {
            v.visibility = View.GONE
        } else {
            v.layoutParams.height =
                originalHeight - (originalHeight * interpolatedTime).toInt()
            v.requestLayout()
        }
    }

    override fun willChangeBounds(): Boolean {
        return true
    }
}
