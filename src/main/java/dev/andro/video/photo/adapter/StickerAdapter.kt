/*
 * Shows a list of asset-relative sticker paths in a RecyclerView: each entry gets one
 * item_sticker_list row, and Glide loads its image when the row is bound.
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

class StickerAdapter(internal var mcontext: Context, var sticker_list: ArrayList<String>) : RecyclerView.Adapter<StickerAdapter.ItemViewHolder>() {
    override fun getItemCount(): Int {
        return sticker_list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sticker_list, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val stickerPath = sticker_list[position]
        Glide.with(mcontext).load("file:///android_asset/$stickerPath").into(holder.sticker_img)
    }

    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        var sticker_img: ImageView = itemView.findViewById<View>(R.id.item_background) as ImageView
    }
}
