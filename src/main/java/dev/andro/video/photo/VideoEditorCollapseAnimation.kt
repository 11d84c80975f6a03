/*
 * Animates a view closed by rewriting its layout height every frame, from initialHeight down
 * toward zero.
 */
package dev.andro.video.photo

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

// shrink the view's height down to zero, then hide it
internal class VideoEditorCollapseAnimation(private val v: View, private val initialHeight: Int) : Animation() {
    /**
     * Returning true tells the framework that this animation changes the view's layout bounds.
     */
    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f) {
            v.visibility = View.GONE
        } else {
            // The height falls linearly, so initialHeight 200 at time 0.25 gives 200 - 50 = 150.
            v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
            v.requestLayout()
        }
    }
}
