/*
 * Shows a list of video files in a RecyclerView, with each row holding a thumbnail loaded from the
 * file and the video's name. Rows are inflated from item_video_list, each holder finds its two
 * views once, and binding fills them from the VideoListData at that position.
 */
package com.mivora.videopephoto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.stupendousgame.multiphoto.video.classes.VideoListData

import dev.andro.video.photo.R

import java.util.ArrayList

class VideoListAdapter(var mcontext: Context, private val videoListList:
ArrayList<VideoListData>) : RecyclerView.Adapter<VideoListAdapter.VideoHolder>() {
    /**
     * Made once from the given context and reused for every row that is created.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(mcontext)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoHolder {
        val view = inflater.inflate(R.layout.item_video_list, parent, false)
        return VideoHolder(view)
    }

    override fun onBindViewHolder(holder: VideoHolder, position: Int) {
        val data = videoListList[position]
         Glide.with(mcontext).load("file://" + data.videoPath)
                 .apply(RequestOptions().placeholder(R.drawable.video_thumb))
                 .into(holder.videothumb)
        holder.videoname.setText(data.videoName)


    }

    override fun getItemCount(): Int {
        // The row count follows the list, so changes to the list must be reported to the adapter.
        return videoListList.size
    }

    inner class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var videothumb: ImageView = itemView.findViewById<View>(R.id.img_thumbnail) as ImageView
        var videoname: TextView = itemView.findViewById<View>(R.id.tv_videoName) as TextView



    }
}
