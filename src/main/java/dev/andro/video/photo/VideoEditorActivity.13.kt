package dev.andro.video.photo

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.Window
import android.widget.RelativeLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.myhexaville.smartimagepicker.ImagePicker
import com.myhexaville.smartimagepicker.OnImagePickedListener
import com.rtugeek.android.colorseekbar.ColorSeekBar
import com.yalantis.ucrop.UCrop
import dev.andro.video.photo.adapter.FontStyleAdapter
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.TextSticker
import dev.andro.video.photo.utils.Constant
import dev.andro.video.photo.utils.RecyclerItemClickListener
import java.io.File
import java.io.IOException
import java.util.Calendar

// Excerpt of VideoEditorActivity: this part holds the dialog for choosing camera or gallery,
// the text colour, style and shadow pickers, and the font list handling.
// Members used here and declared in other parts of the class:
//   val destination_crop: File
//   val btn_img: RelativeLayout
//   val btn_stickers: RelativeLayout
//   val btn_text: RelativeLayout
//   val btn_frame: RelativeLayout
//   var text_shadow_radius_progress: Int
//   var text_shadow_x_progress: Int
//   var text_shadow_y_progress: Int
//   var text_shadow_color_progress: Int
//   companion members textStickerEdit and stickerview
class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {

    lateinit var rv_font_list: RecyclerView

    var stringarray_fontlist: Array<String>? = null
    private var fontAdapter: FontStyleAdapter? = null

    lateinit var seekbar_txtcolor: ColorSeekBar
    lateinit var seekbar_txtshadow_radius: SeekBar
    lateinit var seekbar_txtshadow_x: SeekBar
    lateinit var seekbar_txtshadow_y: SeekBar
    lateinit var colorSeekbar_txtshadow: ColorSeekBar

    var imagePicker: ImagePicker? = null

    @SuppressLint("NewApi")
    private fun showDialog() {
        try {
            val localDialog = Dialog(this@VideoEditorActivity)
            val localWindow = localDialog.window
            // The window is taken before setContentView; if it were null, the !! throws and the
            // catch below swallows it, so no dialog appears.
            localWindow!!.setBackgroundDrawableResource(R.color.transparent)
            localDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            localDialog.setContentView(R.layout.camera_gallery_dialog)

            val rel_camera: RelativeLayout
            val rel_gallery: RelativeLayout

            rel_camera = localDialog.findViewById(R.id.rel_camera) as RelativeLayout
            rel_gallery = localDialog.findViewById(R.id.rel_gallery) as RelativeLayout

            rel_camera.setOnClickListener {
                localDialog.dismiss()
                // A new ImagePicker is built on every choice so that its listener is current; the
                // old one is dropped, and it must exist before openCamera or choosePicture is
                // called through !!.
                refreshImagePicker()
                imagePicker!!.openCamera()
            }

            rel_gallery.setOnClickListener {
                localDialog.dismiss()
                refreshImagePicker()
                imagePicker!!.choosePicture(false)
            }

            localDialog.show()
            // On dismissal, whether by a button or by back/outside touch, every toolbar button's
            // foreground is reset to transparent, clearing whatever highlight was shown while the
            // dialog was open.
            localDialog.setOnDismissListener {
                btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this@VideoEditorActivity, R.color.transparent))
                btn_text.foreground = ColorDrawable(ContextCompat.getColor(this@VideoEditorActivity, R.color.transparent))
                btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this@VideoEditorActivity, R.color.transparent))
                btn_img.foreground = ColorDrawable(ContextCompat.getColor(this@VideoEditorActivity, R.color.transparent))
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun refreshImagePicker() {
        imagePicker = ImagePicker(this@VideoEditorActivity, null, OnImagePickedListener { uri ->
            try {
                // The bitmap is decoded before the null check on uri, so a null uri reaches
                // getBitmap first and any failure lands in the catch below, which discards it.
                Constant.selected_bitmap = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                if (uri != null) {

                    val c = Calendar.getInstance()
                    val random = c.timeInMillis.toString() + ".jpg"
                    val options = UCrop.Options()
                    options.setFreeStyleCropEnabled(true)
                    options.setToolbarColor(ContextCompat.getColor(this@VideoEditorActivity, R.color.colorPrimaryDark))
                    options.setStatusBarColor(ContextCompat.getColor(this@VideoEditorActivity, R.color.colorPrimaryDark))
                    options.setActiveWidgetColor(ContextCompat.getColor(this@VideoEditorActivity, R.color.colorPrimaryDark))

                    // The file name is the current time in milliseconds plus ".jpg", e.g.
                    // 1700000000000.jpg, so two crops in the same millisecond would share one
                    // file.
                    UCrop.of(uri, Uri.fromFile(File(destination_crop, random)))
                            .withMaxResultSize(android.R.attr.maxWidth, android.R.attr.maxHeight)
                            .withOptions(options)
                            .start(this@VideoEditorActivity)
                }
            } catch (e: Exception) {
                e.toString()
            }
        })
    }

    fun openTextColorLayout() {

        // Setting a listener replaces any earlier one, so calling this again is harmless; the
        // colour applies only while a text sticker is selected.
        seekbar_txtcolor.setOnColorChangeListener { _, _, color ->
            val text_color = color

            // The null check only gates the update; the reference is then replaced with
            // Companion.textStickerEdit, so the colour lands on whatever sticker is in edit mode,
            // and if textStickerEdit is null the !! below throws inside the listener.
            if (txtSticker_sticker != null) {
                txtSticker_sticker = Companion.textStickerEdit
                txtSticker_sticker!!.setText(Constant.sticker_text)
                txtSticker_sticker!!.resizeText()
                txtSticker_sticker!!.setTextColor(text_color)
                stickerview.invalidate()
                stickerview.replace(Companion.textStickerEdit)

            }
        }
    }

    fun openTextStyleLayout() {

        val assetManager = assets
        try {
            // If listing fails, stringarray_fontlist stays at its previous value, null on first
            // call, and the !! when building the adapter then throws outside this catch.
            stringarray_fontlist = assetManager.list("font")
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // hasFixedSize() only reads the flag and changes nothing; the list still sizes normally.
        rv_font_list.hasFixedSize()
        rv_font_list.layoutManager = LinearLayoutManager(this@VideoEditorActivity, LinearLayoutManager.HORIZONTAL, false)
        fontAdapter = FontStyleAdapter(this@VideoEditorActivity, stringarray_fontlist!!)
        rv_font_list.adapter = fontAdapter

        // Each call adds another touch listener, so opening this layout repeatedly makes one tap
        // run onItemClick once per registration.
        rv_font_list.addOnItemTouchListener(
                RecyclerItemClickListener(this@VideoEditorActivity, rv_font_list,
                        object : RecyclerItemClickListener.OnItemClickListener {
                            override fun onItemLongClick(view: View?, position: Int) {

                            }

                            override fun onItemClick(view: View, position: Int) {

                                // The index must stay aligned with stringarray_fontlist, the same
                                // array handed to FontStyleAdapter, so the adapter must not
                                // reorder or filter its entries; the path is rebuilt here because
                                // list() returns bare names without the "font/" folder.
                                val tf = Typeface.createFromAsset(assets, "font/" + stringarray_fontlist!![position])
                                if (txtSticker_sticker != null) {
                                    txtSticker_sticker = Companion.textStickerEdit
                                    txtSticker_sticker!!.setText(Constant.sticker_text)
                                    txtSticker_sticker!!.resizeText()
                                    txtSticker_sticker!!.setTypeface(tf)
                                    stickerview.replace(Companion.textStickerEdit)
                                    stickerview.invalidate()
                                }
                            }
                        })
        )

    }

    fun openTextShadowLayout() {
        // Progress is read from the SeekBar field rather than the progress argument, which gives
        // the same value for this bar.
        seekbar_txtshadow_radius.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                text_shadow_radius_progress = seekbar_txtshadow_radius.progress

                if (txtSticker_sticker != null) {
                    txtSticker_sticker = Companion.textStickerEdit
                    txtSticker_sticker!!.setText(Constant.sticker_text)
                    txtSticker_sticker!!.resizeText()
                    // All four shadow values are passed together each time, so moving one slider
                    // reuses the last stored values of the other three; before those are first set
                    // they keep their defaults from elsewhere in the class.
                    txtSticker_sticker!!.setTextShadowLayer(text_shadow_radius_progress,text_shadow_x_progress,text_shadow_y_progress,text_shadow_color_progress)
                    stickerview.replace(Companion.textStickerEdit)
                    stickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        seekbar_txtshadow_x.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                text_shadow_x_progress = seekbar_txtshadow_x.progress

                if (txtSticker_sticker != null) {
                    txtSticker_sticker = Companion.textStickerEdit
                    txtSticker_sticker!!.setText(Constant.sticker_text)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(text_shadow_radius_progress,text_shadow_x_progress,text_shadow_y_progress,text_shadow_color_progress)
                    stickerview.replace(Companion.textStickerEdit)
                    stickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        seekbar_txtshadow_y.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                text_shadow_y_progress = seekbar_txtshadow_y.progress

                if (txtSticker_sticker != null) {
                    txtSticker_sticker = Companion.textStickerEdit
                    txtSticker_sticker!!.setText(Constant.sticker_text)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(text_shadow_radius_progress,text_shadow_x_progress,text_shadow_y_progress,text_shadow_color_progress)
                    stickerview.replace(Companion.textStickerEdit)
                    stickerview.invalidate()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })


        colorSeekbar_txtshadow.setOnColorChangeListener(object : ColorSeekBar.OnColorChangeListener {
            override fun onColorChangeListener(i: Int, i1: Int, i2: Int) {
                // This stores a colour value, not a slider position, in
                // text_shadow_color_progress, and it is passed as the colour argument of
                // setTextShadowLayer.
                text_shadow_color_progress = colorSeekbar_txtshadow.color

                if (txtSticker_sticker != null) {
                    txtSticker_sticker = Companion.textStickerEdit
                    txtSticker_sticker!!.setText(Constant.sticker_text)
                    txtSticker_sticker!!.resizeText()
                    txtSticker_sticker!!.setTextShadowLayer(text_shadow_radius_progress,text_shadow_x_progress,text_shadow_y_progress,text_shadow_color_progress)
                    // Unlike the other slider handlers there is no invalidate() after replace
                    // here, so the redraw depends on replace alone.
                    stickerview.replace(Companion.textStickerEdit)
                }
            }
        })


    }

    companion object {

        /**
         * Shared across instances because it lives in the companion; non-null marks that a text
         * sticker is being edited.
         */
        var txtSticker_sticker: TextSticker? = null
    }
}
