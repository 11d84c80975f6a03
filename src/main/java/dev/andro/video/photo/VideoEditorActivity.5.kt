package dev.andro.video.photo

import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.andro.video.photo.adapter.StickerAdapter
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.BitmapStickerIcon
import dev.andro.video.photo.sticker.DeleteIconEvent
import dev.andro.video.photo.sticker.DrawableSticker
import dev.andro.video.photo.sticker.FlipHorizontallyEvent
import dev.andro.video.photo.sticker.StickerView
import dev.andro.video.photo.sticker.ZoomIconEvent
import dev.andro.video.photo.utils.RecyclerItemClickListener
import java.io.IOException
import java.io.InputStream
import java.util.Arrays

/**
 * Hosts the sticker picker rows for the festival categories and places the chosen sticker on the
 * shared stickerview. The setXStickerLayout methods must run after the content view is set, since
 * they look up their RecyclerViews by id.
 */
class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {

    var diwali_sticker_list: ArrayList<String>? = ArrayList()
    var navratri_sticker_list: ArrayList<String>? = ArrayList()
    var janmastami_sticker_list: ArrayList<String>? = ArrayList()

    lateinit var rv_stickerlist_diwali_list: RecyclerView
    lateinit var rv_stickerlist_navratri_list: RecyclerView
    lateinit var rv_stickerlist_janmastami_list: RecyclerView

    /**
     * Holds only the adapter of the most recently built row. Each setup method overwrites it, so
     * it cannot be used to refresh an earlier row.
     */
    lateinit var StickerAdapter: StickerAdapter

    /**
     * Attaches the corner controls to stickerview. The int passed to each BitmapStickerIcon is its
     * position code: 0 is delete, 1 is resize/zoom, and 3 is flip. Code 2 is never attached. Both
     * branches install the same three icons, so isAddText has no effect here.
     */
    private fun StickerButton() {
        val icon_delete: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_delete)
        val bitmapStickerIcon = BitmapStickerIcon(icon_delete, 0)
        bitmapStickerIcon.iconEvent = DeleteIconEvent()

        val icon_resize: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_resize)
        val bitmapStickerIcon2 = BitmapStickerIcon(icon_resize, 1)
        bitmapStickerIcon2.iconEvent = ZoomIconEvent()

        val icon_flip: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_flip)
        val stickercrop = BitmapStickerIcon(icon_flip, 3)
        stickercrop.iconEvent = FlipHorizontallyEvent()

        // Created but never attached to the sticker view
        val icon_copy: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_flip)
        val stickercopy = BitmapStickerIcon(icon_copy, 2)

        // The icon list replaces whatever icons stickerview had before, so calling this again
        // resets the controls rather than adding to them.
        if (isAddText) {
            stickerview.setIcons(Arrays.asList(bitmapStickerIcon, bitmapStickerIcon2, stickercrop))
        } else {
            stickerview.setIcons(Arrays.asList(bitmapStickerIcon, bitmapStickerIcon2, stickercrop))
        }
    }

    /**
     * Fills the Diwali row from the "Diwali" assets folder. An empty folder gives an empty row. If
     * asset listing throws, the error is only logged and the row shows whatever the list already
     * held.
     */
    private fun setDiwaliStickerLayout() {
        rv_stickerlist_diwali_list =
            findViewById<View?>(R.id.rv_sticker_diwali_list) as RecyclerView
        // hasFixedSize() only reads the flag and does not set it, so this line does not change
        // layout behaviour.
        rv_stickerlist_diwali_list.hasFixedSize()
        rv_stickerlist_diwali_list.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        try {
            val list = assets.list("Diwali")
            diwali_sticker_list?.run {
                // Clearing first keeps a repeated setup from doubling the entries.
                clear()
                // A null result from assets.list throws a NullPointerException here. The catch
                // only handles IOException, so that case escapes this method.
                list!!.let {
                    it.forEachIndexed { index, s ->
                        add("Diwali/$s")
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        StickerAdapter = StickerAdapter(this, diwali_sticker_list!!)
        rv_stickerlist_diwali_list.adapter = StickerAdapter
        // Each call adds another touch listener. Calling this setup twice would add the sticker
        // twice per tap.
        rv_stickerlist_diwali_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                rv_stickerlist_diwali_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    // On a tap, this decodes the asset at the tapped position, adds it to the
                    // canvas, then collapses every sticker row and returns to the sticker tool
                    // selector. The order matters: collapsing happens only after a successful add.
                    // A failed decode or open is logged and leaves the rows open.
                    override fun onItemClick(view: View, position: Int) {
                        diwali_sticker_list?.run {
                            try {
                                // createFromStream can return null for undecodable data. That null
                                // then reaches DrawableSticker and is caught by the broad catch.
                                // The stream is not closed here.
                                val d = Drawable.createFromStream(
                                    assets.open(this.get(position)),
                                    null
                                )
                                stickerview.addSticker(DrawableSticker(d))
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
                                subtoolstickerSelector()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    private fun setNavratriStickerLayout() {
        rv_stickerlist_navratri_list =
            findViewById<View?>(R.id.rv_sticker_navratri_list) as RecyclerView
        rv_stickerlist_navratri_list.hasFixedSize()
        rv_stickerlist_navratri_list.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        try {
            val list = assets.list("Navratri")
            navratri_sticker_list?.run {
                clear()
                list!!.let {
                    it.run {
                        forEachIndexed { index, s ->
                            add("Navratri/$s")
                        }
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        StickerAdapter = StickerAdapter(this, navratri_sticker_list!!)
        rv_stickerlist_navratri_list.adapter = StickerAdapter
        rv_stickerlist_navratri_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_stickerlist_navratri_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                navratri_sticker_list?.let {
                    try {
                        // Reads the list field again instead of the let receiver. The preceding
                        // null check is what keeps !! from throwing here.
                        val input: InputStream = assets.open(navratri_sticker_list!![position])
                        val d = Drawable.createFromStream(input, null)
                        stickerview.addSticker(DrawableSticker(d))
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
                        subtoolstickerSelector()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))
    }

    private fun setJanmastamiStickerLayout() {
        rv_stickerlist_janmastami_list =
            findViewById<View?>(R.id.rv_sticker_janmastami_list) as RecyclerView
        rv_stickerlist_janmastami_list.hasFixedSize()
        rv_stickerlist_janmastami_list.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        try {
            val list = assets.list("Janmashtami")
            janmastami_sticker_list?.run {
                clear()
                list!!.let {
                    it.forEachIndexed { index, s ->
                        add("Janmashtami/$s")
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        StickerAdapter = StickerAdapter(this, janmastami_sticker_list!!)
        rv_stickerlist_janmastami_list.adapter = StickerAdapter
        rv_stickerlist_janmastami_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                rv_stickerlist_janmastami_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        janmastami_sticker_list?.run {
                            try {
                                val d = Drawable.createFromStream(
                                    assets.open(this.get(position)),
                                    null
                                )
                                stickerview.addSticker(DrawableSticker(d))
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
                                subtoolstickerSelector()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    /**
     * stickerview lives in the companion object, so it outlives any one activity instance. It must
     * be assigned before StickerButton or any sticker tap, or lateinit access throws.
     */
    companion object {

        lateinit var stickerview: StickerView

        /**
         * This is private and never set to true in this class, so StickerButton always takes the
         * else path.
         */
        private var isAddText = false

    }
}
