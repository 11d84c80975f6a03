/*
 * Forwards every touch on a view to the given GestureDetector.
 */
package dev.andro.video.photo

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class VideoEditorTouchListener(private val gestureDetector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Returning true claims every gesture, so later events keep arriving here.
        return true
    }

}
