package dev.andro.video.photo

import android.app.Dialog
import android.os.Bundle
import android.os.StrictMode
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.lottie.LottieAnimationView
import com.rtugeek.android.colorseekbar.ColorSeekBar
import dev.andro.video.photo.FFmpegClass.SinglePhotoMerger
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.Constant
import java.io.File

class VideoEditorActivity : AppCompatActivity(), View.OnClickListener, FFMpegCallback {

    var localDialog: Dialog? = null

    companion object {
        private var video_input: String? = null
    }

    var temp_file: File? = null
    var save_video: Int = 0
    var stop_position: Int = 0
    var video_height: Int = 0
    var video_width: Int = 0

    lateinit var add_text_layout: RelativeLayout
    lateinit var rl_add_text: RelativeLayout
    lateinit var rl_text_font: RelativeLayout
    lateinit var rl_text_color: RelativeLayout
    lateinit var rl_text_shadow: RelativeLayout
    lateinit var destination_crop: File
    lateinit var destination_camera: File
    lateinit var rl_txtcolor: RelativeLayout
    var rltv_txtcolor: RelativeLayout ?= null
    lateinit var seekbar_txtcolor: ColorSeekBar
    lateinit var rl_txtshadow: RelativeLayout
    var rltv_txtshadow: RelativeLayout ?= null
    lateinit var rl_txttype: RelativeLayout

    lateinit var seekbar_txtshadow_radius: SeekBar
    lateinit var seekbar_txtshadow_x: SeekBar
    lateinit var seekbar_txtshadow_y: SeekBar

    var text_shadow_radius_progress: Int = 6
    var text_shadow_x_progress: Int = 5
    var text_shadow_y_progress: Int = 4

    lateinit var colorSeekbar_txtshadow: ColorSeekBar
    var text_shadow_color_progress = R.color.colorPrimary

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Feature 1 is Window.FEATURE_NO_TITLE. It must be requested before setContentView, or the
        // framework throws.
        requestWindowFeature(1)
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, passed as both the flags and the
        // mask, so the status bar is hidden.
        getWindow().setFlags(1024, 1024)
        setContentView(R.layout.activity_video_editor)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        // Runs before setview, so both folders exist before any view handler can use them.
        makeDirectory()
        setview()
    }

    /**
     * mkdirs creates any missing parent folders too. Its result is ignored, so a failed create
     * shows up only later, when a file is written there.
     */
    private fun makeDirectory() {
        destination_crop = File(Constant.outputPath + "/.Crop Folder")
        if (!destination_crop.exists()) {
            destination_crop.mkdirs()
        }
        destination_camera = File(Constant.outputPath + "/.Camera Folder")
        if (!destination_camera.exists()) {
            destination_camera.mkdirs()
        }
    }

    fun showProgressDialog() {
        localDialog =
            Dialog(
                this,
                R.style.DialogAnimation
            )
        localDialog!!.getWindow()!!
            .setFlags(
                1024,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        // Like the activity, the dialog must drop its title before its content view is set.
        localDialog!!.requestWindowFeature(1)
        localDialog!!.setContentView(R.layout.app_dialog_progress)
        localDialog!!.setCancelable(false)
        localDialog!!.setCanceledOnTouchOutside(false)
        val localLottieAnimationView: LottieAnimationView =
            localDialog!!.findViewById<View>(R.id.animation_view) as LottieAnimationView
        val localTextView = localDialog!!.findViewById<View>(R.id.txt_progress) as TextView
        localLottieAnimationView.setAnimation("little_balls.json")
        localTextView.setText("Creating Video....")
        val outputFile: String? = Constant.outputPath
        // The merge is started before the dialog is shown. The file name uses the current time in
        // milliseconds, so each run gets its own output file.
        SinglePhotoMerger.with(this@VideoEditorActivity)
            .setFile(File(VideoEditorActivity.Companion.video_input)).setOutputPath(outputFile)
            .setOutputFileName("VideoPePhoto_" + System.currentTimeMillis() + ".mp4")
            .setCallback(this).Imgmerger()
        localDialog!!.show()
    }

    private fun showInProgressToast() {
        Constant.ShowErrorToast(
            this,
            "Operation already in progress! Try again in a while."
        )
    }
}
