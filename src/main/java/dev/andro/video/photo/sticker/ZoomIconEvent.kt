package dev.andro.video.photo.sticker

import android.view.MotionEvent

/** Dragging the icon scales and rotates the handled sticker about its centre. */
class ZoomIconEvent : StickerIconEvent {
    override fun onActionDown(stickerView: StickerView, event: MotionEvent) {}

    override fun onActionMove(stickerView: StickerView, event: MotionEvent) {
        stickerView.zoomAndRotateCurrentSticker(event)
    }

    override fun onActionUp(stickerView: StickerView, event: MotionEvent) {
        stickerView.notifyZoomFinished()
    }
}
