package dev.andro.video.photo.sticker

import android.view.MotionEvent

/** Mirrors the handled sticker left to right when the finger leaves the icon. */
class FlipHorizontallyEvent : StickerIconEvent {
    override fun onActionDown(stickerView: StickerView, event: MotionEvent) {}

    override fun onActionMove(stickerView: StickerView, event: MotionEvent) {}

    override fun onActionUp(stickerView: StickerView, event: MotionEvent) {
        stickerView.flipCurrentSticker()
    }
}
