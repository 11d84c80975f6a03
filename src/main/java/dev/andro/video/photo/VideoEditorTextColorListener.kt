/*
 * Applies a colour picked on a ColorSeekBar to the text sticker held in VideoEditorActivity's
 * shared static fields. Both blocks run only when txtSticker_sticker is non-null. The first
 * recolours it and redraws. The second swaps in textStickerEdit, resets its text from
 * Constant.sticker_text, resizes and recolours it, then replaces it in stickerview.
 */
package dev.andro.video.photo

import com.rtugeek.android.colorseekbar.ColorSeekBar
import dev.andro.video.photo.utils.Constant

internal object VideoEditorTextColorListener : ColorSeekBar.OnColorChangeListener {
    override fun onColorChangeListener(colorBarPosition: Int, alphaBarPosition: Int, color: Int) {
        if (VideoEditorActivity.txtSticker_sticker != null) {
            VideoEditorActivity.txtSticker_sticker!!.setTextColor(color)
            VideoEditorActivity.stickerview.invalidate()
        }
        if (VideoEditorActivity.txtSticker_sticker != null) {
            // textStickerEdit must be non-null here, or the !! calls below throw.
            VideoEditorActivity.txtSticker_sticker = VideoEditorActivity.textStickerEdit
            VideoEditorActivity.txtSticker_sticker!!.setText(Constant.sticker_text)
            VideoEditorActivity.txtSticker_sticker!!.resizeText()
            VideoEditorActivity.txtSticker_sticker!!.setTextColor(color)
            VideoEditorActivity.stickerview.replace(VideoEditorActivity.textStickerEdit)
            VideoEditorActivity.stickerview.invalidate()
        }
    }
}
