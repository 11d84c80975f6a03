// Replacement for IndicatorSeekBar (not served by the registry): the state passed to onSeeking.
package com.warkiz.widget

class SeekParams(
    @JvmField val seekBar: IndicatorSeekBar,
    @JvmField val progress: Int,
    @JvmField val progressFloat: Float,
    @JvmField val fromUser: Boolean
)
