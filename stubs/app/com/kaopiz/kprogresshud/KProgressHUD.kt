// Replacement for KProgressHUD (not served by the registry): a small dialog, built in code, with a
// spinning ProgressBar and the label.
package com.kaopiz.kprogresshud

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class KProgressHUD private constructor(private val context: Context) {

    enum class Style { SPIN_INDETERMINATE }

    private var label: String? = null
    private var cancellable = true
    private var dimAmount = 0f
    private var dialog: Dialog? = null

    /** Only the spinner exists. */
    fun setStyle(style: Style): KProgressHUD = this

    fun setLabel(label: String?): KProgressHUD {
        this.label = label
        return this
    }

    fun setCancellable(isCancellable: Boolean): KProgressHUD {
        cancellable = isCancellable
        return this
    }

    /** The platform spinner keeps its own speed. */
    fun setAnimationSpeed(scale: Int): KProgressHUD = this

    fun setDimAmount(dimAmount: Float): KProgressHUD {
        // Any value is kept here, whereas KProgressHUD ignores a dim amount outside 0 to 1.
        this.dimAmount = dimAmount
        return this
    }

    fun show(): KProgressHUD {
        // The dialog is built on the first show and then reused, so a setLabel or setCancellable
        // call after that changes nothing on screen, unlike KProgressHUD, whose setters pass
        // straight to its existing dialog.
        val hud = dialog ?: build().also { dialog = it }
        if (!hud.isShowing) hud.show()
        return this
    }

    fun dismiss() {
        val hud = dialog ?: return
        if (hud.isShowing) hud.dismiss()
    }

    private fun build(): Dialog {
        val density = context.resources.displayMetrics.density
        val padding = (20 * density).toInt()

        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.VERTICAL
        panel.gravity = Gravity.CENTER
        panel.setPadding(padding, padding, padding, padding)
        val background = GradientDrawable()
        background.setColor(0xCC000000.toInt())
        background.cornerRadius = 10 * density
        panel.background = background

        val spinner = ProgressBar(context)
        spinner.isIndeterminate = true
        panel.addView(spinner)

        val text = label
        if (!text.isNullOrEmpty()) {
            val labelView = TextView(context)
            labelView.text = text
            labelView.setTextColor(Color.WHITE)
            labelView.gravity = Gravity.CENTER
            labelView.setPadding(0, padding / 2, 0, 0)
            panel.addView(labelView)
        }

        val hud = Dialog(context)
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE)
        hud.setContentView(panel)
        hud.setCancelable(cancellable)
        hud.window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setDimAmount(dimAmount)
        }
        return hud
    }

    companion object {
        @JvmStatic
        fun create(context: Context): KProgressHUD = KProgressHUD(context)
    }
}
