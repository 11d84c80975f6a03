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

class VideoEditorActivity : AppCompatActivity(), View.OnClickListener,
    FFMpegCallback {

    lateinit var StickerAdapter: StickerAdapter
    /**
     * The lists start as empty non-null instances, so the null checks before filling and on click
     * pass unless a list is later set to null.
     */
    var holi_sticker_list: ArrayList<String>? = ArrayList()
    var ganesha_sticker_list: ArrayList<String>? = ArrayList()
    var rakhi_sticker_list: ArrayList<String>? = ArrayList()
    lateinit var rv_stickerlist_holi_list: RecyclerView
    lateinit var rv_stickerlist_rakhi_list: RecyclerView
    lateinit var rv_stickerlist_ganesha_list: RecyclerView
    private fun setHoliStickerLayout() {
        rv_stickerlist_holi_list = findViewById(R.id.rv_sticker_holi_list)
        rv_stickerlist_holi_list.hasFixedSize()
        // The row scrolls horizontally and is not reversed, so the first asset name appears at the
        // left.
        val mLayoutManager =
            LinearLayoutManager(
                this@VideoEditorActivity,
                LinearLayoutManager.HORIZONTAL, false
            )
        rv_stickerlist_holi_list.layoutManager = mLayoutManager

        try {
            // The folder is listed before the list is cleared. If listing throws an IOException,
            // the clear never runs and the previous entries stay.
            val `is` = assets.list("Holi")
            if (holi_sticker_list != null) {
                // The list is cleared before it is refilled, so calling this setup again replaces
                // the entries instead of appending duplicates.
                holi_sticker_list!!.clear()
                for (stickerpath in `is`!!) {
                    // assets.list returns bare file names relative to the folder. The "Holi/"
                    // prefix is added so the stored string is a full asset path that opens without
                    // further joining.
                    holi_sticker_list!!.add("Holi/$stickerpath")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // This field is shared by all the sticker rows, so after every setup has run it holds only
        // the adapter of the row set up last. The adapter receives this same list instance.
        StickerAdapter = StickerAdapter(this@VideoEditorActivity, holi_sticker_list!!)
        rv_stickerlist_holi_list.adapter = StickerAdapter

        rv_stickerlist_holi_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this@VideoEditorActivity, rv_stickerlist_holi_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (holi_sticker_list != null) {
                            try {
                                // The position indexes the list filled during setup, so it points
                                // to the same entry the adapter shows. Each entry already carries
                                // its folder prefix, so it can go straight to assets.open.
                                val ims = assets.open(holi_sticker_list!![position])
                                // A null source name is passed because the drawable is identified
                                // only by the stream it is read from.
                                val d = Drawable.createFromStream(ims, null)
                                // The sticker is added before the rows are collapsed, so the
                                // canvas update does not depend on the panel animation.
                                stickerview.addSticker(DrawableSticker(d))

                                //close all sticker list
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
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    // Long presses are left without effect; only a plain tap adds a sticker.
                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    private fun setRakhiStickerLayout() {
        rv_stickerlist_rakhi_list = findViewById(R.id.rv_sticker_rakhi_list)
        rv_stickerlist_rakhi_list.hasFixedSize()
        val mLayoutManager =
            LinearLayoutManager(
                this@VideoEditorActivity,
                LinearLayoutManager.HORIZONTAL, false
            )
        rv_stickerlist_rakhi_list.layoutManager = mLayoutManager

        try {
            // The folder name is "Rakhii" and must match the asset directory exactly. The same
            // spelling is used as the path prefix below.
            val `is` = assets.list("Rakhii")
            if (rakhi_sticker_list != null) {
                rakhi_sticker_list!!.clear()
                for (stickerpath in `is`!!) {
                    rakhi_sticker_list!!.add("Rakhii/$stickerpath")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        StickerAdapter = StickerAdapter(this@VideoEditorActivity, rakhi_sticker_list!!)
       rv_stickerlist_rakhi_list.adapter = StickerAdapter

        rv_stickerlist_rakhi_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this@VideoEditorActivity, rv_stickerlist_rakhi_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (rakhi_sticker_list != null) {
                            try {
                                // Same flow as the Holi row: the stored "Rakhii/..." path is
                                // opened, decoded, added, and then all rows are collapsed.
                                val ims = assets.open(rakhi_sticker_list!![position])
                                val d = Drawable.createFromStream(ims, null)
                                stickerview.addSticker(DrawableSticker(d))

                                //close all sticker list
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
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

    private fun setGaneshaStickerLayout() {
        rv_stickerlist_ganesha_list = findViewById(R.id.rv_sticker_ganesha_list)
        rv_stickerlist_ganesha_list.hasFixedSize()
        val mLayoutManager =
            LinearLayoutManager(
                this@VideoEditorActivity,
                LinearLayoutManager.HORIZONTAL, false
            )
        rv_stickerlist_ganesha_list.layoutManager = mLayoutManager

        try {
            val `is` = assets.list("Ganesha")
            if (ganesha_sticker_list != null) {
                ganesha_sticker_list!!.clear()
                for (stickerpath in `is`!!) {
                    ganesha_sticker_list!!.add("Ganesha/$stickerpath")
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        StickerAdapter = StickerAdapter(this@VideoEditorActivity, ganesha_sticker_list!!)
        rv_stickerlist_ganesha_list.adapter = StickerAdapter

        rv_stickerlist_ganesha_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this@VideoEditorActivity, rv_stickerlist_ganesha_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (ganesha_sticker_list != null) {
                            try {
                                // Same flow as the Holi row, using entries stored with the
                                // "Ganesha/" prefix.
                                val ims = assets.open(ganesha_sticker_list!![position])
                                val d = Drawable.createFromStream(ims, null)
                                stickerview.addSticker(DrawableSticker(d))

                                //close all sticker list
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
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
    }

}
