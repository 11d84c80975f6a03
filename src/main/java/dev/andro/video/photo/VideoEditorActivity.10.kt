package dev.andro.video.photo

import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.Constant

/**
 * Editor screen. It is the single click listener for the main tool buttons (text, frame, image,
 * stickers), the text sub-tools and the sticker category buttons. It also receives FFmpeg
 * callbacks.
 */
class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {
    /**
     * Each view below is lateinit. Reading one before it is assigned throws
     * UninitializedPropertyAccessException, so onClick must not run before these views are bound.
     */
    lateinit var add_text_layout: RelativeLayout
    lateinit var btn_frame: RelativeLayout
    lateinit var btn_img: RelativeLayout
    lateinit var btn_stickers: RelativeLayout
    lateinit var btn_text: RelativeLayout
    lateinit var edittext_sticker: EditText
    lateinit var rl_add_text: RelativeLayout
    lateinit var rl_txtcolor: RelativeLayout
    lateinit var rl_txtshadow: RelativeLayout
    lateinit var rl_txttype: RelativeLayout
    lateinit var rltv_edittext: RelativeLayout
    lateinit var rltv_framelist: RelativeLayout
    lateinit var rltv_sticker_baby: RelativeLayout
    lateinit var rltv_sticker_birthday: RelativeLayout
    lateinit var rltv_sticker_diwali: RelativeLayout
    lateinit var rltv_sticker_emogi: RelativeLayout
    lateinit var rltv_sticker_ganesha: RelativeLayout
    lateinit var rltv_sticker_holi: RelativeLayout
    lateinit var rltv_sticker_independence: RelativeLayout
    lateinit var rltv_sticker_janmastami: RelativeLayout
    lateinit var rltv_sticker_love: RelativeLayout
    lateinit var rltv_sticker_navratri: RelativeLayout
    lateinit var rltv_sticker_rakhi: RelativeLayout
    lateinit var rltv_sticker_text: RelativeLayout
    lateinit var rltv_stickertype: RelativeLayout
    /**
     * One RecyclerView per sticker category. The category handlers in onClick keep at most one of
     * them expanded at a time.
     */
    lateinit var rv_lovestickerlist_list: RecyclerView
    lateinit var rv_stickerbday_list: RecyclerView
    lateinit var rv_stickeremogi_list: RecyclerView
    lateinit var rv_stickerlist_baby_list: RecyclerView
    lateinit var rv_stickerlist_diwali_list: RecyclerView
    lateinit var rv_stickerlist_ganesha_list: RecyclerView
    lateinit var rv_stickerlist_holi_list: RecyclerView
    lateinit var rv_stickerlist_independence_list: RecyclerView
    lateinit var rv_stickerlist_janmastami_list: RecyclerView
    lateinit var rv_stickerlist_navratri_list: RecyclerView
    lateinit var rv_stickerlist_rakhi_list: RecyclerView
    lateinit var rv_stickertext_list: RecyclerView

    // Click handling for the editor toolbar, sticker and text buttons, and the panels they expand or collapse.
    @RequiresApi(23)
    override fun onClick(v: View) {
        // Only the view ids listed here are handled. A click from any other view falls through and
        // does nothing.
        when (v.id) {
            dev.andro.video.photo.R.id.btn_Text -> {
                // The Text button toggles. A second tap while the text panel is open closes it and
                // makes all four main buttons transparent again, so none of them looks active or
                // disabled.
                if (this.add_text_layout.visibility == View.VISIBLE) {
                    collapse(this.add_text_layout)
                    subtooltextSelector()
                    this.btn_img.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_text.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    // This early return keeps the opening code below from running after the panel
                    // has just been collapsed.
                    return
                }
                // On open, the other three main buttons are dimmed with main_btn_disable and this
                // button is made transparent, which marks Text as the active tool.
                this.btn_img.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_stickers.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_frame.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_text.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                // Opening the text panel collapses every other panel and sticker list. This keeps
                // the rule that only one tool area is open at a time. Any new panel must be added
                // to this collapse list and to the matching lists in the other branches.
                expand(this.add_text_layout)
                collapse(this.rltv_stickertype)
                collapse(this.rltv_edittext)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
            }
            dev.andro.video.photo.R.id.btn_frame -> {
                // The Frame button follows the same toggle as Text. Tapping it while the frame
                // list is visible closes the list and clears every button highlight.
                if (this.rltv_framelist.visibility == View.VISIBLE) {
                    collapse(this.rltv_framelist)
                    this.btn_img.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    this.btn_text.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                    return
                }
                // Frame becomes the active tool: the other three buttons are dimmed and Frame is
                // cleared.
                this.btn_img.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_stickers.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                // The frame list is expanded after all sticker lists are collapsed and before the
                // text panels are closed. Either way, afterwards only rltv_framelist remains open.
                expand(this.rltv_framelist)
                collapse(this.rltv_stickertype)
                collapse(this.rltv_edittext)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
            }
            // Image has no open or closed state. Every tap dims the other buttons, closes every
            // panel and opens the dialog. Tapping it twice shows the dialog twice and does not
            // toggle anything.
            dev.andro.video.photo.R.id.btn_img -> {
                this.btn_stickers.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_frame.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_img.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                // The dialog is shown only after all panels are collapsed, so no expanded list
                // sits behind it.
                showDialog()
            }
            // The Stickers button toggles on whether the sticker type bar is visible. Both paths
            // call subtoolstickerSelector and collapse every category list. They differ in the
            // button foregrounds and in whether rltv_stickertype ends up expanded or collapsed.
            dev.andro.video.photo.R.id.btn_stickers -> if (this.rltv_stickertype.visibility == View.VISIBLE) {
                // On close, all four main buttons go back to transparent, the same as closing Text
                // or Frame.
                this.btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                this.btn_text.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                this.btn_frame.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                this.btn_img.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                subtoolstickerSelector()
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
            } else {
                // On open, Stickers becomes the active tool and the other three main buttons are
                // dimmed.
                this.btn_img.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_frame.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.main_btn_disable)
                this.btn_stickers.foreground = ColorDrawable(ContextCompat.getColor(this, dev.andro.video.photo.R.color.transparent))
                subtoolstickerSelector()
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                // Only the type bar is expanded here. No category list opens until one of the
                // rltv_sticker_* buttons is tapped.
                expand(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rltv_edittext)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
            }
            // Back goes straight to backScreen without collapsing any panel.
            dev.andro.video.photo.R.id.iv_back -> backScreen()
            // Done collapses every panel and list before SaveVideo runs, so the save starts from a
            // screen with no tool area open.
            dev.andro.video.photo.R.id.img_done -> {
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                SaveVideo()
            }
            // Add Text opens the text editor for a new sticker. sticker_value 0 means add and 1
            // means update. rltv_addtext_done reads this value to choose between AddTextSticker
            // and UpdateTextSticker.
            dev.andro.video.photo.R.id.rl_add_text -> {
                dev.andro.video.photo.utils.Constant.sticker_value = 0
                // The line above has just set sticker_value to 0, so this condition always holds
                // here. sticker_text is therefore always "" and the editor always opens empty from
                // this button.
                if (dev.andro.video.photo.utils.Constant.sticker_value == 0) {
                    dev.andro.video.photo.utils.Constant.sticker_text = ""
                }
                // sticker_text is non-null at this point because it was assigned just above, so
                // the !! cannot throw on this path.
                this.edittext_sticker.setText(Editable.Factory.getInstance().newEditable(dev.andro.video.photo.utils.Constant.sticker_text!!))
                // This toggles the editor. If it is already open, it is closed and the text
                // sub-tool highlight is reset. The early return skips the pressed highlight below.
                if (this.rltv_edittext.visibility == View.VISIBLE) {
                    collapse(this.rltv_edittext)
                    subtooltextSelector()
                    return
                }
                // Opening the editor closes the sticker type bar, the font, shadow and colour
                // panels and the frame list. add_text_layout itself stays open, because the editor
                // sits inside the text tool.
                expand(this.rltv_edittext)
                collapse(this.rltv_stickertype)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                subtooltextSelector()
                // The pressed background is set after subtooltextSelector, so it is the last
                // foreground written to rl_add_text on this path.
                this.rl_add_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
            }
            dev.andro.video.photo.R.id.rl_text_color -> AddTextColor()
            // Close on the text tool acts only while add_text_layout is visible. Otherwise the tap
            // does nothing.
            dev.andro.video.photo.R.id.rl_text_close -> if (this.add_text_layout.visibility == View.VISIBLE) {
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
                // Both sub-tool selectors are reset on close, so no sticker or text sub-button is
                // left looking pressed.
                subtoolstickerSelector()
                subtooltextSelector()
            }
            dev.andro.video.photo.R.id.rl_text_font -> AddTextFontStyle()
            dev.andro.video.photo.R.id.rl_text_shadow -> AddTextShadow()
            // The keyboard is hidden first, before the input is checked, so it is dismissed even
            // when an error toast follows.
            dev.andro.video.photo.R.id.rltv_addtext_done -> {
                hideKeyboard(this)
                // Mode 0 with non-empty text adds a new sticker. Mode 0 with empty text falls
                // through to the final else and shows the error.
                if (dev.andro.video.photo.utils.Constant.sticker_value == 0 && this.edittext_sticker.text.length != 0) {
                    AddTextSticker()
                } else if (dev.andro.video.photo.utils.Constant.sticker_value == 1) {
                    if (this.edittext_sticker.text.length != 0) {
                        UpdateTextSticker()
                    } else {
                        Constant.ShowErrorToast(this, "Please add text first!")
                    }
                } else {
                    Constant.ShowErrorToast(this, "Please add text first!")
                }
                // The editor always closes after Done, whether or not a sticker was added or
                // updated. The typed text stays in edittext_sticker until Add Text resets it.
                collapse(this.rltv_edittext)
                subtooltextSelector()
            }
            // Frame-list close acts only while the frame list is visible. It closes every panel
            // and list, but leaves the main button foregrounds as they are.
            dev.andro.video.photo.R.id.rltv_framelist_close -> if (this.rltv_framelist.visibility == View.VISIBLE) {
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
            }
            // Sticker-type close acts only while the type bar is visible. It resets the sticker
            // sub-tool highlight and then collapses every panel. It does not touch the main button
            // foregrounds.
            dev.andro.video.photo.R.id.rltv_stickertype_close -> if (this.rltv_stickertype.visibility == View.VISIBLE) {
                subtoolstickerSelector()
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.rltv_stickertype)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // Each category button toggles its own list. Tapping it while its list is open
            // collapses that list and clears the category highlight.
            dev.andro.video.photo.R.id.rltv_sticker_baby -> if (this.rv_stickerlist_baby_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_baby_list)
                subtoolstickerSelector()
            } else {
                // subtoolstickerSelector runs before the pressed background is set, so the
                // highlight on this category is the one that remains.
                subtoolstickerSelector()
                this.rltv_sticker_baby.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                // Every other category list and the text and frame panels are collapsed around
                // this expand. This keeps at most one sticker list open, and rltv_stickertype is
                // not collapsed.
                expand(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The birthday category follows the same rule: its button toggles rv_stickerbday_list
            // and collapses the other lists when opening.
            dev.andro.video.photo.R.id.rltv_sticker_birthday -> if (this.rv_stickerbday_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerbday_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_birthday.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                expand(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The diwali category follows the same toggle pattern as the other categories.
            dev.andro.video.photo.R.id.rltv_sticker_diwali -> if (this.rv_stickerlist_diwali_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_diwali_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_diwali.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                expand(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The emoji category toggles rv_stickeremogi_list. Unlike the other categories, it
            // makes no second collapse call on the emoji list after expanding it.
            dev.andro.video.photo.R.id.rltv_sticker_emogi -> if (this.rv_stickeremogi_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickeremogi_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_emogi.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                // The emoji list is expanded first, and then the other lists and panels are
                // collapsed.
                expand(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
            }
            // The ganesha category follows the same toggle pattern as the other categories.
            dev.andro.video.photo.R.id.rltv_sticker_ganesha -> if (this.rv_stickerlist_ganesha_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_ganesha_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_ganesha.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                expand(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The holi category follows the same toggle pattern as the other categories.
            dev.andro.video.photo.R.id.rltv_sticker_holi -> if (this.rv_stickerlist_holi_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_holi_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_holi.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                expand(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The view id is spelled "independance" while the field is rltv_sticker_independence.
            // Both names must match the layout as they stand.
            dev.andro.video.photo.R.id.rltv_sticker_independance -> if (this.rv_stickerlist_independence_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_independence_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_independence.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                expand(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The janmastami category follows the same toggle pattern as the other categories.
            dev.andro.video.photo.R.id.rltv_sticker_janmastami -> if (this.rv_stickerlist_janmastami_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_janmastami_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_janmastami.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                expand(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The love category follows the same toggle pattern, using rv_lovestickerlist_list.
            dev.andro.video.photo.R.id.rltv_sticker_love -> if (this.rv_lovestickerlist_list.visibility == View.VISIBLE) {
                collapse(this.rv_lovestickerlist_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_love.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                expand(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The navratri category follows the same toggle pattern as the other categories.
            dev.andro.video.photo.R.id.rltv_sticker_navratri -> if (this.rv_stickerlist_navratri_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_navratri_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_navratri.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                expand(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The rakhi category follows the same toggle pattern as the other categories.
            dev.andro.video.photo.R.id.rltv_sticker_rakhi -> if (this.rv_stickerlist_rakhi_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickerlist_rakhi_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_rakhi.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                collapse(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                expand(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtcolor)
                collapse(this.rl_txtshadow)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
            // The text-sticker category toggles rv_stickertext_list. It is separate from the
            // typed-text editor opened by rl_add_text.
            dev.andro.video.photo.R.id.rltv_sticker_text -> if (this.rv_stickertext_list.visibility == View.VISIBLE) {
                collapse(this.rv_stickertext_list)
                subtoolstickerSelector()
            } else {
                subtoolstickerSelector()
                this.rltv_sticker_text.foreground = ContextCompat.getDrawable(this, dev.andro.video.photo.R.drawable.sub_tool_bg_pressed)
                collapse(this.rv_stickeremogi_list)
                collapse(this.rv_stickerbday_list)
                expand(this.rv_stickertext_list)
                collapse(this.rv_lovestickerlist_list)
                collapse(this.rv_stickerlist_baby_list)
                collapse(this.rv_stickerlist_independence_list)
                collapse(this.rv_stickerlist_ganesha_list)
                collapse(this.rv_stickerlist_holi_list)
                collapse(this.rv_stickerlist_rakhi_list)
                collapse(this.rv_stickerlist_janmastami_list)
                collapse(this.rv_stickerlist_navratri_list)
                collapse(this.rv_stickerlist_diwali_list)
                collapse(this.add_text_layout)
                collapse(this.rl_txttype)
                collapse(this.rl_txtshadow)
                collapse(this.rl_txtcolor)
                collapse(this.rltv_framelist)
                collapse(this.rv_stickeremogi_list)
            }
        }
    }
}
