package dev.andro.video.photo

import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import dev.andro.video.photo.callback.FFMpegCallback

/**
 * Activity is its own click listener and FFMpegCallback, so view clicks and FFmpeg callbacks both
 * arrive on this one instance.
 */
class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {

    //sticker
     lateinit var rltv_stickertype: RelativeLayout
     /**
      * lateinit views must be assigned before first read; reading one earlier throws
      * UninitializedPropertyAccessException.
      */
     lateinit var rltv_stickertype_close: RelativeLayout

     /**
      * One layout per sticker category, each paired below with a list of the same name where one
      * exists.
      */
     lateinit var rltv_sticker_emogi: RelativeLayout
     lateinit var rltv_sticker_love: RelativeLayout
     lateinit var rltv_sticker_text: RelativeLayout
     lateinit var rltv_sticker_diwali: RelativeLayout
     lateinit var rltv_sticker_ganesha: RelativeLayout
     lateinit var rltv_sticker_holi: RelativeLayout
     lateinit var rltv_sticker_independence: RelativeLayout
     lateinit var rltv_sticker_janmastami: RelativeLayout
     lateinit var rltv_sticker_navratri: RelativeLayout
     lateinit var rltv_sticker_rakhi: RelativeLayout
     lateinit var rltv_sticker_baby: RelativeLayout
     lateinit var rltv_sticker_birthday: RelativeLayout

    //edittext
     lateinit var rltv_edittext: RelativeLayout
     lateinit var rl_text_close: RelativeLayout
     lateinit var rltv_addtext_done: RelativeLayout
     /**
      * Source of the text used for a text sticker.
      */
     lateinit var edittext_sticker: EditText

    //frame
     lateinit var rltv_framelist: RelativeLayout
     lateinit var rv_framelist_list: RecyclerView
     lateinit var rltv_framelist_close: RelativeLayout

    //sticker lists
     lateinit var rv_lovestickerlist_list: RecyclerView
     lateinit var rv_stickerlist_diwali_list: RecyclerView
     lateinit var rv_stickerlist_ganesha_list: RecyclerView
     lateinit var rv_stickerlist_holi_list: RecyclerView
     lateinit var rv_stickerlist_independence_list: RecyclerView
     lateinit var rv_stickerlist_janmastami_list: RecyclerView
     lateinit var rv_stickerlist_navratri_list: RecyclerView
     lateinit var rv_stickerlist_rakhi_list: RecyclerView
     lateinit var rv_stickerlist_baby_list: RecyclerView



}
