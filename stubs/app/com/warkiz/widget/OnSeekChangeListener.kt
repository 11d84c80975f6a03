// Replacement for IndicatorSeekBar (not served by the registry): its change listener.
package com.warkiz.widget

interface OnSeekChangeListener {
    fun onSeeking(seekParams: SeekParams)

    fun onStartTrackingTouch(seekBar: IndicatorSeekBar)

    fun onStopTrackingTouch(seekBar: IndicatorSeekBar)
}
