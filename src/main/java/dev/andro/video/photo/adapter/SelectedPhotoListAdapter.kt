/*
 * Lists the chosen photos, each with a range seek bar that sets when that photo starts and ends
 * within the video. Binding copies each photo's stored start and end times onto the bar and its
 * two labels. Dragging a thumb writes the new range into the shared photo list and passes the
 * whole list to the callback, so the caller sees every edit as it happens.
 */
package dev.andro.video.photo.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.innovattic.rangeseekbar.RangeSeekBar

import dev.andro.video.photo.R
import dev.andro.video.photo.callback.AdapterCallback
import dev.andro.video.photo.classes.SelectedPhotos
import dev.andro.video.photo.utils.Constant

import java.util.ArrayList

/**
 * photoList is kept by reference, so edits made through the seek bars change the caller's list as
 * well.
 */
class SelectedPhotoListAdapter(internal var mContext: Context, photoList: ArrayList<SelectedPhotos>, mduration: Int, private val callback: AdapterCallback) : RecyclerView.Adapter<SelectedPhotoListAdapter.ItemViewHolder>() {
    /**
     * Points at the photo edited by the latest seek-bar change; it is not set until a thumb first
     * moves.
     */
    lateinit var image: SelectedPhotos
    var photos = ArrayList<SelectedPhotos>()
    /**
     * Becomes the maximum of every row's seek bar; the thumb values sit on that same scale and are
     * shown as millisecond times.
     */
    var duration: Int = 0

    init {
        photos = photoList
        duration = mduration
        Log.e("Duration", "" + duration)
    }

    override fun getItemCount(): Int {
        return photos.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_photo_list, parent, false)

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        Glide.with(mContext).load("file://" + photos[position].imagePath).into(holder.img_photo)
        holder.timeLineBar.setMax(duration)
        holder.timeLineBar.minThumbValue =photos[position].start_time
        holder.timeLineBar.maxThumbValue = photos[position].end_time
        holder.txt_start_time.text = Constant.ConvertMilisecondToTime(photos[position].start_time)
        holder.txt_end_time.text = Constant.ConvertMilisecondToTime(photos[position].end_time)

        // The listener looks up holder.adapterPosition on each change instead of capturing
        // position, so it edits whichever photo the row shows at that moment.
        holder.timeLineBar.setSeekBarChangeListener(object: RangeSeekBar.SeekBarChangeListener {
            override fun onStartedSeeking() {

            }

            override fun onStoppedSeeking() {

            }

            @SuppressLint("SetTextI18n")
            override fun onValueChanged(minThumbValue: Int, maxThumbValue: Int) {
                holder.txt_start_time.text = Constant.ConvertMilisecondToTime(minThumbValue)
                holder.txt_end_time.text = Constant.ConvertMilisecondToTime(maxThumbValue)

                val id = photos[holder.adapterPosition].id
                val imagePath = photos[holder.adapterPosition].imagePath
                // The photo object is changed in place, so the caller's list, which is the same
                // object, already holds the new times before the callback runs.
                image =photos.get(holder.adapterPosition)

                image.id = id
                image.imagePath = imagePath
                image.start_time = minThumbValue
                image.end_time = maxThumbValue
                photos[holder.adapterPosition] = image
                // The callback gets the full list after every thumb movement, not just the changed
                // item.
                callback.onChangeCallback(photos)

            }
        })

    }

    /**
     * Returning the position as the view type gives each row its own type. RecyclerView only
     * reuses a holder for the same type, so a row's holder and seek bar are never reused for a
     * different position, even though every type inflates the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var img_photo: ImageView = itemView.findViewById(R.id.img_photo)
        var timeLineBar: RangeSeekBar = itemView.findViewById(R.id.timeLineBar)
        var txt_start_time: TextView = itemView.findViewById(R.id.txt_start_time)
        var txt_end_time: TextView = itemView.findViewById(R.id.txt_end_time)

    }
}
