package dev.andro.video.photo

import android.content.res.AssetManager
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.andro.video.photo.adapter.StickerAdapter
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.sticker.DrawableSticker
import dev.andro.video.photo.sticker.Sticker
import dev.andro.video.photo.utils.RecyclerItemClickListener
import java.io.IOException

/**
 * The editor screen. It fills the horizontal sticker pickers from asset folders ("Text",
 * "Birthday", "Emoji"). A tapped sticker is added to the sticker view and every picker is closed.
 */
class VideoEditorActivity : AppCompatActivity(),
    View.OnClickListener,
    FFMpegCallback {

    lateinit var rv_stickeremogi_list: RecyclerView
    lateinit var rv_stickerbday_list: RecyclerView
    lateinit var rv_stickertext_list: RecyclerView
    lateinit var StickerAdapter: StickerAdapter
    /**
     * These start non-null and are only cleared and refilled, never set to null here. The null
     * checks below therefore always pass.
     */
    var sticker_list_emogi: ArrayList<String>? = ArrayList()
    var sticker_list_bday: ArrayList<String>? = ArrayList()
    var sticker_list_text: ArrayList<String>? = ArrayList()
    //Text Sticker
    private fun setTextStickerlayout() {
        rv_stickertext_list = findViewById(R.id.rv_stickertext_list) as RecyclerView
        rv_stickertext_list.hasFixedSize()
        rv_stickertext_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val assestManager: AssetManager = getAssets()

        try {
            val list = assestManager.list("Text")
            if (sticker_list_text != null) {
                // Clearing first means running this setup again replaces the entries instead of
                // appending duplicates.
                sticker_list_text!!.clear()

                for (file in list!!) {
                    sticker_list_text!!.add("Text/$file")
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }


        // Every setup method reassigns this one field, so it ends up holding the adapter of
        // whichever list was set up last. Each RecyclerView still keeps its own adapter.
        StickerAdapter = StickerAdapter(this, sticker_list_text!!)
        rv_stickertext_list.adapter = StickerAdapter

        rv_stickertext_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_stickertext_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The position comes from the same list the adapter was built on, so index N is
                // the sticker shown in cell N.
                if (sticker_list_text != null) {
                    try {
                        val assets: AssetManager = getAssets()
                        // The source name is null because the stream comes from an asset, not a
                        // named file. The resulting drawable may be null, and it is passed on
                        // unchanged.
                        val drawable: Drawable? = Drawable.createFromStream(assets.open(sticker_list_text!![position]), null as String?)
                        stickerview.addSticker(DrawableSticker(drawable) as Sticker)
                        // Every sticker list is collapsed, not just this one, so none stays open
                        // after a pick, whichever category was tapped.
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


                       // The sub-tool selector is refreshed only after the lists are collapsed and
                       // the sticker is added.
                       subtoolstickerSelector()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    Log.e("clicked text :", "clicked text")
                }

            }

            // Long press is ignored and does the same as no touch.
            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))
    }


    //Birthday Sticker
    private fun setBdayStickerlayout() {
        rv_stickerbday_list = findViewById(R.id.rv_stickerbday_list) as RecyclerView
        rv_stickerbday_list.hasFixedSize()
        rv_stickerbday_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val assestManager: AssetManager = getAssets()

        try {
            // Asset folder names are case-sensitive and must match the directories under assets
            // exactly.
            val list = assestManager.list("Birthday")

            if (sticker_list_bday != null) {
                sticker_list_bday!!.clear()
                for (file in list!!) {
                    // The "Birthday/" prefix makes each entry a full asset path for assets.open.
                    sticker_list_bday!!.add("Birthday/$file")
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }


        StickerAdapter = StickerAdapter(this, sticker_list_bday!!)
        rv_stickerbday_list.adapter = StickerAdapter

        rv_stickerbday_list.addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                rv_stickerbday_list,
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        if (sticker_list_bday != null) {
                            try {
                                val assets: AssetManager = getAssets()
                                // The list is read at tap time. If it were refilled after setup,
                                // the tapped position would pick up the new contents.
                                val drawable: Drawable? = Drawable.createFromStream(assets.open(sticker_list_bday!![position]), null as String?)
                                stickerview.addSticker(DrawableSticker(drawable) as Sticker)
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

                               // The sub-tool selector is refreshed only after every picker has
                               // collapsed.
                               subtoolstickerSelector()
                                Log.e("clicked bday :", "clicked bday")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onItemLongClick(view: View?, position: Int) {

                    }


                }
            )
        )
    }


    //Emogi Sticker
    private fun setEmojiStickerlayout() {
        rv_stickeremogi_list = findViewById(R.id.rv_stickeremogi_list) as RecyclerView
        rv_stickeremogi_list.hasFixedSize()
        rv_stickeremogi_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        val assestManager: AssetManager = getAssets()

        try {
            // The folder is "Emoji", though the fields and RecyclerView use the spelling "emogi".
            val list = assestManager.list("Emoji")

            if (sticker_list_emogi != null) {
                sticker_list_emogi!!.clear()
                for (file in list!!) {
                    sticker_list_emogi!!.add("Emoji/$file")
                }
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }

        StickerAdapter = StickerAdapter(this, sticker_list_emogi!!)
        rv_stickeremogi_list.adapter = StickerAdapter

        rv_stickeremogi_list.addOnItemTouchListener(RecyclerItemClickListener(this, rv_stickeremogi_list, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (sticker_list_emogi != null) {
                    try {
                        val assets: AssetManager = getAssets()
                        // The same decode path as the text and birthday pickers: the asset is
                        // opened by its stored path and the drawable is wrapped as a
                        // DrawableSticker.
                        val drawable: Drawable? = Drawable.createFromStream(assets.open(sticker_list_emogi!![position]), null as String?)
                        stickerview.addSticker(DrawableSticker(drawable) as Sticker)
                        // Closing all pickers keeps only the editing surface visible once a
                        // sticker has been chosen.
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
                        Log.e("clicked emogi :", "clicked emogi")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))
    }
}
