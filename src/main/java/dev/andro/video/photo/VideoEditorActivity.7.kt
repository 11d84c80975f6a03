package dev.andro.video.photo

import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.andro.video.photo.adapter.StickerAdapter
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.DrawableSticker
import dev.andro.video.photo.utils.RecyclerItemClickListener
import java.io.IOException

/**
 * Hosts three asset-backed horizontal sticker strips (Love, Baby, Independance); each setup method
 * rebuilds its list from an assets folder and wires a tap handler that places the sticker and
 * collapses every strip.
 */
class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {
    /**
     * Reassigned by each setup method, so after all three run it holds only the adapter of the
     * last strip set up; the other strips keep their own adapter instances.
     */
    lateinit var StickerAdapter: StickerAdapter
    lateinit var rv_lovestickerlist_list: androidx.recyclerview.widget.RecyclerView
    lateinit var rv_stickerlist_baby_list: androidx.recyclerview.widget.RecyclerView
    lateinit var rv_stickerlist_independence_list: androidx.recyclerview.widget.RecyclerView

    /**
     * Each entry is a full asset path such as "Love/x.png", ready to pass to assets.open without
     * adding the folder again.
     */
    var love_sticker_list: ArrayList<String>? = ArrayList()
    var baby_sticker_list: ArrayList<String>? = ArrayList()
    var independence_sticker_list: ArrayList<String>? = ArrayList()

    /**
     * Must run after setContentView, since findViewById returns null before the layout is inflated
     * and the lateinit field would then throw on first use.
     */
    private fun setIndepStickerLayout() {
        rv_stickerlist_independence_list = findViewById<RecyclerView>(R.id.rv_sticker_indep_list)
        // hasFixedSize only reads the flag; it does not set it, so the strip's fixed-size setting
        // is unchanged.
        rv_stickerlist_independence_list!!.hasFixedSize()

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_stickerlist_independence_list!!.layoutManager = layoutManager

        try {
            // Folder name is spelled "Independance" to match the assets directory; correcting the
            // spelling here alone would yield an empty listing.
            val list = assets.list("Independance")
            // Clearing first means calling this method again replaces entries instead of appending
            // duplicates.
            if (independence_sticker_list != null) {
                independence_sticker_list?.clear()
                // Throws NullPointerException if assets.list returns null; it is not caught by the
                // IOException handler and will crash setup.
                for (s in list!!) {
                    independence_sticker_list!!.add("Independance/" + s)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Adapter holds this same list instance, so later clear/add calls change its data without
        // notifying it.
        StickerAdapter = StickerAdapter(this, independence_sticker_list!!)
        rv_stickerlist_independence_list!!.adapter = StickerAdapter
        // Each call adds another touch listener; calling this method twice makes one tap place two
        // stickers.
        rv_stickerlist_independence_list!!.addOnItemTouchListener(
            RecyclerItemClickListener(this, rv_stickerlist_independence_list!!, object :
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (independence_sticker_list != null) {
                        try {
                            // Path already carries the folder prefix added above. The opened
                            // stream is never closed here.
                            val drawable = Drawable.createFromStream(
                                assets.open(
                                    independence_sticker_list!![position]
                                ), null
                            )

                            val drawableSticker=DrawableSticker(drawable)
                            stickerview.addSticker(drawableSticker)

                            // Close every sticker strip once a sticker is placed
                            collapse(rv_stickeremogi_list!!)
                            collapse(rv_stickerbday_list!!)
                            collapse(rv_stickertext_list!!)
                            collapse(rv_lovestickerlist_list!!)
                            collapse(rv_stickerlist_baby_list!!)
                            collapse(rv_stickerlist_independence_list!!)
                            collapse(rv_stickerlist_ganesha_list!!)
                            collapse(rv_stickerlist_holi_list!!)
                            collapse(rv_stickerlist_rakhi_list!!)
                            collapse(rv_stickerlist_janmastami_list!!)
                            collapse(rv_stickerlist_navratri_list!!)
                            collapse(rv_stickerlist_diwali_list!!)
                            // Runs only after every collapse call succeeds, since any exception
                            // skips it.
                            subtoolstickerSelector()
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {
                }
            }
        ))
    }

    private fun setBabyStickerLayout() {
        // Same flow as the Independance strip, reading the "Baby" assets folder.
        rv_stickerlist_baby_list = findViewById<RecyclerView>(R.id.rv_stickerbaby_list)
        rv_stickerlist_baby_list!!.hasFixedSize()

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_stickerlist_baby_list!!.layoutManager = layoutManager

        try {
            val list = assets.list("Baby")
            if (baby_sticker_list != null) {
                baby_sticker_list?.clear()
                for (s in list!!) {
                    baby_sticker_list!!.add("Baby/" + s)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        StickerAdapter = StickerAdapter(this, baby_sticker_list!!)
        rv_stickerlist_baby_list!!.adapter = StickerAdapter
        rv_stickerlist_baby_list!!.addOnItemTouchListener(
            RecyclerItemClickListener(this, rv_stickerlist_baby_list!!, object:
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (baby_sticker_list != null) {
                        try {
                            val inputStream = assets.open(
                                baby_sticker_list!![position])
                            val D =Drawable.createFromStream(inputStream, null)
                            val ds = DrawableSticker(D)
                            stickerview.addSticker(ds)

                            // Close every sticker strip once a sticker is placed
                            collapse(rv_stickeremogi_list!!)
                            collapse(rv_stickerbday_list!!)
                            collapse(rv_stickertext_list!!)
                            collapse(rv_lovestickerlist_list!!)
                            collapse(rv_stickerlist_baby_list!!)
                            collapse(rv_stickerlist_independence_list!!)
                            collapse(rv_stickerlist_ganesha_list!!)
                            collapse(rv_stickerlist_holi_list!!)
                            collapse(rv_stickerlist_rakhi_list!!)
                            collapse(rv_stickerlist_janmastami_list!!)
                            collapse(rv_stickerlist_navratri_list!!)
                            collapse(rv_stickerlist_diwali_list!!)
                            subtoolstickerSelector()
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {
                }
            }
        ))
    }

    /**
     * Same flow as the Independance strip, reading the "Love" assets folder.
     */
    private fun setLoveStickerlayout() {
        rv_lovestickerlist_list = findViewById<RecyclerView>(R.id.rv_stickerlist_love)
        rv_lovestickerlist_list!!.hasFixedSize()

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_lovestickerlist_list!!.layoutManager = layoutManager

        try {
            val list = assets.list("Love")
            if (love_sticker_list != null) {
                love_sticker_list?.clear()
                for (s in list!!) {
                    love_sticker_list!!.add("Love/" + s)
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        StickerAdapter = StickerAdapter(this, love_sticker_list!!)
        rv_lovestickerlist_list!!.adapter = StickerAdapter
        rv_lovestickerlist_list!!.addOnItemTouchListener(
            RecyclerItemClickListener(this, rv_lovestickerlist_list!!, object :
                RecyclerItemClickListener.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    if (love_sticker_list != null) {
                        try {
                            val inputStream = assets.open(
                                love_sticker_list!![position])
                            val D = Drawable.createFromStream(inputStream, null)
                            val ds =DrawableSticker(D)
                            stickerview.addSticker(ds)

                            // Close every sticker strip once a sticker is placed
                            collapse(rv_stickeremogi_list!!)
                            collapse(rv_stickerbday_list!!)
                            collapse(rv_stickertext_list!!)
                            collapse(rv_lovestickerlist_list!!)
                            collapse(rv_stickerlist_baby_list!!)
                            collapse(rv_stickerlist_independence_list!!)
                            collapse(rv_stickerlist_ganesha_list!!)
                            collapse(rv_stickerlist_holi_list!!)
                            collapse(rv_stickerlist_rakhi_list!!)
                            collapse(rv_stickerlist_janmastami_list!!)
                            collapse(rv_stickerlist_navratri_list!!)
                            collapse(rv_stickerlist_diwali_list!!)
                            subtoolstickerSelector()
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {
                }
            }
        ))
    }
}
