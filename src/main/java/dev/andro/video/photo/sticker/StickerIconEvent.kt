package dev.andro.video.photo.sticker

import android.view.MotionEvent

/** What a BitmapStickerIcon does when touched; the view passes on the touch it started on the icon. */
interface StickerIconEvent {
    fun onActionDown(stickerView: StickerView, event: MotionEvent)
    fun onActionMove(stickerView: StickerView, event: MotionEvent)
    fun onActionUp(stickerView: StickerView, event: MotionEvent)
}
