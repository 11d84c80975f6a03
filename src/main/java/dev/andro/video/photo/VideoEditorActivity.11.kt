package dev.andro.video.photo

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.Constant

class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {

    lateinit var rl_text_shadow: RelativeLayout
    lateinit var rl_text_color: RelativeLayout
    lateinit var rl_text_font: RelativeLayout

    lateinit var rl_add_text: RelativeLayout
    lateinit var rltv_sticker_rakhi: RelativeLayout
    lateinit var rl_txtcolor: RelativeLayout
    lateinit var rl_txttype: RelativeLayout
    lateinit var rl_txtshadow: RelativeLayout
    lateinit var rv_stickerlist_diwali_list: RecyclerView
    lateinit var rv_stickerlist_ganesha_list: RecyclerView
    lateinit var rv_stickerlist_holi_list: RecyclerView
    lateinit var rv_stickerlist_independence_list: RecyclerView
    lateinit var rv_stickerlist_janmastami_list: RecyclerView

    lateinit var rv_stickerlist_navratri_list: RecyclerView
    lateinit var rv_stickerlist_rakhi_list: RecyclerView

    lateinit var rv_stickerlist_baby_list: RecyclerView
    lateinit var rltv_sticker_ganesha: RelativeLayout
    lateinit var rltv_sticker_diwali: RelativeLayout
    lateinit var rltv_sticker_independence: RelativeLayout
    lateinit var rltv_sticker_holi: RelativeLayout
    lateinit var rltv_sticker_janmastami: RelativeLayout
    lateinit var rltv_sticker_navratri: RelativeLayout
    lateinit var rltv_sticker_baby: RelativeLayout
    lateinit var rltv_sticker_birthday: RelativeLayout
    lateinit var rltv_sticker_love: RelativeLayout
    lateinit var rltv_sticker_emogi: RelativeLayout
    lateinit var rltv_sticker_text: RelativeLayout
    lateinit var rv_stickeremogi_list: RecyclerView
    lateinit var rv_stickerbday_list: RecyclerView
    lateinit var rv_lovestickerlist_list: RecyclerView

    lateinit var rv_stickertext_list: RecyclerView
    lateinit var rltv_stickertype: RelativeLayout
    lateinit var rltv_edittext: RelativeLayout

    lateinit var rltv_framelist: RelativeLayout

    /**
     * The context argument is used only to look up the input method service; the window token
     * comes from this activity's focused view.
     */
    fun hideKeyboard(context: Context) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view: View? = getCurrentFocus()
        // The non-null assertion throws when no view holds focus, so this must only be called
        // while some view in this window is focused.
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Setting foreground on a plain View needs API 23; the lint check is suppressed rather than
     * guarded, so these calls assume that level at runtime.
     */
    @SuppressLint("NewApi")
    private fun subtoolstickerSelector() {
        rltv_sticker_emogi.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_birthday.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_text.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_love.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_baby.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_independence.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_ganesha.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_holi.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_rakhi.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_janmastami.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_navratri.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rltv_sticker_diwali.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
    }

    @SuppressLint("NewApi")
    private fun subtooltextSelector() {
        rl_add_text.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rl_text_color.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rl_text_font.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
        rl_text_shadow.foreground = ContextCompat.getDrawable(
            this,
            R.drawable.sub_tool_bg_normal
        )
    }

    @SuppressLint("NewApi")
    private fun AddTextShadow() {
        // isAddText lives in the companion object, so it is shared by every instance of this
        // activity and survives recreation of one; when it is false the shadow panel never opens
        // and only the error toast is shown.
        if (isAddText) {
            // The shadow button toggles: a visible panel is collapsed and every text sub-tool is
            // reset to the normal background, with no other panel touched.
            if (rl_txtshadow.visibility == View.VISIBLE) {
                collapse(rl_txtshadow)
                subtooltextSelector()
            } else {
                // Reset all text sub-tool backgrounds before marking the shadow panel pressed, so
                // exactly one looks selected; reversing the order would clear the new highlight.
                subtooltextSelector()
                rl_txtshadow.foreground = ContextCompat.getDrawable(
                    this,
                    R.drawable.sub_tool_bg_pressed
                )
                expand(rl_txtshadow)
                // Opening the shadow panel closes every other editing panel and sticker list, so
                // only one tool area is expanded at a time; a new panel or list added to the
                // activity needs a collapse here too.
                collapse(rltv_edittext)
                collapse(rltv_stickertype)
                collapse(rl_txttype)
                collapse(rl_txtcolor)
                collapse(rltv_framelist)
                collapse(rv_stickeremogi_list)
                collapse(rv_stickerbday_list)
                collapse(rv_stickertext_list)
                collapse(rv_lovestickerlist_list)
                collapse(rv_stickerlist_baby_list)
                collapse(rv_stickerlist_independence_list)
                collapse(rv_stickerlist_ganesha_list)
                collapse(rv_stickerlist_holi_list)
                collapse(rv_stickerlist_rakhi_list)
                collapse(rv_stickerlist_janmastami_list)
                collapse(rv_stickerlist_navratri_list)
                collapse(rv_stickerlist_diwali_list)
            }
        } else {
            Constant.ShowErrorToast(this, "Please add text first!")
        }
    }

    companion object {
        private var isAddText = false
    }
}
