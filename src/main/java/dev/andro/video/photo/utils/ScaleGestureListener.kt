package dev.andro.video.photo.utils

import android.view.ScaleGestureDetector

import dev.andro.video.photo.classes.FreeCropView

/**
 * Pinch zoom for the free crop: changes the shared FreeCropView.scaleValue by each step's factor,
 * kept between MIN_SCALE and MAX_SCALE, and redraws the view.
 */
class ScaleGestureListener(private val freeCropView: FreeCropView) :
    ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        FreeCropView.scaleValue =
            (FreeCropView.scaleValue * detector.scaleFactor).coerceIn(MIN_SCALE, MAX_SCALE)
        freeCropView.invalidate()
        return true
    }

    companion object {
        private const val MIN_SCALE = 0.5f
        private const val MAX_SCALE = 3.0f
    }
}
