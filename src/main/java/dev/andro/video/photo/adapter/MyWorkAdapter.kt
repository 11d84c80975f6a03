/*
 * Shows saved videos as rows with a circular thumbnail, the video name, a formatted duration and
 * the on-disk size. Each bind reads the file's current length from disk and turns it into text
 * with getStringSizeLengthFile, while Constant.ConvertMilisecondToTime formats the duration.
 */
package dev.andro.video.photo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.stupendousgame.multiphoto.video.classes.VideoListData

import de.hdodenhof.circleimageview.CircleImageView

import dev.andro.video.photo.R
import dev.andro.video.photo.utils.Constant

import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList

class MyWorkAdapter(internal var mcontext: Context, var vid_list: ArrayList<VideoListData>) : RecyclerView.Adapter<MyWorkAdapter.ItemViewHolder>() {


    override fun getItemCount(): Int {
        return vid_list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_mywork, parent, false)

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val data = vid_list[position]
        Glide.with(mcontext).load("file://" + vid_list[position].videoPath).into(holder.ivVideoThumb)
        holder.tvVideoName.text = data.videoName
        holder.fileduration.text="Duration - "+ Constant.ConvertMilisecondToTime(data.duration.toInt())
        // File.length() returns 0 for a missing file, which formats as 0.00 Kb.
        holder.filesize.text="Size - "+getStringSizeLengthFile(File(vid_list[position].videoPath).length())

    }
    /**
     * Divides the byte count by powers of 1024 and picks the first unit the size stays below. For
     * example, 1,572,864 bytes is not below 1024², so it becomes 1.50 Mb, and 512 bytes becomes
     * 0.50 Kb. DecimalFormat follows the default locale, so the decimal separator can differ.
     */
    fun getStringSizeLengthFile(size: Long): String {

        val df = DecimalFormat("0.00")

        val sizeKb = 1024.0f
        val sizeMb = sizeKb * sizeKb
        val sizeGb = sizeMb * sizeKb
        val sizeTerra = sizeGb * sizeKb


        // Sizes of 1024⁴ bytes or more match no branch and give an empty string.
        return if (size < sizeMb)
            df.format(size / sizeKb) + " Kb"
        else if (size < sizeGb)
            df.format(size / sizeMb) + " Mb"
        else if (size < sizeTerra)
            df.format(size / sizeGb) + " Gb"
        else ""

    }
    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {
        internal var ivVideoThumb: CircleImageView = mView.findViewById(R.id.img_thumbnail)
        var tvVideoName: TextView = mView.findViewById(R.id.tv_videoName)
        var fileduration: TextView= mView.findViewById(R.id.fileduration)
        var filesize:TextView= mView.findViewById(R.id.filesize)

    }
}
