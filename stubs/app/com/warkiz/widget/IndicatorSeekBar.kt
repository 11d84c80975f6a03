// Replacement for IndicatorSeekBar (not served by the registry): the platform SeekBar with the
// members the app calls (float progress, OnSeekChangeListener, the indicator text format).
// Reads no custom XML attributes.
package com.warkiz.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class IndicatorSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.seekBarStyle
) : SeekBar(context, attrs, defStyleAttr) {

    private var seekChangeListener: OnSeekChangeListener? = null

    /** The indicator's text pattern, e.g. "${PROGRESS}"; kept, no indicator bubble is drawn. */
    private var indicatorTextFormat: String? = null

    init {
        super.setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                seekChangeListener?.onSeeking(
                    SeekParams(this@IndicatorSeekBar, progress, progress.toFloat(), fromUser))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seekChangeListener?.onStartTrackingTouch(this@IndicatorSeekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seekChangeListener?.onStopTrackingTouch(this@IndicatorSeekBar)
            }
        })
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener?) {
        seekChangeListener = listener
    }

    fun setProgress(progress: Float) {
        setProgress(Math.round(progress))
    }

    fun setIndicatorTextFormat(format: String?) {
        indicatorTextFormat = format
    }
}
