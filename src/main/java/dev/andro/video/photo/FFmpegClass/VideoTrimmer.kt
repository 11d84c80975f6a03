package dev.andro.video.photo.FFmpegClass

import android.content.Context
import android.util.Log

import dev.andro.video.photo.callback.FFMpegCallback
import dev.andro.video.photo.utils.Constant

import java.io.File
import java.io.IOException
import java.util.Locale

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler
import nl.bravobit.ffmpeg.FFmpeg

class VideoTrimmer private constructor(context: Context) {

    private val context: Context = context
    private lateinit var outputLocation: File
    private var video: File? = null
    private var callback: FFMpegCallback? = null
    private var startTime = 0
    private var endTime = 0
    private var outputPath: String = ""
    private var outputFileName: String = ""

    fun setFile(originalFiles: File): VideoTrimmer {
        this.video = originalFiles
        return this
    }

    fun setCallback(callback: FFMpegCallback): VideoTrimmer {
        this.callback = callback
        return this
    }

    // Start of the kept range in milliseconds
    fun setStartTime(startTime: Int): VideoTrimmer {
        this.startTime = startTime
        return this
    }

    // End of the kept range in milliseconds
    fun setEndTime(endTime: Int): VideoTrimmer {
        this.endTime = endTime
        return this
    }

    fun setOutputPath(output: String): VideoTrimmer {
        this.outputPath = output
        return this
    }

    fun setOutputFileName(output: String): VideoTrimmer {
        this.outputFileName = output
        return this
    }

    /**
     * Checks the input as the mergers do, then keeps [start, end] of it, video and audio. On a
     * failed check it calls back once and returns, and FFmpeg is never started, so the callback
     * must be set beforehand.
     */
    fun trim() {
        if (video == null || !video!!.exists()) {
            callback!!.onFailure(IOException("File not exists"))
            return
        }

        if (!video!!.canRead()) {
            callback!!.onFailure(IOException("Can't read the file. Missing permission?"))
            return
        }

        outputLocation = Constant.getConvertedFile(outputPath, outputFileName)
        // The trim screen always writes the same name, and ffmpeg will not overwrite a file
        // without asking, so an earlier result is removed first.
        if (outputLocation.exists()) {
            outputLocation.delete()
        }

        val command: Array<String> = ffmpegcommand()
        FFmpeg.getInstance(context).execute(command, object : ExecuteBinaryResponseHandler() {
            override fun onStart() {
                Log.d("FFMPEG:", "on start")
            }

            override fun onFinish() {
                Log.d("FFMPEG:", "on finish")
                callback!!.onFinish()
            }

            // The trimmed file is a working file in a hidden folder, not a result, so unlike
            // the mergers this does not ask the media scanner to index it.
            override fun onSuccess(message: String?) {
                Log.d("FFMPEG:", message)
                callback!!.onSuccess(
                    outputLocation,
                    Constant.TYPE_VIDEO
                )
            }

            override fun onProgress(message: String?) {
                Log.d("FFMPEG:", message)
                callback!!.onProgress(message!!)
            }

            override fun onFailure(message: String?) {
                Log.d("FFMPEG:", message)
                // Deletes a partial output so that a failed run leaves no file behind.
                if (outputLocation.exists()) {
                    outputLocation.delete()
                }
                callback!!.onFailure(IOException(message))
            }
        })
    }

    /**
     * Seeks to the start, reads end - start from there and re-encodes both streams, so the cut
     * lies on the exact frame rather than on the nearest key frame. For example 2000 to 5500 ms
     * gives -ss 2.000 -i input -t 3.500.
     */
    private fun ffmpegcommand(): Array<String> {
        return arrayOf(
            "-ss", seconds(startTime),
            "-i", video!!.path,
            "-t", seconds(endTime - startTime),
            "-c:v", "libx264",
            "-preset", "ultrafast",
            "-c:a", "aac",
            outputLocation.path
        )
    }

    // Milliseconds as seconds with a decimal point whatever the locale, e.g. 1500 as "1.500"
    private fun seconds(milliseconds: Int): String {
        return String.format(Locale.US, "%.3f", milliseconds / 1000.0)
    }

    companion object {
        fun with(context: Context): VideoTrimmer {
            return VideoTrimmer(context)
        }
    }

}
