/*
 * Overlays one image on a video with FFmpeg and writes the result to an output file. A caller gets
 * an instance from with(), sets the callback, input file, output path and output name, then calls
 * Imgmerger(). Imgmerger() checks the file given to setFile, resolves the output file and splits a
 * native command template on commas. ffmpegcommand() first saves the sticker, drawn over the
 * border when VideoEditorActivity.bitmapBorder is set, to VideoEditorActivity.linkImage. It then
 * builds arguments whose inputs are VideoEditorActivity.video_input and that image, while the
 * handler reports progress and results to the callback.
 */
package dev.andro.video.photo.FFmpegClass

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import dev.andro.video.photo.VideoEditorActivity
import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.BitmapUtil
import dev.andro.video.photo.utils.Constant

import java.io.File
import java.io.IOException

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg

class SinglePhotoMerger private constructor(context: Context) {

    private val context: Context = context
    private lateinit var outputLocation: File
    private var video: File? = null
    /**
     * Dereferenced with !! on every result and failure path, so setCallback must come before
     * Imgmerger().
     */
    private var callback: FFMpegCallback? = null
    private var ss = 0
    private var outputPath: String = ""
    private var outputFileName: String = ""

    fun setFile(originalFiles: File): SinglePhotoMerger {
        this.video = originalFiles
        return this
    }

    fun setCallback(callback: FFMpegCallback): SinglePhotoMerger {
        this.callback = callback
        return this
    }

    fun setOutputPath(output: String): SinglePhotoMerger {
        this.outputPath = output
        return this
    }

    fun setOutputFileName(output: String): SinglePhotoMerger {
        this.outputFileName = output
        return this
    }


    /**
     * Failed input checks are reported through the callback and return before any image is saved
     * or FFmpeg runs.
     */
    fun Imgmerger() {

        if (video == null || !video!!.exists()) {
            callback!!.onFailure(IOException("File not exists"))
            return
        }

        if (!video!!.canRead()) {
            callback!!.onFailure(IOException("Can't read the file. Missing permission?"))
            return
        }

        outputLocation = Constant.getConvertedFile(outputPath, outputFileName)

        // Tokens 0 to 4 are used, so the template must split into at least five pieces.
        val singlephoto = singlephotooverlayCommand().split(",")

        val command: Array<String> = ffmpegcommand(singlephoto)

        FFmpeg.getInstance(context).execute(command, object : ExecuteBinaryResponseHandler() {
            override fun onStart() {
                Log.d("FFMPEG:", "on start")
            }

            override fun onFinish() {
                Log.d("FFMPEG:", "on finish")
                callback!!.onFinish()
            }

            override fun onSuccess(message: String?) {
                Log.d("FFMPEG:", message)
                Constant.notifyMediaScannerService(
                    context,
                    outputLocation.path
                )
                Constant.resetExternalStorageMedia(context)
                callback!!.onSuccess(
                    outputLocation,
                    Constant.TYPE_VIDEO
                )
            }

            override fun onProgress(message: String?) {
                Log.d("FFMPEG:", message)
                callback!!.onProgress(message!!)
            }

            // Deletes any partial output before the failure reaches the callback.
            override fun onFailure(message: String?) {
                Log.d("FFMPEG:", message)
                if (outputLocation.exists()) {
                    outputLocation.delete()
                }
                callback!!.onFailure(IOException(message))
            }
        })
    }

    /**
     * Saves the sticker image to disk before returning the arguments, so FFmpeg reads the current
     * sticker. Requires VideoEditorActivity.video_input to be set, and bitmapSticker to be set
     * whenever a border is present.
     */
    private fun ffmpegcommand(commandarray: List<String>): Array<String> {
        val res: MutableList<String> = ArrayList()

        // Sticker alone, or sticker drawn over the border when one is set
        val image: Bitmap? = if(VideoEditorActivity.bitmapBorder == null){
            VideoEditorActivity.bitmapSticker
        }else{
            if(VideoEditorActivity.bitmapBorder != null){
                BitmapUtil.overlay(VideoEditorActivity.bitmapSticker!!,VideoEditorActivity.bitmapBorder!!)
            }else null
        }
        // Without a border, image is bitmapSticker unchanged, so it is null here whenever
        // bitmapSticker is null.
        BitmapUtil.saveBitmapNoCompression(context, image, VideoEditorActivity.linkImage)

        // Argument order: token 0 and the video, token 0 and the saved image, tokens 1 to 4, then
        // the output path.
        res.add(commandarray[0].replace("\"", ""))
        res.add(VideoEditorActivity.video_input!!)
        res.add(commandarray[0].replace("\"", ""))
        res.add(VideoEditorActivity.linkImage)
        res.add(commandarray[1].replace("\"", ""))
        res.add(commandarray[2].replace("\"", ""))
        res.add(commandarray[3].replace("\"", ""))
        res.add(commandarray[4].replace("\"", ""))
        res.add(outputLocation.path)

        return res.toTypedArray()
    }

    external fun singlephotooverlayCommand(): String

    companion object {

        val TAG: String = "SinglePhotoMerger"

        init {
            // Loads the native library that supplies the command template.
            System.loadLibrary("native-lib")
        }
        /**
         * Each call returns a new instance; the sticker, border and paths are read from
         * VideoEditorActivity only when the command is built.
         */
        fun with(context: Context): SinglePhotoMerger {
            return SinglePhotoMerger(context)
        }
    }

}
