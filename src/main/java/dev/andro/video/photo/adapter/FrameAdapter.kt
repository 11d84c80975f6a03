/*
 * Lists frame images by their paths inside the app's assets, one image per entry. Glide loads each
 * image into the row's image view when the row is bound.
 */
package dev.andro.video.photo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import dev.andro.video.photo.R

import java.util.ArrayList

class FrameAdapter(internal var mcontext: Context, var frame_list: ArrayList<String>) : RecyclerView.Adapter<FrameAdapter.ItemViewHolder>() {


    override fun getItemCount(): Int {
        return frame_list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_frame_list, parent, false)

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val bitmap_name = frame_list[position]
        Glide.with(mcontext).load("file:///android_asset/"+bitmap_name).into(holder.frame_img)



    }

    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var frame_img : ImageView = itemView.findViewById(R.id.item_background)

    }
}
