// Replacement for uCrop (the served 2.2.0 is built on the old support library): starts this
// replacement's UCropActivity for REQUEST_CROP, which writes the source image, within the max
// result size, to the destination Uri and answers RESULT_OK with that Uri.
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle

class UCrop private constructor(source: Uri, destination: Uri) {

    private val extras = Bundle()

    init {
        extras.putParcelable(EXTRA_INPUT_URI, source)
        extras.putParcelable(EXTRA_OUTPUT_URI, destination)
    }

    /** The result is scaled down, keeping its aspect, to fit within width x height. */
    fun withMaxResultSize(width: Int, height: Int): UCrop {
        extras.putInt(EXTRA_MAX_SIZE_X, width)
        extras.putInt(EXTRA_MAX_SIZE_Y, height)
        return this
    }

    fun withOptions(options: Options): UCrop {
        extras.putAll(options.optionBundle)
        return this
    }

    /** Opens the crop screen; the answer comes to [activity]'s onActivityResult as REQUEST_CROP. */
    fun start(activity: Activity) {
        val intent = Intent(activity, UCropActivity::class.java)
        intent.putExtras(extras)
        activity.startActivityForResult(intent, REQUEST_CROP)
    }

    /** Settings for the crop screen: the colours tint its bar, status bar and Done button. */
    class Options {
        internal val optionBundle = Bundle()

        fun setFreeStyleCropEnabled(enabled: Boolean) {
            optionBundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled)
        }

        fun setToolbarColor(color: Int) {
            optionBundle.putInt(EXTRA_TOOL_BAR_COLOR, color)
        }

        fun setStatusBarColor(color: Int) {
            optionBundle.putInt(EXTRA_STATUS_BAR_COLOR, color)
        }

        fun setActiveWidgetColor(color: Int) {
            optionBundle.putInt(EXTRA_UCROP_COLOR_WIDGET_ACTIVE, color)
        }
    }

    companion object {
        const val REQUEST_CROP = 69
        const val RESULT_ERROR = 96

        private const val EXTRA_PREFIX = "com.yalantis.ucrop"
        internal const val EXTRA_INPUT_URI = "$EXTRA_PREFIX.InputUri"
        internal const val EXTRA_OUTPUT_URI = "$EXTRA_PREFIX.OutputUri"
        internal const val EXTRA_ERROR = "$EXTRA_PREFIX.Error"
        internal const val EXTRA_MAX_SIZE_X = "$EXTRA_PREFIX.MaxSizeX"
        internal const val EXTRA_MAX_SIZE_Y = "$EXTRA_PREFIX.MaxSizeY"
        internal const val EXTRA_FREE_STYLE_CROP = "$EXTRA_PREFIX.FreeStyleCrop"
        internal const val EXTRA_TOOL_BAR_COLOR = "$EXTRA_PREFIX.ToolbarColor"
        internal const val EXTRA_STATUS_BAR_COLOR = "$EXTRA_PREFIX.StatusBarColor"
        internal const val EXTRA_UCROP_COLOR_WIDGET_ACTIVE = "$EXTRA_PREFIX.UcropColorWidgetActive"

        @JvmStatic
        fun of(source: Uri, destination: Uri): UCrop = UCrop(source, destination)

        /** The destination Uri from a RESULT_OK answer, else null. */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun getOutput(intent: Intent): Uri? = intent.getParcelableExtra(EXTRA_OUTPUT_URI)
    }
}
