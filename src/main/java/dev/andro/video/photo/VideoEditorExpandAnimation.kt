/*
 * Animates a view open by setting its layout height every frame and calling requestLayout so each
 * new size takes effect.
 */
package dev.andro.video.photo

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

// grow the view's height up to the target, then let it wrap its content
internal class VideoEditorExpandAnimation(private val v: View, private val targetHeight: Int) : Animation() {
    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // The height grows linearly, so targetHeight 300 at time 0.5 gives 150. The final frame
        // switches to WRAP_CONTENT instead of a fixed size.
        val newHeight = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
        v.layoutParams.height = newHeight
        v.requestLayout()
    }
}
