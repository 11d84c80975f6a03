/*
 * Shows one row per font file name, with each row's text drawn in that font, which is loaded from
 * the assets font folder. Rows are inflated once and rebound by position, and every bind loads the
 * typeface again.
 */
package dev.andro.video.photo.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import dev.andro.video.photo.R

class FontStyleAdapter(internal var mcontext: Context, var font_list: Array<String>) : RecyclerView.Adapter<FontStyleAdapter.ItemViewHolder>() {

    /**
     * Both fields are overwritten on every bind, so they only hold the most recently bound row's
     * name and typeface.
     */
    lateinit var fontName:String
    lateinit var typeface: Typeface

    override fun getItemCount(): Int {
        return font_list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_font_layout, parent, false)

        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {

        try {
            fontName = font_list[position]
            // A name such as a.ttf is read from assets/font/a.ttf; if loading fails, the exception
            // is printed and the row keeps whatever typeface its view already had.
            typeface= Typeface.createFromAsset(mcontext.assets,"font/$fontName")
            holder.txt_font_type.setTypeface(typeface)
        }catch (e:Exception){
            e.printStackTrace()
        }


    }

    inner class ItemViewHolder(mView: View) : RecyclerView.ViewHolder(mView) {

        var txt_font_type : TextView= itemView.findViewById(R.id.txt_font_type)
    }
}
